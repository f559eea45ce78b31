/*
 * Asks the server to grant credits for sharing an article. The listener copies the result, message
 * and credit counts, using empty-string or 0 defaults, and then calls the callback if one was
 * given.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONObject;

/**
 * 分享得积分：srid 45(QQ、微信好友、微信收藏) 或 46(其他平台)
 */
public class AddCreditsRequest extends BaseJsonObjectRequest {
	private static final String URL = "http://api.voa.example/v2/api?protocol=20003";

	public String result = "";
	public String message = "";
	public int addCredit;
	public int totalCredit;

	public AddCreditsRequest(int uid, int voaid, int srid, final RequestCallBack rc) {
		// No error listener is passed, so a network failure reaches no callback through this
		// request.
		super(URL + "&uid=" + uid + "&voaid=" + voaid + "&srid=" + srid + "&format=json");
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result");
				message = response.optString("message");
				addCredit = response.optInt("addcredit");
				totalCredit = response.optInt("totalcredit");
				if (rc != null) {
					rc.requestResult(AddCreditsRequest.this);
				}
			}
		});
	}

	/** First share of this article on this kind of platform: credits were added. */
	public boolean isShareFirstlySuccess() {
		return "200".equals(result);
	}

	/** Shared before: no credits this time. */
	public boolean isShareRepeatlySuccess() {
		return "201".equals(result);
	}

	@Override
	public boolean isRequestSuccessful() {
		// Both 200 and 201 count as success. Callers tell them apart with the two methods above,
		// since only 200 means credits were added.
		return isShareFirstlySuccess() || isShareRepeatlySuccess();
	}
}
