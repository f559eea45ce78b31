package com.zaldenix.voa.activity.listener;

/**
 * 支付/余额查询结果回调
 */
public interface OnResultListener {
	void OnSuccessListener(String msg);

	void OnFailureListener(String msg);
}
