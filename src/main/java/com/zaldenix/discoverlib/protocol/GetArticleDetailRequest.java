/*
 * Fetches one article's detail as JSON with a GET built from the article id, fills the public
 * fields, then passes itself back through the callback. The listener reads result and total first.
 * Only when isRequestSuccessful sees result "1" does it read the data array, decoding each element
 * string with GsonUtils into an ArticleDetail appended to details. The callback runs after parsing
 * whether or not it succeeded, so callers must check isRequestSuccessful before reading details.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.ArticleDetail;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文章详情的请求类
 */

public class GetArticleDetailRequest extends BaseJsonRequest {

    private final static String url = "http://cms.newsportal.example/cmsApi/getText.jsp?";
    private final static String TAG = GetArticleDetailRequest.class.getSimpleName();
    public String result = "";
    public String total = "";
    public List<ArticleDetail> details = new ArrayList<>();

    public GetArticleDetailRequest(int articleId, final RequestCallBack rc) {
        super(url + "format=json&NewsId=" + articleId);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonRoot) {
                try {
                    result = jsonRoot.getString("result");
                    total = jsonRoot.getString("total");
                    if (isRequestSuccessful()) {
                        JSONArray array = jsonRoot.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            details.add(GsonUtils.toObject(array.getString(i), ArticleDetail.class));
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException partway through the array leaves details holding the items
                    // decoded before it, and control still falls through to the callback.
                    e.printStackTrace();
                }
                rc.requestResult(GetArticleDetailRequest.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return result.equals("1");
    }

}
