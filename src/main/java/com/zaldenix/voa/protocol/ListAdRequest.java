/*
 * Fetches the advertisements for the news list from a URL the caller supplies and turns each
 * element of the response's "data" array into a ListAd holder. The listener fills result and the
 * ads list before it invokes the callback, so both are read only after that call. A request counts
 * as successful only when the result code is 1 and at least one ad was parsed.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表中的广告。返回 {"result":"1","data":[{"id":"1","title":"..","text":"..","pic":"..","link":".."}]}
 */
public class ListAdRequest extends BaseJsonObjectRequest {
    public int result = 0;
    public List<ListAd> ads = new ArrayList<ListAd>();

    /**
     * Holds one ad. id and title must be present in the response, while text, pic and link default
     * to an empty string when absent.
     */
    public static class ListAd {
        public String id;
        public String title;
        public String text;
        public String pic;
        public String link;
    }

    public ListAdRequest(String url, Response.ErrorListener el, final RequestCallBack rc) {
        super(url, el);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    result = Integer.parseInt(json.getString("result"));
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        ListAd ad = new ListAd();
                        ad.id = item.getString("id");
                        ad.title = item.getString("title");
                        ad.text = item.optString("text");
                        ad.pic = item.optString("pic");
                        ad.link = item.optString("link");
                        ads.add(ad);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                rc.requestResult(ListAdRequest.this);
            }
        });
    }

    @Override
    public boolean isRequestSuccessful() {
        return result == 1 && ads.size() > 0;
    }
}
