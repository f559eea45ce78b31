/*
 * Fetches the current splash ad for this app and keeps its fields for the caller. The response
 * listener fills the fields and then always calls the callback, even when parsing failed, so the
 * caller has to check isRequestSuccessful.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前的开屏广告。返回 {"result":"1","startDate":"2016-01-01","adPicUrl":"adimage/welcome1.png","linkUrl":"http://.."}
 */
public class AdEntryRequest extends BaseJsonObjectRequest {
	private static final String URL = "http://app.adserver.example/dev/getAdEntry.jsp?format=json&appId=";
	public String result = "";
	public String startDate = "";
	public String adPicUrl = "";
	public String linkUrl = "";

	public AdEntryRequest(final RequestCallBack rc) {
		super(URL + Constant.getAppid());
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// getString throws when a key is missing. Fields read before that key keep
					// their values, and the later ones stay empty.
					result = json.getString("result");
					startDate = json.getString("startDate");
					adPicUrl = json.getString("adPicUrl");
					linkUrl = json.optString("linkUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				rc.requestResult(AdEntryRequest.this);
			}
		});
	}

	// OpenAdManager 取 adPicUrl 的 [8, len-4) 作文件名，至少 12 个字符
	@Override
	public boolean isRequestSuccessful() {
		// The 10-character minimum is the length of a yyyy-mm-dd date. Example:
		// "adimage/welcome1.png" has 20 characters, so the range [8, 16) gives "welcome1". A path
		// shorter than 12 characters would leave an empty or invalid range.
		return "1".equals(result) && startDate.length() >= 10 && adPicUrl.length() >= 12;
	}
}
