/*
 * Process-wide settings store backed by one private SharedPreferences file. getInstance builds the
 * single instance on its first call. Each typed load returns a fixed default when the key is
 * absent: an empty string, 0, false, or 0 for floats, except "playSpeed", which defaults to 1.0.
 */
package com.zaldenix.voa.frame.components;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置，全部保存在一个名为 "config" 的 SharedPreferences 文件中
 */
public class ConfigManager {
	public static final String CONFIG_NAME = "config";
	private static ConfigManager instance;
	private final SharedPreferences preferences;

	private ConfigManager(Context context) {
		// Keeping the application context rather than the caller's means the static instance does
		// not hold an activity alive.
		preferences = context.getApplicationContext().getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManager getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigManager(context);
		}
		return instance;
	}

	public String loadString(String key) {
		return preferences.getString(key, "");
	}

	public void putString(String key, String value) {
		// apply() writes to disk in the background but updates the in-memory values at once, so a
		// load right after this call already sees the new value.
		preferences.edit().putString(key, value).apply();
	}

	public int loadInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public boolean loadBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/** 未设置的播放速度为 1.0，其余为 0 */
	public float loadFloat(String key) {
		return preferences.getFloat(key, "playSpeed".equals(key) ? 1.0f : 0f);
	}
}
