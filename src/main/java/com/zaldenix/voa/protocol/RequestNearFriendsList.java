/*
 * Fetches one page of up to 50 nearby users for a uid and x/y coordinates, parses the JSON reply
 * into NearFriendInfo items and passes itself to the callback. The response listener fills result,
 * total, data, list and isLastPage before calling back, so callers should read them inside
 * requestResult.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.NearFriendInfo;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestNearFriendsList extends BaseJsonObjectRequest{

	private static final String protocolCode = "70002";
	
	public Boolean isLastPage = false;
	private String result;
	public int total;
	public JSONArray data;
	public String message;
	
	public RequestNearFriendsList(int uid,int pageNumber,String x,String y,RequestCallBack callback) {
		// The sign is the MD5 of the protocol code, uid and a fixed suffix; pageNumber, x and y
		// are not part of it.
		super("http://api.voa.example/v2/api?protocol="+protocolCode+"&uid=" + uid+"&pageCounts=50&pageNumber="+pageNumber+ "&x="+x+"&y="+y+"&sign="+MD5.getMD5ofStr(protocolCode+uid+"SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Replaced on each response, so list is empty, not null, when result differs from
				// "711".
				list = new ArrayList<NearFriendInfo>();
				try {
					JSONObject jsonItem;
					result = response.getString("result");
					total = response.getInt("total");
					if (result.equals("711")) {
						data=response.getJSONArray("data");
						if (data != null && data.length() !=0) {
							for (int i = 0; i < data.length(); i++) {
								NearFriendInfo item = new NearFriendInfo();
								jsonItem = (JSONObject) data.opt(i);
								item.username = jsonItem.getString("username");
								item.id = jsonItem.getInt("id");
								item.uid = jsonItem.getInt("uid");
								item.description = jsonItem.getString("description");
								item.latitude = jsonItem.getDouble("latitude");
								item.longitude = jsonItem.getDouble("longitude");
								item.signTime = jsonItem.getString("signTime");
								item.distance = jsonItem.getDouble("distance");
								list.add(item);
							}
						}
					} else if (result.equals("392")) {
						isLastPage = true;
					}
				} catch (JSONException e) {
					// A missing key stops parsing midway; items already added stay in list and the
					// callback still runs.
					e.printStackTrace();
				}
				callback.requestResult(RequestNearFriendsList.this);
			}
		});
	}

	public ArrayList<NearFriendInfo> list;

	@Override
	public boolean isRequestSuccessful() {
		// Putting the constant first gives false while result is still null.
		if ("711".equals(result)) {
			return true;
		}
		return false;
	}

}
