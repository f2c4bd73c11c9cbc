package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身 (stand-in) for China Mobile's game SDK, which no registry serves: only the members that
 * MoaiCmgc calls. Nobody is logged in (0, as with no network) and nothing is paid (2) unless a
 * test sets loginResult or payResult itself. The exit dialog is real; more games only shows a
 * Toast, since the game hall is a server that is not rebuilt.
 */
public class GameInterface {

	public static final String		TAG = "GameInterface";

	// 只有测试自己设置
	public static int				loginResult = 0;
	public static String			loginServiceCode = null;
	public static int				payResult = 2;
	public static boolean			musicEnabled = true;

	private static Map<String, Boolean> sActivateFlags = new HashMap<String, Boolean>();

	public interface ILoginCallback {
		void onResult(int resultCode, String serviceCode, Object arg);
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	public static void initializeApp(Activity activity, String gameName, String arg1, String arg2,
			String arg3, ILoginCallback callback)
	{
		Log.i(TAG, "initializeApp " + gameName);
		callback.onResult(loginResult, loginServiceCode, null);
	}

	public static void doBilling(Activity activity, boolean useSms, boolean isRepeated, String billingIndex,
			String cpparam, IPayCallback callback)
	{
		Log.i(TAG, "doBilling " + billingIndex + " useSms:" + useSms + " isRepeated:" + isRepeated + " cpparam:" + cpparam);
		callback.onResult(payResult, billingIndex, null);
	}

	public static void exit(Activity activity, final GameExitCallback callback)
	{
		new AlertDialog.Builder(activity)
			.setMessage("退出游戏？")
			.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onConfirmExit();
				}})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onCancelExit();
				}})
			.show();
	}

	public static void viewMoreGames(Activity activity)
	{
		Toast.makeText(activity, "更多游戏页面会在这里打开", Toast.LENGTH_SHORT).show();
	}

	public static boolean isMusicEnabled()
	{
		return musicEnabled;
	}

	public static boolean getActivateFlag(String index)
	{
		Boolean flag = sActivateFlags.get(index);
		return flag != null && flag;
	}

	public static void setActivateFlag(String index, boolean flag)
	{
		sActivateFlags.put(index, flag);
	}
}
