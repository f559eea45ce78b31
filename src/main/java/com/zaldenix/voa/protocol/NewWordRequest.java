/*
 * Fetches the word list for one bbcid as JSON and turns each entry into a VoaWord. The listener
 * branches on whether "data" is present. If it is, the listener reads total and every array entry,
 * then sets result to "1". If it is not, it copies the server's result and message. The callback
 * fires on both paths, and isRequestSuccessful can be checked after that.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewWordRequest extends BaseJsonObjectRequest
{

	private static final String URL = "http://apps.service.example/minutes/bbcwordsApi.jsp?";
	private static final String FORMAT = "&format=json";
	private static final String TAG = NewWordRequest.class.getSimpleName();
	public String result = "";
	public String message = "";
	public ArrayList<VoaWord> bbcWords = new ArrayList<VoaWord>();
	public int total = 0;

	/**
	 * 请求单词列表，将格式由json转变成List<VoaWord>
	 */
	public NewWordRequest(String bbcid, final RequestCallBack rc)
	{
		super(URL + "bbcid=" + bbcid + FORMAT);
		setResListener(new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				if (response.has("data"))
				{
					try
					{
						// success
						total = Integer.parseInt(response.getString("total"));
						JSONArray jArray = response.getJSONArray("data");
						// Every entry needs BbcId, IndexId, Words and Def; a missing key stops the
						// loop, and entries already added stay in bbcWords.
						for (int i = 0; i < jArray.length(); i++)
						{
							JSONObject jObject = jArray.getJSONObject(i);
							VoaWord bbcWord = new VoaWord();
							bbcWord.voaid = jObject.getString("BbcId");
							bbcWord.indexId = jObject.getInt("IndexId");
							bbcWord.word = jObject.getString("Words");
							bbcWord.def = jObject.getString("Def");
							bbcWords.add(bbcWord);
						}
						result = "1";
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
						// If result is present but message is missing, result is kept and message
						// stays "".
						result = response.getString("result");
						message = response.getString("message");

					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				rc.requestResult(NewWordRequest.this);
			}
		});
	}

	@Override
	public boolean isRequestSuccessful()
	{
		// Both conditions are needed: a reply with data but total 0 gives false, and so does the
		// error branch, where total stays 0.
		if (result.equals("1") && total > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
