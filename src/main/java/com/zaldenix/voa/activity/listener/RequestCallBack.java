package com.zaldenix.voa.activity.listener;

import com.android.volley.Request;

/**
 * 请求解析完成后的回调
 */
public interface RequestCallBack {
	void requestResult(Request result);
}
