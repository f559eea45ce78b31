/*
 * Sends a batch of voa ids and counts to the read-count URL from Constant and parses the JSON
 * reply into ReadCount entries. The listener stores ResultCode. Only when that code equals
 * REQUEST_SUCCESS does it read total and, if total is nonzero, the data array. The callback may be
 * null, in which case the reply is parsed but nobody is told.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadCountUpdateRequest extends BaseJsonObjectRequest
{

	private static final String REQUEST_SUCCESS = "701";
	// 下载的阅读计数的数量与请求的数量不匹配
	private static final String REQUEST_DATA_NUMBER_NOT_MATCH = "703";

	/**
	 * Private, so callers learn the outcome only through isRequestSuccessful.
	 */
	private String result = "";
	public String message = "";
	public int total = 0;
	public ArrayList<ReadCount> readCounts = new ArrayList<ReadCount>();

	private static final String TAG = ReadCountUpdateRequest.class.getSimpleName();

	public ReadCountUpdateRequest(String voaIds, String counts, final RequestCallBack rc)
	{
		super(Constant.getUpdateReadUrl() + "&voaids=" + voaIds + "&counts=" + counts);
		setResListener(new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject jsonRootJsonObject)
			{
				try
				{
					result = jsonRootJsonObject.getString("ResultCode");
					if (result.equals(REQUEST_SUCCESS))
					{
						// total is taken from the server, not from the array, while the loop below
						// runs over the array's own length, so the two can differ.
						total = jsonRootJsonObject.getInt("total");
						// 当total=0时，数据库中暂无阅读计数数据
						if (total != 0)
						{
							JSONArray jArray = jsonRootJsonObject.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++)
							{
								JSONObject jObject = jArray.getJSONObject(i);
								ReadCount rCount = new ReadCount();
								// VoaId and ReadCount must be numeric; a missing key or a value
								// that can't be read as an int throws, and entries added before it
								// are kept.
								rCount.voaid = jObject.getInt("VoaId");
								rCount.readCount = jObject.getInt("ReadCount");
								readCounts.add(rCount);
							}
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (rc != null)
				{
					rc.requestResult(ReadCountUpdateRequest.this);
				}
			}
		});

	}

	public static class ReadCount
	{
		public int voaid;
		public int readCount;
	}

	@Override
	public boolean isRequestSuccessful()
	{
		// If ResultCode is missing, result stays "" and this returns false.
		return result.equals(REQUEST_SUCCESS);
	}

}
