/*
 * Uploads a user's test records in one signed GET query and reads back a result code, a message
 * and, on success, credit. The sign is an MD5 digest of the user id, a fixed string and the
 * current date, so it changes with the day; the records travel as one jsonStr parameter built by
 * TestRecord.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MD5;
import com.zaldenix.voa.util.MacAddressUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传测试结果
 * 
 */
public class UploadTestRecordRequest extends BaseJsonObjectRequest{
	private static final String TAG = UploadTestRecordRequest.class.getSimpleName();
	
	private static final String URL = "http://daxue.service.example/ecollege/updateTestRecordNew.jsp?";
	private static final String FORMAT = "format=json";
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Starts at -233 so that isRequestSuccessful reports failure when no result was read.
	 */
	public String result = "-233";
	public String message = "";
	public int credit;
	
	public UploadTestRecordRequest(int uid, List<TestRecord> testRecords, final RequestCallBack rc) {
		super(URL + FORMAT + buildParams() + buildSign(uid) + "&uid=" + uid + "&jsonStr=" + TestRecord.buildRequestParams(testRecords));
		setResListener(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					result = response.getString("result");
					message = response.getString("message");
					if (isRequestSuccessful()){
						// This reply names the credit field jiFen.
						credit = response.getInt("jiFen");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (rc != null){
					rc.requestResult(UploadTestRecordRequest.this);
				}
			}
			
		});
	}
	
	private static String buildParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("&DeviceId=").append(MacAddressUtil.getMacAddress())
		.append("&appId=").append(Constant.getAppid());
		return sb.toString();
	}
	
	/**
	 * With uid 42 the digest input is "42", then the fixed string, then today's date as yyyy-MM-dd
	 * in the device's default time zone.
	 */
	private static String buildSign(int uid) {
		StringBuilder sb = new StringBuilder();
		sb.append("&sign=").append(MD5.getMD5ofStr(uid + "SIGN_SALT_PLACEHOLDER" + sdf.format(new Date())));
		return sb.toString();
	}

	@Override
	public boolean isRequestSuccessful() {
		// Any positive code counts as success.
		return Integer.parseInt(result) > 0;
	}

}
