/*
 * Starts MoaiActivity under Robolectric and plays the engine's part. Each test sets
 * GameInterface's static login, pay and music results and drives MoaiCmgc. It then checks the
 * outcome through Robolectric's captured logs, through the AKUNotifyCmgc lines that reach standard
 * output, or through a local HTTP server that records request paths. setUp resets the static state
 * that would otherwise carry over between tests and redirects System.out. tearDown restores
 * System.out, drops the server property and stops any server.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * 每个任务一个测试：MoaiActivity 像 Android 那样启动，测试做引擎的那部分。
 */
@RunWith(RobolectricTestRunner.class)
public class MoaiActivityTest {

	private static final String	USER = "13800000000";

	/**
	 * Kept so tearDown can put the real System.out back after setUp redirects it.
	 */
	private final PrintStream		stdout = System.out;
	/**
	 * Collects everything printed during a test; engine() filters it for notifications.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Request paths with their query strings, as received by the server from serve(), in arrival
	 * order.
	 */
	private final List<String>		requests = new ArrayList<String>();
	/**
	 * Set by start(); stopClearsTheActivity uses it to take the activity through pause, stop and
	 * destroy.
	 */
	private ActivityController<MoaiActivity> controller;
	private HttpServer				server;

	@Before
	public void setUp()
	{
		// MoaiCmgc keeps these in static fields. bListConfig in particular must be null again, or
		// setBillingConfig keeps an earlier test's list.
		MoaiCmgc.bListConfig = null;
		MoaiCmgc.sConfigJsonObject = null;
		MoaiCmgc.userName = "";
		MoaiCmgc.isMusicEnable = false;
		// Defaults: nobody logged in (0) and pay result 2, which payTellsTheEngineTheSdkResult
		// expects to be reported as a failure.
		GameInterface.loginResult = 0;
		GameInterface.loginServiceCode = null;
		GameInterface.payResult = 2;
		GameInterface.musicEnabled = true;
		// Autoflush makes each println land in the buffer before engine() reads it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(stdout);
		// rmUidReachesTheServerWithTheUser sets this property to the local server's address.
		System.clearProperty("cmgc.server");
		if (server != null) {
			server.stop(0);
		}
	}

	private MoaiActivity start()
	{
		// setup() runs create, start and resume, so the login result set beforehand has already
		// been delivered when this returns.
		controller = Robolectric.buildActivity(MoaiActivity.class).setup();
		return controller.get();
	}

	private MoaiActivity startLoggedIn()
	{
		// Must be set before start(), because login is reported during onCreate; result 2 with a
		// code leaves that code as userName.
		GameInterface.loginResult = 2;
		GameInterface.loginServiceCode = USER;
		return start();
	}

	/** 引擎收到的通知，一行一个 */
	private String engine()
	{
		// Keeps only lines starting with AKUNotifyCmgc, each ending in a newline, so a test can
		// compare the whole sequence; an empty string means no notification.
		StringBuilder calls = new StringBuilder();
		for (String line : printed.toString().split("\n")) {
			if (line.startsWith("AKUNotifyCmgc")) {
				calls.append(line).append('\n');
			}
		}
		return calls.toString();
	}

	private static String logs(String tag)
	{
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	private static void click(int button)
	{
		// Clicks a button on the newest dialog, then drains the main looper so the click's
		// callbacks have run before the test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String serve(final byte[] body) throws IOException
	{
		// Port 0 lets the system pick a free port; the returned base URL carries the chosen one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().toString());
				// Each request is recorded, then answered with status 200 and the same fixed body.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void startReadsTheConfigAndInitialisesTheSdk()
	{
		start();
		// The bundled config.json is expected to hold three billing points, the third indexed 003.
		assertEquals(3, MoaiCmgc.bListConfig.size());
		assertEquals("003", MoaiCmgc.bListConfig.get(2).billingIndex);
		assertTrue(logs(GameInterface.TAG).contains("initializeApp 美人殇"));
		// Default login result 0 produces this log line and leaves userName empty.
		assertTrue(logs(MoaiLog.TAG).contains("用户取消登录，或无网络状态,请重新登陆"));
		assertEquals("", MoaiCmgc.userName);
	}

	@Test
	public void loginResultsSetTheUserOnlyOnSuccess()
	{
		startLoggedIn();
		assertEquals(USER, MoaiCmgc.userName);
		assertTrue(MoaiCmgc.isMusicEnable);

		// Result 1 also sets the user, while 22 and 0 leave it unchanged and a failure message is
		// logged.
		MoaiCmgc.loginCallback.onResult(1, "13900000000", null);
		assertEquals("13900000000", MoaiCmgc.userName);
		MoaiCmgc.loginCallback.onResult(22, "other", null);
		MoaiCmgc.loginCallback.onResult(0, null, null);
		assertEquals("13900000000", MoaiCmgc.userName);
		assertTrue(logs(MoaiLog.TAG).contains("用户登录失败,请重新登陆"));
	}

	@Test
	public void payTellsTheEngineTheSdkResult()
	{
		start();
		billingConfig wanted = new billingConfig();
		wanted.number = 2;
		// Only number is set, so the lookup matches on number 2.
		billingConfig item = MoaiCmgc.getBillingConfig(wanted);
		MoaiCmgc.doBilling(item.useSms, item.isRepeated, item.billingIndex, "order_123");
		// The SDK is expected to receive exactly this cpparam for order_123.
		assertTrue(logs(GameInterface.TAG).contains("doBilling 002 useSms:true isRepeated:true cpparam:orderb123sssssss"));
		GameInterface.payResult = 1;
		MoaiCmgc.doBilling(item.useSms, item.isRepeated, item.billingIndex, "order_123");
		GameInterface.payResult = 3;
		MoaiCmgc.doBilling(item.useSms, item.isRepeated, item.billingIndex, "order_123");
		// Pay results 2, 1 and 3 map to Fail, Success and Cancel notifications carrying the
		// billing index, in call order.
		assertEquals("AKUNotifyCmgcBillingFail 002\nAKUNotifyCmgcBillingSuccess 002\nAKUNotifyCmgcBillingCancel 002\n", engine());
	}

	@Test
	public void isLoginTellsTheUserWithoutPaying()
	{
		startLoggedIn();
		// The index isLogin bypasses the SDK's doBilling and reports the logged-in user with an
		// empty token.
		MoaiCmgc.doBilling(true, false, "isLogin", "order_123");
		assertEquals("AKUNotifyCmgcBillingSuccess userId:" + USER + ";token:;\n", engine());
		assertFalse(logs(GameInterface.TAG).contains("doBilling"));
	}

	@Test
	public void exitTellsTheEngineTheChoice()
	{
		start();
		MoaiCmgc.exit();
		// Confirm and cancel each send one notification, in click order.
		click(AlertDialog.BUTTON_POSITIVE);
		MoaiCmgc.exit();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("AKUNotifyCmgcExitConfirm\nAKUNotifyCmgcExitCancel\n", engine());
	}

	@Test
	public void backKeyFinishesOnlyOnConfirm()
	{
		MoaiActivity activity = start();
		// Back opens the exit dialog; only the positive button leads to finish().
		activity.onBackPressed();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreGamesMusicAndFlagsComeFromTheSdk()
	{
		start();
		MoaiCmgc.viewMoreGames();
		assertEquals("更多游戏页面会在这里打开", ShadowToast.getTextOfLatestToast());
		assertTrue(MoaiCmgc.isMusicEnabled());
		GameInterface.musicEnabled = false;
		assertFalse(MoaiCmgc.isMusicEnabled());
		assertFalse(MoaiCmgc.getActivateFlag("001"));
		MoaiCmgc.setActivateFlag("001", true);
		assertTrue(MoaiCmgc.getActivateFlag("001"));
	}

	@Test
	public void sendGetDecodesGb2312Lines() throws Exception
	{
		// The body is GB2312 with CRLF line ends; sendGet is expected to decode it and end every
		// line with LF, the last one included.
		String url = serve("第一行\r\nsecond".getBytes("GB2312"));
		assertEquals("第一行\nsecond\n", MoaiCmgc.sendGet(url));
		// With the server stopped the request fails, and sendGet is expected to return an empty
		// string instead of throwing.
		server.stop(0);
		assertEquals("", MoaiCmgc.sendGet(url));
	}

	@Test
	public void rmUidReachesTheServerWithTheUser() throws Exception
	{
		// Set before start() so MoaiCmgc sends to the local server; the uid is expected to be the
		// logged-in user.
		System.setProperty("cmgc.server", serve(new byte[0]));
		startLoggedIn();
		MoaiCmgc.rmUid();
		assertEquals("/sdk/cmgc/Rmuid?uid=" + USER, requests.get(0));
	}

	@Test
	public void stopClearsTheActivity() throws Exception
	{
		MoaiActivity activity = start();
		// sActivity is private, so reflection reads it: start() must have stored the activity, and
		// destroy must clear it.
		Field field = MoaiCmgc.class.getDeclaredField("sActivity");
		field.setAccessible(true);
		assertSame(activity, field.get(null));
		controller.pause().stop().destroy();
		assertNull(field.get(null));
	}
}
