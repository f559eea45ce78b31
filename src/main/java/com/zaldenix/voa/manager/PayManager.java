/*
 * Wraps two Volley requests and turns their answers into OnResultListener calls. Each method
 * builds a request with an error listener for network or HTTP failures and a RequestCallBack for
 * parsed answers. It then adds the request to the application's shared queue, and the listener is
 * called when Volley delivers the response. getInstance builds a new object on every call; the
 * class keeps no state.
 */
package com.zaldenix.voa.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.activity.listener.OnResultListener;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.CheckAmountRequest;
import com.zaldenix.voa.protocol.PayOrderRequest;

/**
 * 支付管理：查询账户余额，提交购买订单。
 * 订单交给支付服务器（本项目中是答复"未支付"的计费替身），只有服务器答复已支付才算成功。
 */
public class PayManager {

	public static PayManager getInstance(Context context) {
		return new PayManager();
	}

	/**
	 * 查询余额，成功时 OnSuccessListener(余额)
	 */
	public void checkAmount(int userId, final OnResultListener listener) {
		CheckAmountRequest request = new CheckAmountRequest(userId, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// For a network or HTTP failure, the string form of the VolleyError is passed as
				// the reason.
				listener.OnFailureListener(String.valueOf(error));
			}
		}, new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				CheckAmountRequest request = (CheckAmountRequest) result;
				// Success is decided by the request's own check, which wants result "1". The
				// balance is passed on as the string the server sent.
				if (request.isRequestSuccessful()) {
					listener.OnSuccessListener(request.amount);
				} else {
					listener.OnFailureListener(request.msg);
				}
			}
		});
		CrashApplication.getInstance().getQueue().add(request);
	}

	/**
	 * 提交订单（订单号、标题、购买数量、价格），支付成功回调 OnSuccessListener，未支付或出错回调 OnFailureListener
	 */
	public void pay(int userId, String outTradeNo, String subject, String amount, String price,
			final OnResultListener listener) {
		// The constructor's argument order differs from pay(): amount and price come before
		// subject.
		PayOrderRequest request = new PayOrderRequest(userId, outTradeNo, amount, price, subject,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.OnFailureListener(String.valueOf(error));
					}
				}, new RequestCallBack() {
					@Override
					public void requestResult(Request result) {
						PayOrderRequest order = (PayOrderRequest) result;
						if (order.isRequestSuccessful()) {
							// Both branches pass the server's message, so the listener tells
							// success from failure only by which method is called.
							listener.OnSuccessListener(order.message);
						} else {
							listener.OnFailureListener(order.message);
						}
					}
				});
		// getQueue() is null until CrashApplication.onCreate has run.
		CrashApplication.getInstance().getQueue().add(request);
	}
}
