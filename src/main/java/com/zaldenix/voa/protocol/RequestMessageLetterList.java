/*
 * Loads one page of the user's private-message conversations, twenty per page, with a sign over
 * the protocol id and user id. The listener records the result code and maps each object in "data"
 * to a MessageLetter with string fields, skipping entries that are not objects. It then invokes
 * the callback. A missing array gives an empty list without changing the result code.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.MessageLetter;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的私信会话列表。应答 JSON：result 1 成功，data 为会话列表
 * （friendid、name、pmnum、dateline 秒、lastmessage、isnew）
 */
public class RequestMessageLetterList extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "60010";

	public String result = "";
	public ArrayList<MessageLetter> list = new ArrayList<MessageLetter>();

	public RequestMessageLetterList(int uid, int pageNum, Response.ErrorListener errorListener,
			final RequestCallBack rc) {
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + uid + "&pageNumber="
				+ pageNum + "&pageCounts=20&sign=" + MD5.getMD5ofStr(PROTOCOL + uid + "SIGN_SALT"), errorListener);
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
						MessageLetter letter = new MessageLetter();
						letter.friendid = o.optString("friendid");
						letter.name = o.optString("name");
						// Counts, times and the new flag stay strings with "0" as the default, so
						// callers parse them when they need numbers. A missing friendid or name
						// becomes an empty string.
						letter.pmnum = o.optString("pmnum", "0");
						letter.dateline = o.optString("dateline", "0");
						letter.lastmessage = o.optString("lastmessage", "");
						letter.isnew = o.optString("isnew", "0");
						list.add(letter);
					}
				}
				if (rc != null) {
					rc.requestResult(RequestMessageLetterList.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}
}
