/*
 * Sends feedback text, a contact and the user id to the API in one GET URL, with both texts UTF-8
 * percent-encoded and the app id appended. The listener stores the response's "result" string and
 * then invokes the callback, and success means that string equals "1".
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 意见反馈。返回 {"result":"1","message":"ok","id":1}；内容为空返回 result "0"
 */
public class FeedbackRequest extends BaseJsonObjectRequest {
	private static final String URL = "http://api.voa.example/v2/api?protocol=91001&format=json";
	/**
	 * Stays empty when the response has no "result", which isRequestSuccessful treats as failure.
	 */
	public String result = "";

	public FeedbackRequest(int uid, String content, String contact, Response.ErrorListener el,
			final RequestCallBack rc) {
		super(URL + "&uid=" + uid + "&content=" + encode(content) + "&email=" + encode(contact)
				+ "&app=" + Constant.getAppid(), el);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					result = json.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				rc.requestResult(FeedbackRequest.this);
			}
		});
	}

	/**
	 * Percent-encodes the text so spaces and symbols cannot split the query string; for example "a
	 * b&c" becomes "a+b%26c".
	 */
	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
