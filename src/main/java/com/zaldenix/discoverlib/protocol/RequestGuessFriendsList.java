/*
 * Asks for up to 20 suggested users for a user id and signs the query with an MD5 of the protocol
 * code, the user id and a fixed suffix. Result "591" builds a new list from the data array, "592"
 * sets isLastPage, and any other code leaves list null. The callback is invoked both on the normal
 * path and after a top-level JSONException, so callers must check isRequestSuccessful or
 * null-check list.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.FindFriends;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.MD5;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求可能认识的朋友列表
 */

public class RequestGuessFriendsList extends BaseJsonRequest {

    private final static String protocolCode = "52003";
    public ArrayList<FindFriends> list;
    public String message;
    private String result;
    public Boolean isLastPage = false;

    public RequestGuessFriendsList(int userid, final RequestCallBack rc) {
        // The signed string covers only the protocol code and user id, so count is sent outside
        // the signature.
        super("http://api.newsportal.example/v2/api.zaldenix?protocol=" + protocolCode + "&uid=" +
                userid + "&count=20&sign=" + MD5.getMD5ofStr(protocolCode + userid + "SIGN_SALT_PLACEHOLDER"));
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonBody) {
                try {

                    result = jsonBody.getString("result");
                    if ("591".equals(result)) {
                        list = new ArrayList<FindFriends>();
                        JSONArray data = jsonBody.getJSONArray("data");
                        // An empty data array leaves list empty but non-null, which still counts
                        // as success.
                        if (data != null && data.length() != 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // The per-item catch skips an element with a missing or mistyped
                                // field and keeps parsing the remaining ones.
                                try {
                                    FindFriends item = new FindFriends();
                                    JSONObject jsonObject = (JSONObject) data.opt(i);
                                    item.userid = jsonObject.getInt("uid");
                                    item.vip = jsonObject.getString("vip");
                                    item.doing = jsonObject.getString("doing");
                                    item.userName = jsonObject.getString("username");
                                    item.gender = jsonObject.getString("gender");
                                    list.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if ("592".equals(result)) {
                        isLastPage = true;
                    }
                    // Reached for every result code the parse gets to, including 592 and unknown
                    // codes.
                    rc.requestResult(RequestGuessFriendsList.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rc.requestResult(RequestGuessFriendsList.this);
                }
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return "591".equals(result);
    }

}
