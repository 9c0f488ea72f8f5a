/*
 * At startup, stores the display size in Settings and loads the login flag through Config.init. It
 * also caches the user-info map in memory and backs it with the 'frame_user_info' preferences
 * file.
 */
package com.milatec.frame.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.milatec.frame.config.Config;
import com.milatec.frame.config.Settings;

import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
	private static final String USER_INFO = "frame_user_info";
	private Map<String, String> userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Settings.displayWidth = metrics.widthPixels;
		Settings.displayHeight = metrics.heightPixels;
		Config.init(this);
	}

	/**
	 * 用户信息，不会为null
	 */
	public Map<String, String> getUserInfo() {
		// Loads the map once from preferences; String.valueOf turns any non-string stored value
		// into text.
		if (userInfo == null) {
			userInfo = new HashMap<>();
			for (Map.Entry<String, ?> entry : getSharedPreferences(USER_INFO, MODE_PRIVATE).getAll().entrySet())
				userInfo.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return userInfo;
	}

	/**
	 * 替换并保存用户信息
	 */
	public void setUserInfo(Map<String, String> info) {
		// Copies the caller's map, so later changes to it are not saved; null becomes an empty
		// map.
		userInfo = info == null ? new HashMap<String, String>() : new HashMap<>(info);
		// clear() drops stored keys that are missing from the new map. Null values stay in memory
		// but are not written.
		SharedPreferences.Editor editor = getSharedPreferences(USER_INFO, MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, String> entry : userInfo.entrySet())
			if (entry.getValue() != null)
				editor.putString(entry.getKey(), entry.getValue());
		editor.apply();
	}
}
