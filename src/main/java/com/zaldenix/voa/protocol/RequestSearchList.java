/*
 * Searches users by keyword and search type, asking for one page of PAGE_COUNTS entries with a
 * sign over the protocol id and the caller's uid. The listener stores the result code and turns
 * each object in "data" into a SearchItem, skipping entries that are not objects. It then calls
 * the callback. Success needs result "1" and at least one parsed item, so a "1" with an empty or
 * missing array reports failure.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.SearchItem;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查找用户，一页 20 条。type 取自 entryValues_searchwhere（0 用户名包含，1 用户 ID，2 用户名或签名包含）。
 * 应答 JSON：result 1 有结果（data 为用户列表），0 没有结果
 */
public class RequestSearchList extends BaseJsonObjectRequest {
	private static final String PROTOCOL = "50001";
	private static final int PAGE_COUNTS = 20;

	public String result = "";
	public ArrayList<SearchItem> list = new ArrayList<SearchItem>();

	public RequestSearchList(int uid, String keyword, int type, int pageNum, Response.ErrorListener errorListener,
			final RequestCallBack rc) {
		// Only the keyword is percent-encoded. The sign covers the protocol id and uid, not the
		// keyword, type or page.
		super("http://api.voa.example/v2/api?protocol=" + PROTOCOL + "&format=json&uid=" + uid + "&search="
				+ URLEncoder.encode(keyword) + "&type=" + type + "&pageNumber=" + pageNum + "&pageCounts="
				+ PAGE_COUNTS + "&sign=" + MD5.getMD5ofStr(PROTOCOL + uid + "SIGN_SALT"), errorListener);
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
						SearchItem item = new SearchItem();
						item.uid = o.optString("uid");
						item.username = o.optString("username");
						// similar and doing default to null, unlike uid and username, which
						// default to an empty string, so callers must null-check these two fields.
						item.similar = o.optString("similar", null);
						item.doing = o.optString("doing", null);
						list.add(item);
					}
				}
				if (rc != null) {
					rc.requestResult(RequestSearchList.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result) && list.size() > 0;
	}
}
