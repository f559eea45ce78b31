/*
 * Checks a phone number before an SMS code is sent, signing over the protocol id and the phone.
 * The listener stores the result code and calls the callback. The caller uses isRequestSuccessful
 * for "1" and isPhonenumAlreadyRegistered for "115". Any other code, including the empty one left
 * by a missing field, makes both checks false.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import org.json.JSONObject;

/**
 * 发送短信验证码前检查手机号是否可用。应答 JSON：result 1 可注册，115 已注册
 */
public class RequestSubmitMessageCode extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "10009";

	public String result = "";

	public RequestSubmitMessageCode(String phone, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&mobile=" + phone + "&sign="
				+ MD5.getMD5ofStr(PROTOCOL + phone + "SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				if (rc != null) {
					rc.requestResult(RequestSubmitMessageCode.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}

	public boolean isPhonenumAlreadyRegistered() {
		return "115".equals(result);
	}
}
