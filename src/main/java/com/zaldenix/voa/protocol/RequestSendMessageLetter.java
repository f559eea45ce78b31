/*
 * Sends one private message to another user. The text is percent-encoded into the URL, and the
 * sign is computed over the protocol id and the sender and recipient ids. The listener stores the
 * result code and invokes the callback, and success means "1".
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 给某位用户发私信。应答 JSON：result 1 发送成功
 */
public class RequestSendMessageLetter extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "60012";

	public String result = "";

	public RequestSendMessageLetter(int uid, String friendid, String message, Response.ErrorListener errorListener,
			final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + uid + "&friendid="
				+ friendid + "&content=" + URLEncoder.encode(message) + "&sign="
				+ MD5.getMD5ofStr(PROTOCOL + uid + friendid + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				if (rc != null) {
					rc.requestResult(RequestSendMessageLetter.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
