package com.zaldenix.voa.activity.setting;

import android.graphics.Color;
import android.os.Environment;

/**
 * 应用常量：应用号、存储位置与各接口地址
 */
public class Constant {
	private static String appid = "201";
	private static String appname = "VOA英语";
	private static String envir = Environment.getExternalStorageDirectory() + "/zaldenix/voa";
	private static String append = ".mp3";
	private static String recordTag = ".amr";

	public static String getAppid() {
		return appid;
	}

	public static String getAppname() {
		return appname;
	}

	public static String getEnvir() {
		return envir;
	}

	public static String getAppend() {
		return append;
	}

	public static String getPicAddr() {
		return envir + "/pic";
	}

	public static String getRecordAddr() {
		return envir + "/sound";
	}

	public static String getRecordTag() {
		return recordTag;
	}

	public static String getVoiceCommentAddr() {
		return envir + "/sound/voice.amr";
	}

	public static int getReadColor() {
		return Color.GRAY;
	}

	public static int getUnreadColor() {
		return Color.BLACK;
	}

	public static String getTitleurl() {
		return "http://apps.voa.example/voa/titleApi.jsp?";
	}

	public static String getSearchurl() {
		return "http://apps.voa.example/voa/searchApi.jsp?key=";
	}

	public static String getUpdateReadUrl() {
		return "http://apps.voa.example/voa/updateReadCount.jsp?appid=" + appid;
	}

	public static String getEmailRegisturl() {
		return "http://api.voa.example/v2/api?protocol=10002&platform=android&app=" + appid;
	}

	public static String getCommenturl() {
		return "http://comments.example/voa/UnicomApi?protocol=60001&platform=android&appName=voa&voaid=";
	}

	public static String getExpressionurl() {
		return "http://comments.example/voa/UnicomApi?protocol=60002&platform=android&appName=voa&shuoshuotype=0";
	}

	public static String getUserimage() {
		return "http://api.app.example/v2/avatar?uid=";
	}

	public static String getAppshareurl() {
		return "http://app.langstudy.example/android";
	}
}
