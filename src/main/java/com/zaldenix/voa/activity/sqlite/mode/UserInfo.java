package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 用户资料（服务器返回）
 */
public class UserInfo {
	public int uid;
	public String username;
	/** 积分 */
	public int credits;
}
