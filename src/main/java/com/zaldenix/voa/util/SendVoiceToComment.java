/*
 * Uploads a recorded sentence evaluation for the current user and shows a toast saying whether the
 * server accepted it. Both sendPrepare overloads store the context in a static field and pass the
 * voa id, sentence index, paragraph id, index id and score to send. send finds the recording by
 * sentence index and posts it with those values as query parameters. It then posts the outcome to
 * the UI thread.
 */
package com.zaldenix.voa.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.activity.sqlite.mode.VoaDetail;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.manager.AccountManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description:发送评测
 */

public class SendVoiceToComment {
    private static final String TAG = SendVoiceToComment.class.getSimpleName();
    /**
     * Shared by every call and overwritten by each sendPrepare. send casts it to Activity, so the
     * context passed in must be an Activity.
     */
    private static Context mContext;
    private static boolean isSending = false;

    public static String sendPrepare(int voaId, int senIndex, VoaDetail detail, Context context) {
        mContext = context;
        return send(voaId, senIndex, detail.paraid, detail.idindex, detail.getReadScore());
    }

    public static String sendPrepare(int voaId, int senIndex, ReadEvaluateItem detail, Context context) {
        mContext = context;
        return send(voaId, senIndex, detail.paraID, detail.indexID, detail.readScore);
    }

    private static String send(int voaid, int index, String paraid, String idindex, int score) {
        Map<String, String> textParams = new HashMap<String, String>();
        Map<String, File> fileparams = new HashMap<String, File>();
        File file = null;
        String reString = "";
        // For index 3, the path is Constant.getRecordAddr() + "3" + Constant.getRecordTag(), and
        // the upload part is named "file3".
        file = new File(Constant.getRecordAddr() + index + Constant.getRecordTag());
        fileparams.put("file" + index, file);
        // When no recording exists at that path, nothing is sent, no toast appears and the empty
        // string is returned.
        if (file != null && file.exists()) {
            try {
                String str;
                Log.e(TAG, "before post file");
                str = PostFileUtil
                        .post(
                                "http://voa.service.example/voa/UnicomApi?" +
                                        "protocol=60003" +
                                        "&platform=android" +
                                        "&shuoshuotype=2" +
                                        "&userid=" + AccountManager.getInstance().userId +
                                        "&voaid=" + voaid +
                                        "&paraId=" + paraid +
                                        "&idIndex=" + idindex +
                                        "&score=" + score +
                                        "&format=json",
                                textParams, fileparams
                        );
                // The raw response is kept before parsing. If it is not valid JSON, the caller
                // still receives it, but no toast is shown.
                reString = str;
                Log.e(TAG, str);
                JSONObject jsonObjectRoot = new JSONObject(str);
                String result = "" + jsonObjectRoot.getInt("ResultCode");
                isSending = false;
                final String resultText;
                // A ResultCode of 0 is reported as a failure, and any other code counts as
                // success.
                if (result.equals("0")) {
                    resultText = "发送失败";
                } else {
                    resultText = "发送成功";
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.showToast(mContext, resultText, 1000);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns the server's response text, or "" when the file is missing or the upload throws
        // IOException.
        return reString;
    }
}
