/*
 * Submits a payment order as a GET URL with the user, product, amount, trade number, encoded
 * subject and a sign digest. The listener copies result and message from the response, both
 * defaulting to empty, and then passes this request to the callback if one was given.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 向支付服务器提交订单并取支付结果。应答 JSON：result "1" 已支付，其他为未支付（message 说明原因）
 */
public class PayOrderRequest extends BaseJsonObjectRequest {
	public String result = "";
	/**
	 * Holds the server's explanation, which is worth reading when isRequestSuccessful is false.
	 */
	public String message = "";

	public PayOrderRequest(int userId, String outTradeNo, String productId, String price, String subject,
			Response.ErrorListener errorListener, final RequestCallBack rc) {
		super("http://app.service.example/pay/order.jsp?format=json&userId=" + userId + "&productId=" + productId
				+ "&amount=" + price + "&outTradeNo=" + outTradeNo + "&subject=" + URLEncoder.encode(subject)
				+ "&sign=" + MD5.getMD5ofStr(userId + outTradeNo + price + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				message = response.optString("message", "");
				if (rc != null) {
					rc.requestResult(PayOrderRequest.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
