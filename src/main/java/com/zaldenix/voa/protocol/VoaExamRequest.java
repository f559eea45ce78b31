/*
 * Downloads the exercises and vocabulary for one article id and fills voaExams and voaWords from
 * the JSON reply. Exercises come from voaexam; words come from voawords, read with lowercase keys
 * and the request's id for most apps, or with capitalised keys and each item's BbcId for app ids
 * 215 and 221. A JSONException marks the request as not parsed, but entries added before it stay
 * in the lists. The callback, if given, also fires after a JSONException.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoaExamRequest extends BaseJsonObjectRequest {
	private static final String TAG = VoaExamRequest.class.getSimpleName();
	
	private static final String URL = "http://apps.service.example/zaldenix/textExamApi.jsp?";
	private static String format = "json";
	
	public List<VoaExam> voaExams = new ArrayList<VoaExam>();
	public List<VoaWord> voaWords = new ArrayList<VoaWord>();
	/**
	 * Starts true, so a reply with neither array still counts as success with empty lists.
	 */
	private boolean parsed = true;
	
	public VoaExamRequest(final String voaid, final RequestCallBack rc) {
		super(URL + "voaid=" + voaid + "&format=" + format);
		setResListener(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				try {
					
					if(json.has("voaexam"))
					{
						JSONArray array = json.getJSONArray("voaexam");
						
						if(array!=null)
						{
							for(int i=0;i<array.length();i++)
							{
								JSONObject jsonObjectData =array.getJSONObject(i);
								
								VoaExam voaExamTemp = new VoaExam();
								voaExamTemp.testType = jsonObjectData.getString("TestType");
								// IndexId arrives as a string and is converted; TestType, Question
								// and Answer are required, and a missing one ends parsing.
								voaExamTemp.indexId = Integer.parseInt(jsonObjectData.getString("IndexId"));
								voaExamTemp.question = jsonObjectData.getString("Question");
								
								// Options 1 to 4 are optional, so a question with two choices
								// leaves answer3 and answer4 at their defaults.
								if (jsonObjectData.has("Answer1")){
									voaExamTemp.answer1 = jsonObjectData.getString("Answer1");
								}
								
								if (jsonObjectData.has("Answer2")){
									voaExamTemp.answer2 = jsonObjectData.getString("Answer2");
								}
								
								if (jsonObjectData.has("Answer3")){
									voaExamTemp.answer3 = jsonObjectData.getString("Answer3");
								}
								
								if (jsonObjectData.has("Answer4")){
									voaExamTemp.answer4 = jsonObjectData.getString("Answer4");
								}
								
								voaExamTemp.answer = jsonObjectData.getString("Answer");
								
								voaExams.add(voaExamTemp);
							}
						}
					}
					
					// Apps 215 and 221 read their word list (capitalised keys) below instead.
					if (json.has("voawords") && !Constant.getAppid().equals("215") && !Constant.getAppid().equals("221")){
						JSONArray JsonArrayData = json.getJSONArray("voawords");
						if(JsonArrayData!=null)
						{
							for(int i=0;i<JsonArrayData.length();i++)
							{
								JSONObject jsonObjectData =JsonArrayData.getJSONObject(i);
								
								VoaWord voaWord = new VoaWord();
								// All words in this branch share the id passed to the constructor.
								voaWord.voaid = voaid;
								if (jsonObjectData.has("def")){
									voaWord.def = jsonObjectData.getString("def");
								}
								
								if (jsonObjectData.has("words")){
									voaWord.word = jsonObjectData.getString("words");
								}
								
								// A missing def, words or IndexId leaves the matching field unset
								// instead of failing.
								if (jsonObjectData.has("IndexId")){
									voaWord.indexId = jsonObjectData.getInt("IndexId");
								}
								
								
								voaWords.add(voaWord);
							}
						}
					}
					// Unlike the branch above there is no has check, so for these apps a reply
					// without voawords throws and sets parsed to false.
					if(Constant.getAppid().equals("215") || Constant.getAppid().equals("221")){	
						//返回属性是：BbcId, Def, IndexId, Words
						JSONArray JsonArrayData = json.getJSONArray("voawords");
						if(JsonArrayData!=null)
						{
							for(int i=0;i<JsonArrayData.length();i++)
							{
								JSONObject jsonObjectData =JsonArrayData.getJSONObject(i);
								
								VoaWord voaWord = new VoaWord();
								if (jsonObjectData.has("Def")){
									voaWord.def = jsonObjectData.getString("Def");
								}
								
								if (jsonObjectData.has("Words")){
									voaWord.word = jsonObjectData.getString("Words");
								}
								
								if (jsonObjectData.has("IndexId")){
									voaWord.indexId = jsonObjectData.getInt("IndexId");
								}
								
								// Each word takes its id from its own BbcId, not from the
								// constructor argument.
								voaWord.voaid = jsonObjectData.getString("BbcId");
														
								voaWords.add(voaWord);
						}
					}
					} 
				} catch (JSONException e1) {
					e1.printStackTrace();
					parsed = false;
				}
										
				if(rc!=null)rc.requestResult(VoaExamRequest.this);
			}
		});
	}

	@Override
	public boolean isRequestSuccessful() {
		// Reflects only whether JSON parsing finished; it does not check that any exams or words
		// were found.
		return parsed;
	}

}
