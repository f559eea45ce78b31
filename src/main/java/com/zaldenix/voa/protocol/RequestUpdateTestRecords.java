/*
 * Uploads test records that were saved locally, putting an already encoded JSON string, the device
 * id and the app id in the URL. The listener copies result and message and then calls the
 * callback. Success is any result that parses as a positive integer.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MacAddressUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补传本地保存的测试记录。jsonStr 由 JsonUtil.buildJsonForTestRecord 生成（已 URL 编码，每条记录带 uid）
 */
public class RequestUpdateTestRecords extends BaseJsonObjectRequest {
	private static final String TAG = RequestUpdateTestRecords.class.getSimpleName();

	private static final String URL = "http://daxue.service.example/ecollege/updateTestRecordNew.jsp?format=json";

	/**
	 * Starts as a negative code, so a response without "result" still parses but counts as
	 * failure. A non-numeric value also fails, through the caught NumberFormatException.
	 */
	public String result = "-233";
	public String message = "";

	public RequestUpdateTestRecords(String jsonStr, final RequestCallBack rc) {
		// jsonStr is appended exactly as given, so it must already be URL encoded. The device id
		// comes from MacAddressUtil and may be its fixed default.
		super(URL + "&DeviceId=" + MacAddressUtil.getMacAddress() + "&appId=" + Constant.getAppid() + "&jsonStr=" + jsonStr);
		setResListener(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					result = response.getString("result");
					message = response.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (rc != null) {
					rc.requestResult(RequestUpdateTestRecords.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		try {
			// For example "3" gives true, while "0", "-1" or "ok" give false.
			return Integer.parseInt(result) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
