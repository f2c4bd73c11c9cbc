/*
 * Holds the lock for engine notifications and a finish-callback interface.
 */
package com.mirolia.moai;

/**
 * Moai 的公共部分：引擎通知的锁和结束回调。
 */
public class Moai {

	public static final Object		sAkuLock = new Object();	// 通知引擎时持有

	public interface OnFinishHandler {
		void callback(boolean finish);
	}
}
