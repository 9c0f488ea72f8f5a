/*
 * Keeps the login flag in a static field mirrored to the 'frame_config' preferences file. init
 * loads the flag once, and setLoginState updates both copies.
 */
package com.milatec.frame.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录状态，保存在SharedPreferences中
 */
public class Config {
	private static SharedPreferences preferences;
	private static boolean login;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("frame_config", Context.MODE_PRIVATE);
		login = preferences.getBoolean("login", false);
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLoginState(boolean state) {
		login = state;
		// Before init runs, the state changes only in memory and is not stored.
		if (preferences != null)
			preferences.edit().putBoolean("login", state).apply();
	}
}
