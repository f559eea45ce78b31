/*
 * Asks the API to make one user follow another, signing the request over the protocol id and both
 * user ids. The listener records the result code and calls the callback. The caller then tells a
 * new follow (isRequestSuccessful) from one that already existed (isAttentioned).
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import org.json.JSONObject;

/**
 * 关注用户。应答 JSON：result 1 关注成功，2 已经关注过
 */
public class RequestAddAttention extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "50002";

	/**
	 * Empty when the response has no "result", so neither check returns true.
	 */
	public String result = "";

	public RequestAddAttention(int userId, String followedId, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + userId + "&followuid="
				+ followedId + "&sign=" + MD5.getMD5ofStr(PROTOCOL + userId + followedId + "SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				if (rc != null) {
					rc.requestResult(RequestAddAttention.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}

	public boolean isAttentioned() {
		return "2".equals(result);
	}
}
