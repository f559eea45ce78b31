/*
 * Fetches the sentences of one article by voaid and turns the JSON "data" array into VoaDetail
 * objects. Every item needs Sentence and Timing; the other fields fall back to an empty string or
 * 0. Any parse failure empties the list, and the callback is called either way.
 * isRequestSuccessful then requires result "1" and at least one parsed sentence.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章原文请求：一篇文章的句子（英文、中文、开始与结束时间，秒）
 */
public class DetailRequest extends BaseJsonObjectRequest {
    private static final String TAG = DetailRequest.class.getSimpleName();

    private static final String URL = "http://apps.voa.example/voa/textApi.jsp?";
    private static String format = "json";

    public String result = "";
    public int total = 0;
    public List<VoaDetail> voaDetails = new ArrayList<VoaDetail>();

    public DetailRequest(final int voaid, Response.ErrorListener errorListener, final RequestCallBack rc) {
        super(URL + "voaid=" + voaid + "&format=" + format, errorListener);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    result = json.getString("result");
                    // total arrives as a string; a non-numeric value throws NumberFormatException,
                    // which is caught below.
                    total = Integer.parseInt(json.getString("total"));
                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        VoaDetail detail = new VoaDetail();
                        // The id comes from the constructor argument, not the response, so every
                        // row is tagged with the article that was requested.
                        detail.voaid = voaid;
                        detail.paraid = item.optString("ParaId", "");
                        detail.idindex = item.optString("IdIndex", "");
                        detail.sentence = item.getString("Sentence");
                        detail.sentence_cn = item.optString("Sentence_cn", "");
                        // Timing is required, and getDouble accepts either a number or a numeric
                        // string. A missing EndTiming becomes 0.
                        detail.startTime = item.getDouble("Timing");
                        detail.endTime = item.optDouble("EndTiming", 0);
                        detail.imgpath = item.optString("ImgPath", "");
                        detail.imgwords = item.optString("ImgWords", "");
                        voaDetails.add(detail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing drops the rows parsed before the bad item, so a partial list never
                    // reaches the caller; result and total keep whatever was already read.
                    voaDetails.clear();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    voaDetails.clear();
                }
                if (rc != null) {
                    rc.requestResult(DetailRequest.this);
                }
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        // A result of "1" with an empty data array still counts as a failure.
        return "1".equals(result) && voaDetails.size() > 0;
    }
}
