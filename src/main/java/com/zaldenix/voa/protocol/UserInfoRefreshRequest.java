/*
 * Refreshes the user's VIP status, expiry and balance by user name and app id, with a sign over
 * both. The listener fills every field from the response whatever the result code is, and then
 * calls the callback. Callers should therefore check isRequestSuccessful before relying on the
 * fields.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 刷新用户 VIP 状态与余额。应答 JSON：result "1" 成功，vipStatus "1" 为 VIP，expireTime 到期时间（秒），amount 余额
 */
public class UserInfoRefreshRequest extends BaseJsonObjectRequest {
	public String result = "";
	public boolean vipStatus;
	public long expireTime;
	public String amount = "0";

	public UserInfoRefreshRequest(String userName, String appId, final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=10006&format=json&username="
				+ URLEncoder.encode(userName == null ? "" : userName) + "&appid=" + appId + "&sign="
				+ MD5.getMD5ofStr(userName + appId + "SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				// Only the exact string "1" means VIP; a missing field, "0" or any other value
				// gives false.
				vipStatus = "1".equals(response.optString("vipStatus", "0"));
				// A missing or non-numeric expireTime gives 0.
				expireTime = response.optLong("expireTime", 0);
				amount = response.optString("amount", "0");
				if (rc != null) {
					rc.requestResult(UserInfoRefreshRequest.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
