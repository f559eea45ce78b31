/*
 * Adds a word to the user's word list or removes it, sending the uid, the mode and the
 * caller-encoded word in the URL. The listener copies result and message and then calls the
 * callback. isUpdateWordSuccess and isRequestSuccessful both test for "1".
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生词本的增删：mode 为 "insert" 或 "delete"，word 由调用者做好 URL 编码
 */
public class WordUpdateRequest extends BaseJsonObjectRequest {
	private static final String TAG = WordUpdateRequest.class.getSimpleName();

	private static final String URL = "http://api.voa.example/v2/api?protocol=30001";

	public String result = "";
	public String message = "";

	public WordUpdateRequest(int uid, String mode, String word, final RequestCallBack rc) {
		// mode is sent under the parameter name "mod", and word is appended unchanged, so a word
		// with spaces or symbols must be encoded before it is passed in.
		super(URL + "&uid=" + uid + "&mod=" + mode + "&word=" + word + "&format=json");
		setResListener(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing "result" throws here, which leaves result empty and message
					// unchanged, so the request reads as failed.
					result = response.getString("result");
					message = response.optString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (rc != null) {
					rc.requestResult(WordUpdateRequest.this);
				}
			}
		});
	}

	public boolean isUpdateWordSuccess() {
		return "1".equals(result);
	}

	@Override
	public boolean isRequestSuccessful() {
		return isUpdateWordSuccess();
	}
}
