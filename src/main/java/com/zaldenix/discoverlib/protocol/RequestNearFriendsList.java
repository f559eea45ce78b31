/*
 * Sends a signed query with the user id, page number and x/y coordinates for a page of up to 50
 * nearby users, then decodes them into list. Result "711" builds the list with username, uid,
 * distance and gender for each entry, and "392" sets isLastPage. There is no per-entry catch, so
 * one malformed entry stops the loop and leaves list holding only the entries before it. The
 * callback runs after parsing in every case the listener catches.
 */
package com.zaldenix.discoverlib.protocol;

import android.util.Log;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.FindFriends;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.MD5;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestNearFriendsList extends BaseJsonRequest {

    private final static String protocolCode = "70002";
    public ArrayList<FindFriends> list;
    public int total;
    public String message;
    private String result;
    public Boolean isLastPage = false;

    public RequestNearFriendsList(int userid, int pageNumber, String x, String y, final RequestCallBack rc) {
        super("http://api.newsportal.example/v2/api.zaldenix?protocol=" + protocolCode + "&uid=" +
                userid + "&pageCounts=50" + "&pageNumber=" + pageNumber + "&x=" + x + "&y=" + y + "&sign=" + MD5.getMD5ofStr(protocolCode + userid + "SIGN_SALT_PLACEHOLDER"));
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("jsonBody", response + "***");

                    result = response.getString("result");
                    // If total is missing, getInt throws before the result check, so list stays
                    // null even though result was read and isRequestSuccessful may return true.
                    total = response.getInt("total");
                    if ("711".equals(result)) {
                        list = new ArrayList<FindFriends>();
                        JSONArray data = response.getJSONArray("data");
                        if (data != null && data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                FindFriends item = new FindFriends();
                                JSONObject jsonItem = (JSONObject) data.opt(i);
                                item.userName = jsonItem.getString("username");
                                item.userid = jsonItem.getInt("uid");
                                item.distance = jsonItem.getDouble("distance");
                                item.gender = jsonItem.getString("gender");
                                list.add(item);
                            }
                        }
                    } else if ("392".equals(result)) {
                        // Only this code sets isLastPage; any code other than 711 and 392 leaves
                        // both list and isLastPage unchanged.
                        isLastPage = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rc.requestResult(RequestNearFriendsList.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return "711".equals(result);
    }

}
