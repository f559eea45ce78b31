/*
 * Builds a POST that carries the user id, article id and comment text in its query string, with
 * the text URL-encoded twice.
 */
package com.zaldenix.discoverlib.protocol;

import com.zaldenix.discoverlib.network.BaseJsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发送评论的请求类
 */

public class SendCommentRequest extends BaseJsonRequest {

    private final static String url = "http://apps.newsportal.example/appApi/UnicomApi?protocol=60002";
    private final static String TAG = SendCommentRequest.class.getSimpleName();

    public SendCommentRequest(String userid, final int articleId, String content) {
        // encodeContent is static so it can run inside the super argument list, before the
        // instance exists.
        super(Method.POST, url + "&platform=android&format=json&shuoshuotype=0&appName=cmsnews&star=0"
                + "&userid=" + userid + "&voaid=" + articleId + "&content=" + encodeContent(content));
    }

    // 内容经过两次 URL 编码，编码失败时使用原文
    private static String encodeContent(String content) {
        try {
            // Double encoding turns a space into "+" and then "%2B", and "é" into "%C3%A9" and
            // then "%25C3%25A9", so a single decode yields only the once-encoded form.
            content = URLEncoder.encode(URLEncoder.encode(content, "UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return content;
    }

    @Override
    public boolean isRequestSuccessful() {
        return true;
    }
}
