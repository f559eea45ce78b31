package com.zaldenix.voa.activity.setting;

import android.content.Context;

import com.zaldenix.voa.frame.components.ConfigManager;

/**
 * 账户设置：是否自动登录（保存在 ConfigManager 的配置文件中，缺省为开启）
 */
public class SettingConfig {
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	private final Context context;

	private SettingConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SettingConfig getInstance(Context context) {
		return new SettingConfig(context);
	}

	public boolean isAutoLogin() {
		// 未设置过时为 ""，视为开启
		return !"false".equals(ConfigManager.getInstance(context).loadString(KEY_AUTO_LOGIN));
	}

	public void setAutoLogin(boolean autoLogin) {
		ConfigManager.getInstance(context).putString(KEY_AUTO_LOGIN, String.valueOf(autoLogin));
	}
}
