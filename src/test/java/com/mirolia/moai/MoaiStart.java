/*
 * Boots MoaiActivity once under Robolectric with its log sent to standard output. It runs as a
 * test or through main, which prints any failure traces and exits 0 on success, 1 otherwise.
 */
package com.mirolia.moai;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动：像 Android 那样在 Robolectric 下启动 MoaiActivity，并打印它的日志。
 * mvn test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class MoaiStart {

	@Test
	public void start()
	{
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MoaiActivity.class).setup();
	}

	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(MoaiStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
