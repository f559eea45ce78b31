/*
 * Builds a paged search GET request from a keyword string, then turns the JSON reply into Voa
 * records in voasTemps and a total reported by the server. The constructor builds the query URL,
 * leaving out the extra fields parameter for app ids 221 and 215, and installs a listener that
 * parses the reply and then calls the callback. isRequestSuccessful reads the total set by that
 * listener, so it is meaningful only once requestResult has fired.
 */
package com.zaldenix.voa.protocol;

import android.util.Log;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索请求调用
 *
 */
public class SearchRequest extends BaseJsonObjectRequest {

    private static final String TAG = SearchRequest.class.getSimpleName();

    private static String format = "json";

    private static int pageNum = 10;

    //请求url添加参数：fields=all
    private static String fields = "all";

    /**
     * Filled by the response listener with only the records that parsed completely, so its size
     * can be smaller than total.
     */
    public List<Voa> voasTemps = new ArrayList<Voa>();

    /**
     * Count reported by the server; set to -1 when the reply lacks total or data, which makes
     * isRequestSuccessful return false.
     */
    public int total = 0;

    public SearchRequest(String key, int parentid, int pages, RequestCallBack rc) {
        // App ids 221 and 215 get the same query without fields=all; for example key "news",
        // parentid 3 and pages 2 give "news" followed by
        // &parentID=3&format=json&pages=2&pageNum=10.
        super(Constant.getAppid().equals("221")||Constant.getAppid().equals("215") ? Constant.getSearchurl() +
                        makeKey(key) + "&parentID=" + parentid + "&format=" + format + "&pages=" + pages + "&pageNum=" + pageNum :
                        Constant.getSearchurl() +
                                makeKey(key) + "&parentID=" + parentid + "&format=" + format + "&pages=" + pages + "&pageNum=" + pageNum
                                + "&fields=" + fields);
        Log.e(TAG, Constant.getSearchurl() +
                makeKey(key) + "&parentID=" + parentid + "&format=" + format + "&pages=" + pages + "&pageNum=" + pageNum
                + "&fields=" + fields);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObjectRoot) {
                try {
                    // A missing total or data member throws JSONException, which is handled below
                    // by setting total to -1.
                    total = Integer.parseInt(jsonObjectRoot.getString("total"));
                    JSONArray JsonArrayData = jsonObjectRoot.getJSONArray("data");

                    if (JsonArrayData != null) {
                        for (int i = 0; i < JsonArrayData.length(); i++) {
                            JSONObject jsonObjectData = JsonArrayData.getJSONObject(i);
                            Voa voa = new Voa();
                            // Per-record guard: an exception from a missing or mistyped field
                            // drops only this record, and the loop goes on with the next one.
                            try {

                                voa.titleFind = String.valueOf(jsonObjectData.getInt("titleFind"));
                                voa.textFind = String.valueOf(jsonObjectData.getInt("textFind"));

                                // Apps 221 and 215 identify records by BbcId and the others by
                                // VoaId; both end up in voaid.
                                if (!Constant.getAppid().equals("221") && !Constant.getAppid().equals("215")) {
                                    voa.voaid = Integer.parseInt(jsonObjectData.getString("VoaId"));
                                } else {
                                    voa.voaid = Integer.parseInt(jsonObjectData.getString("BbcId"));
                                }

                                voa.title = jsonObjectData.getString("Title");
                                voa.desccn = jsonObjectData.getString("DescCn");
                                voa.category = jsonObjectData.getInt("Category");
                                voa.sound = jsonObjectData.getString("Sound");
                                voa.url = jsonObjectData.getString("Url");
                                voa.pic = jsonObjectData.getString("Pic");
                                voa.creattime = jsonObjectData.getString("CreatTime");
                                voa.readcount = jsonObjectData.getInt("ReadCount");
                                voa.title_cn = jsonObjectData.getString("Title_cn");

                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            voasTemps.add(voa);
                        }
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    total = -1;
                }
                // Reached after a normal parse and after a JSONException alike, so callers must
                // check isRequestSuccessful.
                rc.requestResult(SearchRequest.this);
            }
        });
    }

    /**
     * Searches with parentID 0.
     */
    public SearchRequest(String key, int pages, RequestCallBack rc) {
        this(key, 0, pages, rc);
    }

    /**
     * Encodes each space-separated word on its own and joins the words with %20: "hello world"
     * becomes "hello%20world", and "a  b" gives "a%20%20b" because the empty piece between two
     * spaces is kept; trailing spaces vanish because split drops trailing empty strings.
     */
    private static String makeKey(String key) {
        String[] para = key.split(" ");
        String s = "";
        for (int i = 0; i < para.length; i++) {
            s = s + (i > 0 ? "%20" : "") + URLEncoder.encode(para[i]);
        }
        return s;
    }

    @Override
    public boolean isRequestSuccessful() {
        return total >= 0;
    }
}
