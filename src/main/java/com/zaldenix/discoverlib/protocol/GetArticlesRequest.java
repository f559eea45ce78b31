/*
 * Requests one page of an article list, fills articles from the response's data array, then
 * reports back through the callback whatever the outcome. Both constructors lead to the
 * four-argument one, and the three-argument form always asks for page 1. Success needs result "1"
 * and a positive total, so a reply with total "0" gives an empty list and a false success flag.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.Response;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.Article;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文章列表的请求类
 */

public class GetArticlesRequest extends BaseJsonRequest {

    private final static String url = "http://cms.newsportal.example/cmsApi/getNewsList.jsp?";
    private final static String TAG = GetArticlesRequest.class.getSimpleName();
    public String result = "";
    public String total = "0";
    public List<Article> articles = new ArrayList<>();

    public GetArticlesRequest(int pageCounts, int categoryId, final RequestCallBack rc) {
        this(pageCounts, categoryId, 1, rc);
    }

    public GetArticlesRequest(int pageCounts, int categoryId, int pageNum, final RequestCallBack rc) {
        // Category id 119 drops the categoryId parameter from the query, and any other id is
        // appended; for example pageCounts 10, page 2 and category 5 end in
        // "pageCounts=10&pageNum=2&categoryId=5".
        super(categoryId == 119 ?
                (url + "pageCounts=" + pageCounts + "&pageNum=" + pageNum) :
                (url + "pageCounts=" + pageCounts + "&pageNum=" + pageNum + "&categoryId=" + categoryId)
        );
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    result = response.getString("result");
                    total = response.getString("total");
                    if (isRequestSuccessful()) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            articles.add(GsonUtils.toObject(array.getString(i), Article.class));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rc.requestResult(GetArticlesRequest.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        // Integer.parseInt throws NumberFormatException if total is not a decimal integer; because
        // total starts as "0", this returns false if the response was never parsed.
        return result.equals("1") && Integer.parseInt(total) > 0;
    }
}
