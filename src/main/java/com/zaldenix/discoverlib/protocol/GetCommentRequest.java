/*
 * Posts a comment-page query for an article and decodes the paging metadata and comment list into
 * public fields, where -1 means a field was never filled. The listener reads ResultCode and
 * Message, reads the paging numbers only when hasComments holds, and reads the data array only
 * when isRequestSuccessful also finds the requested page within lastPage. The callback is invoked
 * from onResponse on success and from deliverError on network or parse failure.
 * parseNetworkResponse decodes the body as UTF-8 regardless of the response headers.
 */
package com.zaldenix.discoverlib.protocol;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.Comment;
import com.zaldenix.discoverlib.network.BaseJsonRequest;
import com.zaldenix.discoverlib.util.GsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文章评论的请求类
 */

public class GetCommentRequest extends BaseJsonRequest {

    private final static String url = "http://apps.newsportal.example/appApi/UnicomApi?protocol=60001";
    private final static String TAG = GetCommentRequest.class.getSimpleName();
    public String resultCode = "";
    public String message = "";
    public int pageNumber = -1;
    public int totalPage = -1;
    public int firstPage = -1;
    public int prevPage = -1;
    public int nextPage = -1;
    public int lastPage = -1;
    public int counts = -1;
    public int starCounts = -1;
    public List<Comment> comments = new ArrayList<>();
    private final RequestCallBack callBack;

    public GetCommentRequest(int articleId, int pageNumber, int pageCounts, final RequestCallBack rc) {
        // Every parameter goes into the query string even though the method is POST, with the
        // article id sent as voaid.
        super(Method.POST, url + "&platform=android&format=json" +
                "&appName=cmsnews&voaid=" + articleId + "&pageNumber=" + pageNumber + "&pageCounts=" + pageCounts);
        // Stored before the response so isRequestSuccessful can compare it with the server's
        // LastPage; for example, asking for page 3 when LastPage is 2 leaves comments empty.
        this.pageNumber = pageNumber;
        this.callBack = rc;
        setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonRoot) {
                try {
                    resultCode = jsonRoot.getString("ResultCode");
                    message = jsonRoot.getString("Message");
                    // If any paging key is missing, getInt throws, the fields after it keep -1 and
                    // comments stays empty.
                    if (hasComments()) {
                        totalPage = jsonRoot.getInt("TotalPage");
                        firstPage = jsonRoot.getInt("FirstPage");
                        prevPage = jsonRoot.getInt("PrevPage");
                        nextPage = jsonRoot.getInt("NextPage");
                        lastPage = jsonRoot.getInt("LastPage");
                        counts = jsonRoot.getInt("Counts");
                        starCounts = jsonRoot.getInt("starCounts");
                        if (isRequestSuccessful()) {
                            JSONArray array = jsonRoot.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                comments.add(GsonUtils.toObject(array.getString(i), Comment.class));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                rc.requestResult(GetCommentRequest.this);
            }
        });
    }

    /**
     * 网络或解析失败时也回调，此时 resultCode 为空
     */
    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Volley's base error delivery runs first, then the same callback used for success;
        // hasComments and hasNoComments both read false at this point.
        callBack.requestResult(this);
    }

    @Override
    public boolean isRequestSuccessful() {
        // lastPage stays -1 until paging data is read, so this is false for any page number of 0
        // or more before then.
        return hasComments() && pageNumber <= lastPage;
    }

    public boolean hasComments() {
        return resultCode.equals("511");
    }

    public boolean hasNoComments() {
        return resultCode.equals("510");
    }

    /**
     * Throws IndexOutOfBoundsException when comments is empty, so check the list size or
     * isRequestSuccessful first.
     */
    public Comment getFirstComment() {
        return comments.get(0);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> jsonObjectResponse;
        try {
            // A body that does not parse as a JSON object becomes a ParseError, which Volley
            // routes to deliverError instead of the listener.
            String utf8String = new String(response.data, "UTF-8");
            // The cache headers are parsed so Volley can store and reuse the entry according to
            // the response headers.
            jsonObjectResponse = Response.success(new JSONObject(utf8String), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            jsonObjectResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            jsonObjectResponse = Response.error(new ParseError(je));
        }
        return jsonObjectResponse;
    }
}
