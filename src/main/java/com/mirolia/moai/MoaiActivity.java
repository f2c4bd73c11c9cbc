/*
 * Loads the native engine library, then on create parses config.json from assets into MoaiCmgc,
 * builds its billing list and initialises it; the back key and destruction are handed to MoaiCmgc
 * as well.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.os.Bundle;

import com.eclipsesource.json.Json;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 主界面：载入引擎，读计费配置，初始化 Cmgc。
 */
public class MoaiActivity extends Activity {

	static {
		System.loadLibrary("moai");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try {
			Reader reader = new InputStreamReader(getAssets().open("config.json"), "UTF-8");
			MoaiCmgc.sConfigJsonObject = Json.parse(reader).asObject();
			reader.close();
		} catch (IOException e) {
			MoaiLog.e("config.json: " + e);
		}
		MoaiCmgc.setBillingConfig();
		MoaiCmgc.onCreate(this);
	}

	@Override
	public void onBackPressed()
	{
		// Closing waits until MoaiCmgc invokes this handler.
		MoaiCmgc.onPreExit(this, new Moai.OnFinishHandler() {
			@Override
			public void callback(boolean finish) {
				finish();
			}});
	}

	@Override
	protected void onDestroy()
	{
		MoaiCmgc.onDestroy();
		super.onDestroy();
	}
}
