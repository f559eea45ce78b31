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
		super("http://api.voa.example/v2/api?protocol="+protocolCode+"&uid=" + uid+"&pageCounts=50&pageNumber="+pageNumber+ "&x="+x+"&y="+y+"&sign="+MD5.getMD5ofStr(protocolCode+uid+"SIGN_SALT"));
		setResListener(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObjectRootRoot) {
				list = new ArrayList<NearFriendInfo>();
				try {
					JSONObject jsonObjectRoot;
					result = jsonObjectRootRoot.getString("result");
					total = jsonObjectRootRoot.getInt("total");
					if (result.equals("711")) {
						data=jsonObjectRootRoot.getJSONArray("data");
						if (data != null && data.length() !=0) {
							for (int i = 0; i < data.length(); i++) {
								NearFriendInfo item = new NearFriendInfo();
								jsonObjectRoot = (JSONObject) data.opt(i);
								item.username = jsonObjectRoot.getString("username");
								item.id = jsonObjectRoot.getInt("id");
								item.uid = jsonObjectRoot.getInt("uid");
								item.description = jsonObjectRoot.getString("description");
								item.latitude = jsonObjectRoot.getDouble("latitude");
								item.longitude = jsonObjectRoot.getDouble("longitude");
								item.signTime = jsonObjectRoot.getString("signTime");
								item.distance = jsonObjectRoot.getDouble("distance");
								list.add(item);
							}
						}
					} else if (result.equals("392")) {
						isLastPage = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.requestResult(RequestNearFriendsList.this);
			}
		});
	}

	public ArrayList<NearFriendInfo> list;

	@Override
	public boolean isRequestSuccessful() {
		if ("711".equals(result)) {
			return true;
		}
		return false;
	}

}
