/*
 * Deducts credits for one download by sending the user id and item id. It then parses the numeric
 * result code, the message and the remaining credit total. The callback runs after parsing whether
 * or not parsing succeeded, and only code 200 counts as success.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载扣除积分（每次 20）。返回 {"result":"200","message":"ok","totalcredit":80}，200 表示扣除成功，
 * 201 积分不足
 */
public class UseCreditsRequest extends BaseJsonObjectRequest {
    private static final String URL = "http://api.voa.example/v2/api?protocol=20002&format=json";

    /**
     * Set back to 0 when "result" is missing or not numeric, and 0 never equals 200.
     */
    public int result = 0;
    public String message = "";
    /** 扣除后剩余的积分 */
    public int totalcredit;

    public UseCreditsRequest(int uid, int voaid, final RequestCallBack rc) {
        super(URL + "&uid=" + uid + "&voaid=" + voaid);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    result = Integer.parseInt(json.getString("result"));
                    message = json.optString("message");
                    // A missing totalcredit reads as 0. If the result code fails to parse, this
                    // line is not reached and the field keeps its earlier value.
                    totalcredit = json.optInt("totalcredit");
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    result = 0;
                }
                rc.requestResult(UseCreditsRequest.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return result == 200;
    }
}
