/*
 * Asks the payment server for a user's balance and signs the request with an MD5 digest of the
 * user id plus a fixed suffix. The listener stores result, amount and message with defaults, so a
 * missing amount reads as "0" and a missing result as failure.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import org.json.JSONObject;

/**
 * 查询账户余额（爱语币）。应答 JSON：result "1" 成功，amount 余额
 */
public class CheckAmountRequest extends BaseJsonObjectRequest {
	public String result = "";
	public String amount = "0";
	public String msg = "";

	public CheckAmountRequest(int userId, Response.ErrorListener errorListener, final RequestCallBack rc) {
		super("http://app.service.example/pay/checkAmount.jsp?format=json&userId=" + userId + "&sign="
				+ MD5.getMD5ofStr(userId + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				amount = response.optString("amount", "0");
				msg = response.optString("message", "");
				if (rc != null) {
					rc.requestResult(CheckAmountRequest.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		// Only "1" counts as success; any other value, or a missing result, is a failure.
		return "1".equals(result);
	}
}
