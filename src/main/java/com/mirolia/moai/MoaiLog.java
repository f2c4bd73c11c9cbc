/*
 * Sends info and error messages to Android's log under one shared tag.
 */
package com.mirolia.moai;

import android.util.Log;

/**
 * Logging with one tag.
 */
public class MoaiLog {

	public static final String		TAG = "MoaiLog";

	public static void i(String msg)
	{
		Log.i(TAG, msg);
	}

	public static void e(String msg)
	{
		Log.e(TAG, msg);
	}
}
