/*
 * Loads the private messages exchanged with one other user, signed over the protocol id and both
 * ids. The listener stores the result code, turns each object in the "data" array into a
 * ChatMessage appended to list, and then calls the callback. Entries that are not JSON objects are
 * skipped. A missing array leaves the list empty while the result code can still read "1".
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.ChatMessage;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与某位用户的私信对话（按时间先后）。应答 JSON：result 1 成功，data 为消息列表
 * （fromname、message、dateline 秒）
 */
public class RequestMessageLetterContentList extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "60011";

	public String result = "";
	/**
	 * Filled in the order the server returns the messages; fromname defaults to an empty string
	 * when absent.
	 */
	public ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();

	public RequestMessageLetterContentList(int uid, String friendid, Response.ErrorListener errorListener,
			final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + uid + "&friendid="
				+ friendid + "&sign=" + MD5.getMD5ofStr(PROTOCOL + uid + friendid + "SIGN_SALT"), errorListener);
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result = response.optString("result", "");
				JSONArray data = response.optJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject o = data.optJSONObject(i);
						if (o == null) {
							continue;
						}
						ChatMessage message = new ChatMessage();
						message.fromname = o.optString("fromname");
						message.message = o.optString("message", "");
						// A missing dateline becomes "0", so callers that convert it to a time get
						// time zero.
						message.dateline = o.optString("dateline", "0");
						list.add(message);
					}
				}
				if (rc != null) {
					rc.requestResult(RequestMessageLetterContentList.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
