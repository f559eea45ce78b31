/*
 * Tracks one study session at a time. initialize opens a StudyRecord with the start time, lesson
 * id, user id and URL-encoded app name. accomplish stamps the end time and flag, uploads the
 * record through the Volley queue if it passes isRecordLegal, and then clears it. Calling
 * accomplish without a prior initialize does nothing, and a second initialize discards the open
 * record. A successful upload posts UploadStudyRecordSuccessEvent with the credit the server
 * returned.
 */
package com.zaldenix.voa.manager;

import com.android.volley.Request;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.StudyRecord;
import com.zaldenix.voa.event.UploadStudyRecordSuccessEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.UploadStudyRecordRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class VoaStudyRecordManager {
    /**
     * Log customed tag
     */
    private static final String TAG = VoaStudyRecordManager.class.getSimpleName();

    private static VoaStudyRecordManager sInstance = new VoaStudyRecordManager();
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private StudyRecord mStudyRecord;

    public static VoaStudyRecordManager getInstance() {
        return sInstance;
    }

    private VoaStudyRecordManager() {

    }

    public void initialize(int voaid) {
        mStudyRecord = new StudyRecord();

        mStudyRecord.BeginTime = sdf.format(new Date());
        mStudyRecord.LessonId = voaid;
        // uid stays 0 when no user is logged in.
        int uid = 0;
        if (AccountManager.getInstance().checkUserLogin()) {
            uid = AccountManager.getInstance().userId;
        }
        mStudyRecord.uid = uid;
        // UTF-8 is a charset every Java platform must support, so the fallback to the raw name is
        // not expected to run.
        try {
            mStudyRecord.Lesson = URLEncoder.encode(Constant.getAppname(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            mStudyRecord.Lesson = Constant.getAppname();
        }
    }

    public void accomplish(int endflg) {
        if (mStudyRecord != null) {
            mStudyRecord.EndTime = sdf.format(new Date());
            mStudyRecord.EndFlg = endflg;
            if (mStudyRecord.isRecordLegal()) {
                upload(mStudyRecord);
            }
            // Cleared whether or not the record was uploaded, so each session is sent at most
            // once.
            mStudyRecord = null;
        }
    }

    /**
     * 上传
     */
    private void upload(StudyRecord studyRecord) {
        RequestCallBack rc = new RequestCallBack() {

            @Override
            public void requestResult(Request result) {
                UploadStudyRecordRequest req = (UploadStudyRecordRequest) result;
                if (req.isRequestSuccessful()) {
                    EventBus.getDefault().post(new UploadStudyRecordSuccessEvent(req.credit));
                }
            }
        };

        UploadStudyRecordRequest request = new UploadStudyRecordRequest(studyRecord, rc);
        CrashApplication.getInstance().getQueue().add(request);
    }

}
