/*
 * Requests exam data for one bbcid as JSON and, once the response arrives, fills the public fields
 * that the callback then reads. A response with a data array sets result to "1", stores total and
 * copies the first array element into bbcExam. Any other response copies its result and message
 * fields instead. isRequestSuccessful then needs both result "1" and a total of at least one.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBCExamRequest extends BaseJsonObjectRequest
{
	private static final String URL = "http://apps.learning-portal.example/minutes/questionApi.jsp?";
	private static final String FORMAT = "&format=json";
	private static final String TAG = BBCExamRequest.class.getSimpleName();

	public VoaExam bbcExam = new VoaExam();
	public String result = "";
	public String message = "";
	public int total;

	public BBCExamRequest(String bbcid, final RequestCallBack rc)
	{
		// For bbcid "42" the URL ends "?bbcid=42&format=json".
		super(URL + "bbcid=" + bbcid + FORMAT);

		this.setResListener(new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				if (response.has("data"))
				{
					result = "1";
					JSONArray jObj;
					try
					{
						// result is already "1" at this point, so if total is missing the
						// exception leaves total at 0 and isRequestSuccessful still reports false.
						total = response.getInt("total");
						jObj = response.getJSONArray("data");
						if (jObj != null)
						{
							JSONObject jb = jObj.getJSONObject(0);
							bbcExam.answer = jb.getString("Answer");
							bbcExam.answer1 = jb.getString("Answer1");
							bbcExam.answer2 = jb.getString("Answer2");
							bbcExam.answer3 = jb.getString("Answer3");
							bbcExam.indexId = jb.getInt("IndexId");
							bbcExam.question = jb.getString("Question");
							bbcExam.voaid = jb.getInt("BbcId");
						}

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

				}
				else
				{
					try
					{
						result = response.getString("result");
						message = response.getString("message");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if (rc != null)
				{
					rc.requestResult(BBCExamRequest.this);
				}
			}
		});
	}

	@Override
	public boolean isRequestSuccessful()
	{
		boolean result = false;
		if (this.result.equals("1") && total >= 1)
			result = true;
		return result;
	}
	
}
