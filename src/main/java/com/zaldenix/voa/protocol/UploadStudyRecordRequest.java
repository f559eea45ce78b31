/*
 * Sends one study record to the server as a signed GET query and reads back a result code, a
 * message and, on success, the credit earned. The query joins the format flag, the record's own
 * parameters, the device id, app id and platform, and then the record's sign.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.StudyRecord;
import com.zaldenix.voa.network.BaseJsonObjectRequest;
import com.zaldenix.voa.util.MacAddressUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadStudyRecordRequest extends BaseJsonObjectRequest{
	private static final String TAG = UploadStudyRecordRequest.class.getSimpleName();
	
	private static final String URL = "http://daxue.service.example/ecollege/updateStudyRecordNew.jsp?";
	private static final String FORMAT = "format=json";
	private static final String PLATFORM = "&platform=android";
	
	public String result = "";
	public String message = "";
	public int credit;
	
	/**
	 * Each piece begins with & so it can follow the record's parameters directly.
	 */
	private static String buildParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("&DeviceId=").append(MacAddressUtil.getMacAddress())
		.append("&appId=").append(Constant.getAppid())
		.append(PLATFORM);
		return sb.toString();
	}
	
	public UploadStudyRecordRequest(StudyRecord studyrecord, final RequestCallBack rc) {
		super(URL + FORMAT + studyrecord.buildRequestParams() + buildParams() + studyrecord.buildSign());
		setResListener(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					result = response.getString("result");
					message = response.getString("message");
					// credit is read from jifen only when result is "1"; otherwise it stays 0.
					if (isRequestSuccessful()){
						credit = response.getInt("jifen");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The callback is optional; with null the upload's outcome is only stored in the
				// fields.
				if (rc != null){
					rc.requestResult(UploadStudyRecordRequest.this);
				}
			}
			
		});
	}
	
	@Override
	public boolean isRequestSuccessful() {
		return "1".equals(result);
	}

}
