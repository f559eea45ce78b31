package com.zaldenix.voa.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * GET 请求，返回 JSON 对象
 */
public abstract class BaseJsonObjectRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> resListener;

	public BaseJsonObjectRequest(String url) {
		this(url, null);
	}

	public BaseJsonObjectRequest(String url, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
	}

	protected void setResListener(Response.Listener<JSONObject> resListener) {
		this.resListener = resListener;
	}

	public abstract boolean isRequestSuccessful();

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (resListener != null) {
			resListener.onResponse(response);
		}
	}
}
