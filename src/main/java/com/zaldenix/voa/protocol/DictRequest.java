/*
 * Looks up one word in a dictionary service with a GET URL carrying the trimmed, UTF-8 encoded key
 * and a JSON format flag. When the response arrives, the listener parses the numeric result code
 * and copies the word's fields into the shared word object only when that code is 1. It then hands
 * this request to the callback. Callers read result and word from the request inside that
 * callback, and isRequestSuccessful applies the same test as isWordRequested.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查词请求：释义、音标、读音地址与例句
 */
public class DictRequest extends BaseJsonObjectRequest {
    private static final String TAG = DictRequest.class.getSimpleName();

    private static final String URL = "http://dict.voa.example/dictApi.jsp?";
    private static String format = "json";

    /**
     * Stays 0 until a response is parsed, and is set back to 0 when "result" is missing or not
     * numeric, so a failed parse reads as an unknown word.
     */
    public int result = 0;
    /**
     * Filled in place by the listener; when result is not 1 its fields keep whatever values a new
     * Word has.
     */
    public Word word = new Word();

    public DictRequest(final String key, final RequestCallBack rc) {
        this(key, null, rc);
    }

    public DictRequest(final String key, Response.ErrorListener errorListener, final RequestCallBack rc) {
        super(URL + "q=" + encode(key) + "&format=" + format, errorListener);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    result = Integer.parseInt(json.getString("result"));
                    if (isWordRequested()) {
                        // Falls back to the key this request was built with when the response has
                        // no "key"; every other field falls back to an empty string.
                        word.key = json.optString("key", key);
                        word.audioUrl = json.optString("audio", "");
                        word.pron = json.optString("pron", "");
                        word.def = json.optString("def", "");
                        word.examples = json.optString("examples", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = 0;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    result = 0;
                }
                // The callback runs after a parse failure too, so callers must check
                // isWordRequested rather than assume word was filled.
                if (rc != null) {
                    rc.requestResult(DictRequest.this);
                }
            }
        });
    }

    /**
     * A null key becomes an empty query and surrounding spaces are dropped, so " cat " and "cat"
     * both produce "q=cat".
     */
    private static String encode(String key) {
        try {
            return URLEncoder.encode(key == null ? "" : key.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key;
        }
    }

    /**
     * True when the dictionary knows the word (result 1).
     */
    public boolean isWordRequested() {
        return result == 1;
    }

    @Override
    public boolean isRequestSuccessful() {
        return isWordRequested();
    }
}
