/*
 * Thin base for this app's JSON GET requests: both constructors pass the URL and an optional error
 * listener to the shared BaseJsonRequest parent.
 */
package com.zaldenix.voa.network;

import com.android.volley.Response;
import com.zaldenix.discoverlib.network.BaseJsonRequest;

/**
 * GET 请求，返回 JSON 对象（与 discoverlib 共用解析）；错误监听可为 null
 */
public abstract class BaseJsonObjectRequest extends BaseJsonRequest {

	public BaseJsonObjectRequest(String url) {
		this(url, null);
	}

	public BaseJsonObjectRequest(String url, Response.ErrorListener errorListener) {
		super(url, errorListener);
	}
}
