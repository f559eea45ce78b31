/*
 * Fetches one user's profile and credit count by uid, signed over the protocol id and uid. The
 * listener records the result code and builds a UserInfo only when that code is "201", and then
 * invokes the callback.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.UserInfo;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import org.json.JSONObject;

/**
 * 取用户资料（积分等）。应答 JSON：result 201 成功，带 uid、username、credits
 */
public class UserInfoRequest extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "20001";

	public String result = "";
	/**
	 * Stays null unless the result is "201", so callers must check isRequestSuccessful before
	 * using it.
	 */
	public UserInfo userInfo;

	public UserInfoRequest(int uid, Response.ErrorListener errorListener, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + uid
				+ "&sign=" + MD5.getMD5ofStr(PROTOCOL + uid + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				// Runs after result is assigned, so the check reflects this response rather than
				// the initial empty value.
				if (isRequestSuccessful()) {
					userInfo = new UserInfo();
					userInfo.uid = response.optInt("uid");
					userInfo.username = response.optString("username");
					userInfo.credits = response.optInt("credits");
				}
				if (rc != null) {
					rc.requestResult(UserInfoRequest.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "201".equals(result);
	}
}
