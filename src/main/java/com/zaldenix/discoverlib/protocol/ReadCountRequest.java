/*
 * Requests read counts for the articles named in articleIdStr and copies each data item's
 * ReadCount string, in order, into the ten-slot counts array. The callback runs after parsing
 * whether or not it succeeded, and isRequestSuccessful compares the integer ResultCode with 701.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.network.BaseJsonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文章阅读数的请求类
 */

public class ReadCountRequest extends BaseJsonRequest {

    private int result = -1;
    /**
     * Holds at most ten counts; slots past the number of data items stay null, and items after the
     * tenth are dropped.
     */
    public String[] counts = new String[10];

    public ReadCountRequest(String articleIdStr, final RequestCallBack rc) {
        super("http://apps.newsportal.example/appApi/UnicomApi?protocol=70002&format=json&appName=music&voaids=" + articleIdStr);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    result = response.getInt("ResultCode");
                    JSONArray array = response.getJSONArray("data");
                    // Bounded by both lengths: twelve items fill slots 0 to 9, and three items
                    // fill slots 0 to 2.
                    for (int i = 0; i < array.length() && i < counts.length; i++) {
                        counts[i] = array.getJSONObject(i).getString("ReadCount");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rc.requestResult(ReadCountRequest.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return result == 701;
    }
}
