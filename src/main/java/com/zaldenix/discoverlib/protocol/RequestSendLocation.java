/*
 * Reports the user's x/y position with a signed query whose MD5 covers the protocol code, user id,
 * x and y, and stores the server's result and message. The callback is optional: a null
 * RequestCallBack is skipped, so the request can be sent without waiting for any reply.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求发送自己的位置信息
 */

public class RequestSendLocation extends BaseJsonRequest {

    private final static String protocolCode = "70001";
    public String message;
    private String result;

    public RequestSendLocation(int userid, String x, String y, final RequestCallBack rc) {
        super("http://api.newsportal.example/v2/api.zaldenix?protocol=" + protocolCode + "&uid=" +
                userid + "&x=" + x + "&y=" + y + "&sign=" + MD5.getMD5ofStr(protocolCode + userid + x + y + "SIGN_SALT_PLACEHOLDER"));

        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonBody) {

                try {
                    result = jsonBody.getString("result");
                    // If result is present but message is missing, result is kept and message
                    // stays null.
                    message = jsonBody.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Null is accepted here, unlike the other request classes, which call the callback
                // without a check.
                if (rc != null) {
                    rc.requestResult(RequestSendLocation.this);
                }
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return false;
    }
}
