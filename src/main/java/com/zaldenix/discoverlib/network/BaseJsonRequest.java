/*
 * Turns a Volley response body into a JSONObject and hands it to an optional listener on delivery.
 * The body is decoded with the charset from the response headers, defaulting to UTF-8. A bad
 * charset or bad JSON becomes a ParseError, so the listener only ever gets a parsed object. Each
 * subclass reports its own outcome through isRequestSuccessful.
 */
package com.zaldenix.discoverlib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Volley JSON 请求的基类：子类在构造方法里 setResListener 解析结果
 */
public abstract class BaseJsonRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> resListener;

    public BaseJsonRequest(String url) {
        this(Method.GET, url);
    }

    /**
     * Without an error listener from the caller, failures are only printed.
     */
    public BaseJsonRequest(int method, String url) {
        super(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }

    public BaseJsonRequest(String url, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
    }

    public void setResListener(Response.Listener<JSONObject> resListener) {
        this.resListener = resListener;
    }

    /**
     * Callers here check it before reading a subclass's result fields.
     */
    public abstract boolean isRequestSuccessful();

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // The response's cache headers decide how Volley caches the result.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // SendCommentRequest sets no listener
        if (resListener != null) {
            // With no listener the parsed reply is dropped.
            resListener.onResponse(response);
        }
    }
}
