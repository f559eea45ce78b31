/*
 * Logs a user in with one GET URL carrying the app id, the encoded user name, an MD5 digest of the
 * password, the location, and a sign digest over the protocol id, user name and hashed password.
 * The listener stores the result code and copies the profile fields from the response only when
 * that code is "101". The callback then receives this request. isRequestSuccessful and
 * isLoginSuccess apply the same test.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户登录。应答 JSON：result 101 成功，102 用户不存在，103 密码错误；成功时带 uid、username、imgsrc、
 * vip（"1" 为 VIP）、validity（VIP 到期时间，秒）、amount（余额）
 */
public class LoginRequest extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "10001";

	/**
	 * Reads "0" both before a response arrives and when the response has no "result", so it does
	 * not match the success code.
	 */
	public String result = "0";
	public int uid;
	public String username = "";
	public String imgsrc = "";
	public String vip = "0";
	public String validity = "0";
	public String amount = "0";

	/**
	 * Latitude is sent as y and longitude as x, so the argument order differs from the order in
	 * the URL.
	 */
	public LoginRequest(String userName, String password, String latitude, String longitude,
			Response.ErrorListener errorListener, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&platform=android&format=json&appid="
				+ Constant.getAppid() + "&username=" + URLEncoder.encode(userName) + "&password="
				+ MD5.getMD5ofStr(password) + "&x=" + longitude + "&y=" + latitude + "&sign="
				+ MD5.getMD5ofStr(PROTOCOL + userName + MD5.getMD5ofStr(password) + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Uses the opt getters, so a response with missing fields yields defaults instead
				// of an exception. On any code other than "101" the profile fields keep their
				// initial values.
				result = response.optString("result", "0");
				if (isLoginSuccess()) {
					uid = response.optInt("uid");
					username = response.optString("username", "");
					imgsrc = response.optString("imgsrc", "");
					vip = response.optString("vip", "0");
					validity = response.optString("validity", "0");
					amount = response.optString("amount", "0");
				}
				if (rc != null) {
					rc.requestResult(LoginRequest.this);
				}
			}
		});
	}

	public boolean isLoginSuccess() {
		return "101".equals(result);
	}

	@Override
	public boolean isRequestSuccessful() {
		return isLoginSuccess();
	}
}
