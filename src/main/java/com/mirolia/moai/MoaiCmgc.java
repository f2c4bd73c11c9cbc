/*
 * Connects the native game engine to the GameInterface billing SDK through static state. onCreate
 * stores the Activity that exit, viewMoreGames, doBilling and showToast later hand to the SDK, so
 * it must run first, and onDestroy clears it. Login results fill userName and isMusicEnable.
 * doBilling either reports those login details back at once or starts a payment whose outcome
 * reaches native callbacks. When sConfigJsonObject has been assigned, setBillingConfig parses its
 * billing entries once, and getBillingConfig then searches them by number or money.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for Cmgc integration.
 */
public class MoaiCmgc {
	
	private static Activity 		sActivity = null;	// reference to the main activity
	/**
	 * Empty until a login result with code 1 or 2 stores the SDK's serviceCode here; rmUid and the
	 * doBilling login report send it.
	 */
	public static String			userName = "";
	public static String            token = "";
	public static boolean           isMusicEnable = false;
	
	protected static native void 	AKUNotifyCmgcBillingCancel(String index);	//计费取消
	protected static native void	AKUNotifyCmgcBillingFail(String index);	//计费失败
	protected static native void	AKUNotifyCmgcBillingSuccess(String index);	//计费成功
	
	protected static native void	AKUNotifyCmgcExitCancel();	//退出取消
	protected static native void	AKUNotifyCmgcExitConfirm(); //退出确认
	
	protected static native void	AKUNotifyCmgcAnimFinish(boolean isAnimFinish);
	/**
	 * Stays null until setBillingConfig builds it, and once built it is never rebuilt, so later
	 * changes to sConfigJsonObject do not affect it.
	 */
	public static List<billingConfig> bListConfig = null; 
    public static JsonObject        sConfigJsonObject = null;
	
	
	/**
	 * Returns sDefault when the key is absent or holds JSON null; strings come back unquoted and
	 * other values as their JSON text, so 6 gives "6" and true gives "true", which lets callers
	 * compare booleans as text.
	 */
	public static String GetJsonVal(JsonObject sJsonObj,String sName,String sDefault){
		JsonValue value = sJsonObj.get(sName);
		return value == null||value.isNull() ? sDefault : value.isString()? value.asString(): value.toString();
	}
	
	/**
	 * Parses only when the whole text is an optional sign followed by digits: "12" gives 12, while
	 * "12.5" or "abc" give sDefault; digit strings beyond int range still match, and
	 * Integer.parseInt then throws NumberFormatException.
	 */
	public static int GetJsonValInt(JsonObject sJsonObj,String sName,int sDefault){
        Pattern pattern = Pattern.compile("^[-+]?[0-9]+");
		int sRet = sDefault;
		String sStr = GetJsonVal(sJsonObj, sName, Integer.toString(sDefault));

		Matcher matcher = pattern.matcher(sStr);
		if(matcher.matches())
			sRet = Integer.parseInt(sStr);
		return sRet;
	}
	
	/**
	 * Expects "billing" to be an array of objects, since asArray and asObject throw otherwise;
	 * missing fields default to index "000", isRepeated false, money 0, number 0 and useSms true.
	 */
	public static void setBillingConfig()
	{
		if(bListConfig == null && sConfigJsonObject != null) {
			JsonValue bMap =  sConfigJsonObject.get("billing");
			if(bMap != null) {
				 JsonArray bArray = bMap.asArray();
				 if(bArray != null) {
				 	bListConfig = new ArrayList<billingConfig>();
				 	for (int i = 0; i < bArray.size(); i++) {
				 		billingConfig bConfig = new billingConfig();
				 		JsonObject mapJson = bArray.get(i).asObject();
				 		bConfig.billingIndex = GetJsonVal(mapJson, "billingIndex", "000");
				 		bConfig.isRepeated = GetJsonVal(mapJson, "isRepeated", "false").equalsIgnoreCase("true");
				 		bConfig.money = GetJsonValInt(mapJson, "money", 0);
				 		bConfig.number = GetJsonValInt(mapJson, "number",0);
				 		bConfig.useSms =  GetJsonVal(mapJson, "useSms", "true").equalsIgnoreCase("true");
				 		bListConfig.add(bConfig);
					}
				}
			}
		}
	}
	
	/**
	 * The first entry wins: a probe with number above 0 matches on number alone, otherwise on
	 * money; for example, a probe with number 0 and money 6 returns the first entry priced 6, or
	 * null when none is found or no config is loaded.
	 */
	public static billingConfig getBillingConfig(billingConfig bconfig)
	{
		if(bconfig == null) return bconfig;
		
		billingConfig  retConfig = null;
		
		if(bListConfig == null || sConfigJsonObject == null) return retConfig;
		if(bListConfig.size() <= 0) return retConfig;
		
		for(int i = 0;i < bListConfig.size();++i)
		{
			retConfig = bListConfig.get(i);
			if(bconfig.number > 0 ){
			  if(retConfig.number == bconfig.number) break;
			}
			else if(retConfig.money == bconfig.money) break;
			// Cleared on each miss so that a loop that ends without a break returns null rather
			// than the last entry.
			retConfig = null;
		}
		return retConfig;
	}

	public static GameInterface.ILoginCallback loginCallback = new GameInterface.ILoginCallback() {
		@Override
		public void onResult(int resultCode, String serviceCode, Object arg) {

			MoaiLog.i(" setLoginListener onResult :"+resultCode);
			if(serviceCode != null) {
				MoaiLog.i(" setLoginListener onResult s:"+serviceCode);
			}
			System.out.println("Login.Result="+serviceCode);
			// Codes 1 and 2 both count as a successful login; codes 22 and 0 are only logged and
			// leave userName unchanged.
			if (resultCode == 2||resultCode == 1) {
				// 登录成功
				MoaiLog.e("用户登录成功");
				userName = serviceCode;
				isMusicEnable = GameInterface.isMusicEnabled();								
			}
			if (resultCode == 22) {
				MoaiLog.e("用户登录失败,请重新登陆");
			}
			if (resultCode == 0) {
				MoaiLog.e("用户取消登录，或无网络状态,请重新登陆");

			}
		}
	};
	
	/*
	 * 初始化游戏
	 */
	/**
	 * @param activity
	 */
	public static void onCreate(Activity activity) 
	{
		MoaiLog.i("MOAICmgc onCreate: Initializing cmgc");
		
		sActivity = activity;							// save our reference
		
		UUID uid = UUID.randomUUID();
		String game_id  = uid.toString().substring(0, 16);
		// 初始化游戏
		GameInterface.initializeApp(sActivity, "美人殇", null, "", null, loginCallback);
	}
	

	//test
	static void showToast(String hints)
	{
		// Needs onCreate to have stored the activity first.
		Toast toast  = Toast.makeText(sActivity.getApplicationContext(), hints, Toast.LENGTH_SHORT);
		   toast.show();
		
	}
	
	/**
	 * @param activity
	 */
	public static boolean onPreExit(final Activity activity,final Moai.OnFinishHandler onfinish) 
	{
		// Only a confirmed exit reaches the finish handler, with true; the result of true is
		// returned at once, whatever the user later chooses.
		GameInterface.exit(activity, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				onfinish.callback(true);	
			}
			
			@Override
			public void onCancelExit() {
							
			}});	
		return true;
	}
	
	
    /**
     * Decodes the response as gb2312 and joins its lines, each followed by "\n"; after a read
     * error it returns whatever was read before it.
     */
    public static String sendGet(String url) {
        String result = "";
        BufferedReader in = null;
        URL realUrl = null;
		try {
			realUrl = new URL(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			System.out.println("url 格式错误");
		}
        URLConnection connection = null;

		// 打开和URL之间的连接
		try {
			connection = realUrl.openConnection();
			// The 10000 ms limit covers connecting and each read.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// nTimeout是毫秒
			connection.connect();
		} catch (IOException e1) {
			e1.printStackTrace();
			System.out.println("连接错误");
		}
		
        try {
			//获取URLConnection对象对应的输入流
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(),"gb2312"));
            // 读取URL的响应
            String line;
            while ((line = in.readLine()) != null) {
                result += line + "\n";
            }
                     
        } catch (IOException e) {
			e.printStackTrace();
			System.out.println("读取数据错误");
		}            
		// 使用finally块来关闭输入流
		finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
        return result;
    }

	
	public static void rmUid()
	{

		// The server base comes from the cmgc.server system property, and userName is appended to
		// the query without encoding.
		String url =System.getProperty("cmgc.server", "http://203.0.113.10:5101") + "/sdk/cmgc/Rmuid";
		String param ="uid="+userName;
		sendGet(url + "?" + param);
		
	}
	
	
	public static void onDestroy() {
		sActivity = null;
	}
	
	//判断是否需要单独关闭音乐
	public static boolean isMusicEnabled()
	{
		return GameInterface.isMusicEnabled();
	}
	
	public static void exit() 
	{
		GameInterface.exit(sActivity, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				// Both outcomes are forwarded to native code while holding Moai.sAkuLock, so they
				// are serialized with other engine calls that lock it.
				synchronized (Moai.sAkuLock) {
					AKUNotifyCmgcExitConfirm();
				}	
			}
			
			@Override
			public void onCancelExit() {
				synchronized (Moai.sAkuLock) {
					AKUNotifyCmgcExitCancel();
				}	
			}});	
	}
	
	
	public static void viewMoreGames() 
	{
		GameInterface.viewMoreGames(sActivity);
	}
	
	public static void doBilling(boolean useSms,boolean isRepeated,String billingIndex,String cpparam) 
	{
		// "isLogin" is a pseudo-index: no payment is made, and "userId:<name>;token:<token>;" is
		// sent through the success callback instead.
		if(billingIndex.equals("isLogin")){
			if(userName != null){
				String loginInfo ="";
				loginInfo += "userId:";
				loginInfo +=userName;
				loginInfo += ";";				
				loginInfo += "token:";
				loginInfo +=token;
				loginInfo += ";";							
			    AKUNotifyCmgcBillingSuccess(loginInfo);
			}
			return;
		}
		// Forces cpparam to exactly 16 characters by padding with seven 's' characters, so it
		// needs at least 9 characters: "order_0001" becomes "orderb0001ssssss".
		cpparam =cpparam.replace('_', 'b');
		cpparam += "sssssss";
		cpparam = cpparam.substring(0, 16);
		
		GameInterface.doBilling(sActivity,useSms,isRepeated,billingIndex,cpparam, new GameInterface.IPayCallback() {
			
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				// Code 1 reports success and 2 reports failure; every other code is reported as a
				// cancel, using the billing index the SDK passes back.
				switch (resultCode) {
				case 1:
					synchronized (Moai.sAkuLock) {
						AKUNotifyCmgcBillingSuccess(billingIndex);
					}	
					break;
				case 2:
					synchronized (Moai.sAkuLock) {
						AKUNotifyCmgcBillingFail(billingIndex);
					}	
					break;
				default:					
					synchronized (Moai.sAkuLock) {
						AKUNotifyCmgcBillingCancel(billingIndex);
					}	
					break;
				}
			}});		
	}
	
	public static boolean getActivateFlag(String param)
	{
		return GameInterface.getActivateFlag(param);
	}
	public static void setActivateFlag(String index, boolean flag)
	{
		GameInterface.setActivateFlag(index, flag);
	}
	
}
