/*
 * Registers an account by phone number. The GET URL carries the app id, the encoded user name, a
 * password digest, the phone, and a sign over the protocol id, user name and password digest. The
 * listener only stores the result code and calls the callback. Success means "111", and other
 * codes such as a duplicate name or phone are left in resultCode for the caller to check.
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
 * 手机号注册。应答 JSON：result 111 成功（带 uid），112 用户名已存在，115 手机号已注册
 */
public class RequestPhoneNumRegister extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "10003";

	public String resultCode = "";

	public RequestPhoneNumRegister(String userName, String password, String phone, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&platform=android&format=json&app="
				+ Constant.getAppid() + "&username=" + URLEncoder.encode(userName) + "&password="
				+ MD5.getMD5ofStr(password) + "&mobile=" + phone + "&sign="
				+ MD5.getMD5ofStr(PROTOCOL + userName + MD5.getMD5ofStr(password) + "SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				resultCode = response.optString("result", "");
				if (rc != null) {
					rc.requestResult(RequestPhoneNumRegister.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "111".equals(resultCode);
	}
}
