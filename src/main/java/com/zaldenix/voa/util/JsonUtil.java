/*
 * Turns a list of test records into JSON and URL-encodes the text so it can be sent as a request
 * value.
 */
package com.zaldenix.voa.util;

import com.zaldenix.voa.activity.sqlite.mode.TestRecord;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static String buildJsonForTestRecord(List<TestRecord> tRecords) throws JSONException {
        JSONObject jsonRoot = new JSONObject();
        JSONArray jarray = new JSONArray();

        for (int i = 0; i < tRecords.size(); i++) {
            JSONObject jobj = new JSONObject();
            TestRecord tr = tRecords.get(i);
            jobj.put("uid", tr.uid);
            jobj.put("TestTime", tr.TestTime);
            jobj.put("BeginTime", tr.BeginTime);
            jobj.put("LessonId", tr.LessonId);
            jobj.put("TestNumber", tr.TestNumber);
            jobj.put("UserAnswer", tr.UserAnswer);
            jobj.put("RightAnswer", tr.RightAnswer);
            // The key is spelled AnswerResut while the value comes from AnswerResult, so whatever
            // reads this JSON must use the key exactly as written.
            jobj.put("AnswerResut", tr.AnswerResult);
            jarray.put(jobj);
        }
        // The result has the form {"datalist":[{...},...]}. An empty list gives an empty datalist
        // array.
        jsonRoot.put("datalist", jarray);
        String jsondata = "";
        try {
            // Braces, quotes and colons become percent escapes, so { becomes %7B. If encoding
            // throws, "" is returned.
            jsondata = URLEncoder.encode(jsonRoot.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return jsondata;
    }
}
