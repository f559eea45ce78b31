/*
 * Static helpers for user data. getUserInfo sends a UserInfoRequest through the shared queue and
 * reports the answer to a CommonCallBack. loginSavedUser, called from CrashApplication.onCreate,
 * logs in again with the saved credentials.
 */
package com.zaldenix.voa.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.activity.listener.CommonCallBack;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.SettingConfig;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.UserInfoRequest;
import com.zaldenix.voa.util.NetStatusUtil;

/**
 * 用户资料：从服务器取积分等资料；启动时用保存的账户自动登录
 */
public class UserInfoManager {

	/**
	 * 取用户资料，成功时 onPositive(UserInfo)，失败时 onNegative(原因)
	 */
	public static void getUserInfo(int uid, final CommonCallBack callBack) {
		UserInfoRequest request = new UserInfoRequest(uid, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// callBack may be null; errors and answers are then dropped.
				if (callBack != null) {
					callBack.onNegative(error);
				}
			}
		}, new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				UserInfoRequest request = (UserInfoRequest) result;
				if (callBack == null) {
					return;
				}
				if (request.isRequestSuccessful()) {
					callBack.onPositive(request.userInfo);
				} else {
					// A refusal from the server passes the request's result field, while a network
					// failure passes the VolleyError itself, so onNegative receives different
					// types.
					callBack.onNegative(request.result);
				}
			}
		});
		CrashApplication.getInstance().getQueue().add(request);
	}

	/**
	 * 开启自动登录且保存过账户时，联网状态下用保存的账户重新登录（离线时 AccountManager 按保存的账户判断登录状态）
	 */
	public static void loginSavedUser(Context context) {
		// Nothing happens when auto-login is off or there is no network connection.
		if (!SettingConfig.getInstance(context).isAutoLogin() || !NetStatusUtil.isConnected(context)) {
			return;
		}
		String[] nameAndPwd = AccountManager.getInstance().getUserNameAndPwd(context);
		// A login is attempted only when both the saved name and the saved password are non-empty.
		if (!"".equals(nameAndPwd[0]) && !"".equals(nameAndPwd[1])) {
			AccountManager.getInstance().login(context, nameAndPwd[0], nameAndPwd[1], null, false);
		}
	}
}
