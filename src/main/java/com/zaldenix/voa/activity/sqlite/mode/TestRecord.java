/*
 * Holds one listening-test answer and serializes a batch of them into a single URL-encoded JSON
 * payload under the key datalist for upload.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRecord {

	private static final String TAG = TestRecord.class.getSimpleName();

	public int uid = 0;

	// 测试时间
	public String TestTime;
	public String BeginTime;
	public int LessonId;
	public int TestNumber;
	public String UserAnswer = "";
	public String RightAnswer;
	public int AnswerResult;

	/**
	 * 释义：生成用于上传听力测试记录到后台的json数据<br>
	 * 
	 * @return Json格式数据的字符串
	 */
	public static String buildRequestParams(List<TestRecord> recordBatch) {
		// Stays empty if JSON building or encoding fails, so callers get "" rather than an
		// exception; an empty batch yields the encoded form of {"datalist":[]}.
		String jsondata = "";
		JSONObject jsonRoot = new JSONObject();
		JSONArray jarray = new JSONArray();
		try {
			// Each record becomes one object in the array, in list order; AnswerResult is written
			// under the key AnswerResut.
			for (TestRecord record : recordBatch) {
				JSONObject jobj = new JSONObject();
				jobj.put("TestTime", record.TestTime);
				jobj.put("BeginTime", record.BeginTime);
				jobj.put("LessonId", record.LessonId);
				jobj.put("TestNumber", record.TestNumber);
				jobj.put("UserAnswer", record.UserAnswer);
				jobj.put("RightAnswer", record.RightAnswer);
				jobj.put("AnswerResut", record.AnswerResult);

				jarray.put(jobj);
			}
			jsonRoot.put("datalist", jarray);

			// The whole JSON text is URL-encoded so it can be sent as a single form value.
			jsondata = URLEncoder.encode(jsonRoot.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return jsondata;
	}

}
