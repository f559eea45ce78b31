/*
 * Fetches one page of article titles for a category and converts the JSON reply into Voa records
 * in voasTemps. A reply carrying total is taken as success; otherwise the server's result code and
 * message are stored, where 1 means success and 2 means the requested data is out of range. The
 * listener fills these fields before calling the callback, which also runs after a JSONException.
 */
package com.zaldenix.voa.protocol;

import com.android.volley.Response;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.network.BaseJsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标题请求对象
 *
 */
public class TitleNewRequest extends BaseJsonObjectRequest {
    private static final String TAG = TitleNewRequest.class.getSimpleName();
    private static final int pagenumber = 20;
    private static String format = "json";
    //请求url添加参数：type=android
    private static String type = "android";

    /**
     * Status code, 1 for success and 2 for data outside range per the checks below; stays 0 if the
     * reply carries neither total nor result.
     */
    public int result = 0;

    public String message = "";

    public int total;

    public List<Voa> voasTemps = new ArrayList<Voa>();

    /**
     * The error listener is handed to the base request, and maxid, page, pageNumber and category
     * are placed in the query as given.
     */
    public TitleNewRequest(String maxid, int page, int pageNumber, int category, Response.ErrorListener errorListener, final RequestCallBack rc) {
        super(Constant.getTitleurl() + "maxid=" + maxid + "&type=" + type + "&format=" + format + "&pages=" + page + "&pageNum=" + pageNumber + "&parentID=" + category, errorListener);
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // A reply with total is a data page that has no result field, so success is
                    // implied.
                    if (json.has("total")) {
                        result = 1;
                    } else {
                        result = Integer.parseInt(json.getString("result"));
                        message = json.getString("message");
                    }

                    // Only a result of 1 reads total and the list; any other code leaves voasTemps
                    // empty.
                    if (isRequestSuccessful()) {
                        total = Integer.parseInt(json.getString("total"));
                        JSONArray array = json.getJSONArray("data");

                        // A total of 0 skips the loop even if data holds entries.
                        if (total != 0) {
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    // A missing key in an item throws JSONException, which ends
                                    // the loop; records added before it stay in voasTemps.
                                    Voa voa = new Voa();
                                    if (Constant.getAppid().equals("215") || Constant.getAppid().equals("221")) {
                                        voa.voaid = Integer.parseInt(item.getString("BbcId"));
                                    } else {
                                        voa.voaid = Integer.parseInt(item.getString("VoaId"));
                                    }
                                    voa.title = item.getString("Title");
                                    voa.title_cn = item.getString("Title_cn");
                                    voa.desccn = item.getString("DescCn");
                                    voa.category = item.getInt("Category");
                                    voa.sound = item.getString("Sound");
                                    voa.url = item.getString("Url");
                                    voa.pic = item.getString("Pic");
                                    voa.creattime = item.getString("CreatTime");
                                    voa.readcount = item.getInt("ReadCount");
                                    voa.hotflg = item.getString("HotFlg");
                                    // New titles start out not marked as favourites.
                                    voa.favourite = false;

                                    voasTemps.add(voa);
                                }
                            }
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                rc.requestResult(TitleNewRequest.this);
            }
        });
    }

    /**
     * Uses the default page size of 20.
     */
    public TitleNewRequest(String maxid, int page, int category, Response.ErrorListener listener, RequestCallBack rc) {
        this(maxid, page, pagenumber, category, listener, rc);
    }

    @Override
    public boolean isRequestSuccessful() {
        return result == 1;
    }

    public boolean isRequestDataOutsideRange() {
        return result == 2;
    }
}
