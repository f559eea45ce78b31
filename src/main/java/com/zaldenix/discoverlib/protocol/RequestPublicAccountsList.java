/*
 * Requests a page of up to 50 public accounts for a user and maps each one into a FindFriends,
 * storing the ps field in doing and followers as given. Result "141" creates list and reads
 * pageNumber and totalPage as strings before the data array; any other code leaves all three null.
 * A bad entry is skipped by the inner catch, while a missing top-level key stops parsing, and in
 * both cases the callback runs afterwards.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.FindFriends;
import com.zaldenix.discoverlib.network.BaseJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求公共账号列表
 */

public class RequestPublicAccountsList extends BaseJsonRequest {

    private final static String protocolCode = "10008";
    public String pageNumber;
    public String totalPage;
    public ArrayList<FindFriends> list;
    public String message;
    private String result;

    public RequestPublicAccountsList(int userid, int page, final RequestCallBack rc) {
        // The page goes out as pagenum in lower case, while the response reports it back as
        // pageNumber.
        super("http://api.newsportal.example/v2/api.zaldenix?protocol=" + protocolCode + "&uid=" +
                userid + "&pageCounts=50&pagenum=" + page);
        setResListener(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonBody) {
                try {

                    result = jsonBody.getString("result");
                    if ("141".equals(result)) {
                        list = new ArrayList<FindFriends>();
                        // list is created before these reads, so a missing pageNumber or totalPage
                        // leaves an empty list while isRequestSuccessful still returns true.
                        pageNumber = jsonBody.getString("pageNumber");
                        totalPage = jsonBody.getString("totalPage");
                        JSONArray data = jsonBody.getJSONArray("data");
                        if (data != null && data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    FindFriends item = new FindFriends();
                                    JSONObject jsonObject = (JSONObject) data.opt(i);
                                    item.userid = jsonObject.getInt("uid");
                                    item.userName = jsonObject.getString("username");
                                    item.doing = jsonObject.getString("ps");
                                    item.followers = jsonObject.getString("followers");
                                    item.gender = jsonObject.getString("gender");
                                    list.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rc.requestResult(RequestPublicAccountsList.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return "141".equals(result);
    }

}
