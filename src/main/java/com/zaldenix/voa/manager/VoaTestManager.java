/*
 * Singleton holding the state of one lesson test: the exams shown and a parallel list of
 * TestRecords, one per exam at the same index. Exams come from the local database first, and from
 * the network only when none are stored; network exams are cleaned, saved and then re-read so the
 * random limit applies. Answers are graded case-insensitively as they are set, and finishTest
 * counts the right ones and the rate. Records are uploaded with a fallback to local storage, which
 * tryUploadTestRecords later resends and deletes on success.
 */
package com.zaldenix.voa.manager;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.sqlite.op.TestRecordOp;
import com.zaldenix.voa.activity.sqlite.op.VoaExamOp;
import com.zaldenix.voa.event.UploadTestRecordSuccessEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.RequestUpdateTestRecords;
import com.zaldenix.voa.protocol.UploadTestRecordRequest;
import com.zaldenix.voa.protocol.VoaExamRequest;
import com.zaldenix.voa.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class VoaTestManager {

    private static final String TAG = VoaTestManager.class.getSimpleName();

    private VoaExamOp veop;
    private TestRecordOp trop;
    private static VoaTestManager instance = new VoaTestManager();
    /**
     * Both lists are shared by all callers of the singleton; methods that read them without a null
     * check throw if they are still null.
     */
    private List<VoaExam> exams;
    private List<TestRecord> records;

    private int rightAnswerNumber;
    private int rightRate;

    /**
     * Private Constructor
     */
    private VoaTestManager() {
        veop = new VoaExamOp();
        trop = new TestRecordOp();
    }

    public static VoaTestManager getInstance() {
        return instance;
    }

    public void setExams(List<VoaExam> exams) {
        this.exams = exams;
    }

    public void setRecords(List<TestRecord> records) {
        this.records = records;
    }

    /**
     * When the database has exams, ldcb.onFinish runs synchronously before this returns; otherwise
     * it runs later, from the network callback.
     */
    public void loadVoaExams(int voaid, int limit, LoadDataCallback ldcb) {
        exams = veop.findRandomDataByVoaIdWithLimit(voaid, limit);
        Log.e(TAG, String.valueOf(exams == null));
        if (exams != null && exams.size() != 0) {
            ldcb.onFinish();
        } else {
            loadVoaExamsFromNet(voaid, limit, ldcb);
        }
    }

    private void loadVoaExamsFromNet(final int voaid, final int limit, final LoadDataCallback ldcb) {
        VoaExamRequest request = new VoaExamRequest(voaid + "", new RequestCallBack() {

            @Override
            public void requestResult(Request result) {
                VoaExamRequest rs = (VoaExamRequest) result;
                List<VoaExam> examlist = rs.voaExams;
                // ldcb.onFinish runs in both branches, so callers must check hasVoaExams rather
                // than assume exams arrived.
                if (examlist.size() > 0) {
                    cleanExamData(examlist, voaid);
                    veop.saveData(examlist);
                    // Re-reads rather than using examlist directly, so the result is a random pick
                    // cut to limit, the same as on the cached path.
                    exams = veop.findRandomDataByVoaIdWithLimit(voaid, limit);
                    Log.i(TAG, "有测试题数据");
                } else {
                    Log.i(TAG, "没有测试题数据");
                }
                ldcb.onFinish();
            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }

    public int getVoaExamsAmount() {
        return exams.size();
    }

    public VoaExam getVoaExam(int position) {
        // Out-of-range positions yield null instead of throwing, unlike the type checks below.
        return position >= 0 && position < exams.size() ? exams.get(position) : null;
    }

    /**
     * Type codes are compared as strings; any value other than "1", "2" or "3" makes all three
     * checks false.
     */
    public boolean isSingleChoiceExam(int position) {
        return exams.get(position).testType.equals("1");
    }

    public boolean isFillinExam(int position) {
        return exams.get(position).testType.equals("2");
    }

    public boolean isFillChoiceExam(int position) {
        return exams.get(position).testType.equals("3");
    }

    public boolean hasFormerExam(int position) {
        return position > 0;
    }

    public boolean hasNextExam(int position) {
        // With 5 exams, position 3 has a next exam and position 4 does not.
        return position < exams.size() - 1;
    }

    public boolean hasVoaExams() {
        return exams != null && exams.size() != 0;
    }

    /**
     * Must run after exams are loaded. It builds one record per exam in the same order and resets
     * the score counters, so it starts a fresh test.
     */
    public void initTestRecords(int uid, String stime, int voaid) {
        records = new ArrayList<TestRecord>();
        for (int i = 0; i < exams.size(); i++) {
            TestRecord record = new TestRecord();
            record.uid = uid;
            record.BeginTime = stime;
            record.LessonId = voaid;
            record.TestNumber = exams.get(i).indexId;
            record.RightAnswer = exams.get(i).answer;
            record.AnswerResult = 0;
            records.add(record);
        }
        rightAnswerNumber = 0;
        rightRate = 0;
    }

    public void setStartTime(String stime, int position) {
        records.get(position).BeginTime = stime;
    }

    public void setTestTime(String testtime, int position) {
        records.get(position).TestTime = testtime;
    }

    public void setUserAnswer(String answer, int position) {
        // Both sides are trimmed and lower-cased, so an answer of " Apple" matches a right answer
        // of "apple" and scores 1; the stored UserAnswer keeps the original text.
        boolean result = records.get(position).RightAnswer.trim().toLowerCase().equals(answer.trim().toLowerCase());
        records.get(position).UserAnswer = answer;
        records.get(position).AnswerResult = result ? 1 : 0;
    }

    /**
     * A null UserAnswer marks a question not yet answered.
     */
    public boolean hasUserAnswer(int position) {
        return records.get(position).UserAnswer != null;
    }

    public String getUserAnswer(int position) {
        return records.get(position).UserAnswer;
    }

    /**
     * The three list getters return values in exam order, so index i in each refers to the same
     * question.
     */
    public List<String> getUserAnswerList() {
        List<String> list = new ArrayList<String>();
        int length = records.size();
        for (int i = 0; i < length; i++) {
            list.add(records.get(i).UserAnswer);
        }
        return list;
    }

    public List<String> getRightAnswerList() {
        List<String> list = new ArrayList<String>();
        int length = records.size();
        for (int i = 0; i < length; i++) {
            list.add(records.get(i).RightAnswer);
        }
        return list;
    }

    public List<Integer> getAnswerResultList() {
        List<Integer> list = new ArrayList<Integer>();
        int length = records.size();
        for (int i = 0; i < length; i++) {
            list.add(records.get(i).AnswerResult);
        }
        return list;
    }

    public void finishTest(String etime) {
        calculateResult();
    }

    /**
     * Adds onto rightAnswerNumber without clearing it; only initTestRecords resets it, so this
     * should run once per test. With 3 right of 7 the rate is 42.857, cast down to 42. With no
     * records, 0/0 gives NaN, which casts to 0.
     */
    private void calculateResult() {
        int length = records.size();
        for (int i = 0; i < length; i++) {
            if (records.get(i).AnswerResult == 1) {
                rightAnswerNumber++;
            }
        }
        rightRate = (int) ((double) rightAnswerNumber / (double) (records.size()) * 100d);
    }

    public int getRightAnswerNumber() {
        return rightAnswerNumber;
    }

    public int getRightRate() {
        return rightRate;
    }

    public void tempSaveTestRecords() {
        trop.saveTestRecords(records);
    }

    /**
     * Sends the current records with the logged-in user id, or with 0 when no user is logged in.
     */
    public void upload() {
        int uid = 0;
        if (AccountManager.getInstance().checkUserLogin()) {
            uid = AccountManager.getInstance().userId;
        }

        // The records sent, kept apart from the field, which a new test may replace before the reply.
        final List<TestRecord> sent = records;
        RequestCallBack rc = new RequestCallBack() {

            @Override
            public void requestResult(Request result) {
                UploadTestRecordRequest req = (UploadTestRecordRequest) result;
                if (req.isRequestSuccessful()) {
                    EventBus.getDefault().post(new UploadTestRecordSuccessEvent(req.credit));
                } else {
                    // 上传失败的记录暂存在本地，下次启动时由 tryUploadTestRecords 补传
                    trop.saveTestRecords(sent);
                }
            }
        };

        // This override does not call the superclass deliverError.
        UploadTestRecordRequest request = new UploadTestRecordRequest(uid, records, rc) {
            @Override
            public void deliverError(VolleyError error) {
                // 网络错误同样暂存
                trop.saveTestRecords(sent);
            }
        };
        CrashApplication.getInstance().getQueue().add(request);
    }

    /**
     * Replaces the records field with everything stored locally, so it should not run while a test
     * is in progress.
     */
    public void tryUploadTestRecords() {
        records = trop.findAllTestRecords();
        // The records sent, kept apart from the field, which a new test may replace before the reply.
        final List<TestRecord> sent = records;
        // Nothing is sent when the local store is empty.
        if (records.size() != 0) {
            String jsonstr = "";
            try {
                jsonstr = JsonUtil.buildJsonForTestRecord(records);
            } catch (JSONException e) {
                Log.e(TAG, "Build json string for records failed!");
                e.printStackTrace();
            }

            RequestUpdateTestRecords request = new RequestUpdateTestRecords(jsonstr, new RequestCallBack() {

                @Override
                public void requestResult(Request result) {
                    RequestUpdateTestRecords response = (RequestUpdateTestRecords) result;
                    if (response.isRequestSuccessful()) {
                        // Deletion runs on a new thread, keeping the database work off the
                        // callback's thread; only the records that were sent are deleted.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                trop.deleteTestRecords(sent);
                            }
                        }).start();
                    }
                }

            });
            CrashApplication.getInstance().getQueue().add(request);
        }
    }

    /**
     * Rejects text that already contains an underscore, since blanks are written as underscores,
     * and rejects a key that is absent. Every occurrence is replaced: "tea or tea" with the key
     * "tea" becomes "____ or ____".
     */
    private String digPitInString(String source, String key) throws NoSubStringException, WithPitException {
        String msg = "";
        if (source.contains("_")) {
            msg = "The question string already have pits!!";
            throw new WithPitException(msg);
        }

        if (!source.contains(key)) {
            msg = "SubString " + key + " not found!!";
            throw new NoSubStringException(msg);
        }

        String blank = "____";
        return source.replace(key, blank);
    }

    /**
     * Stamps every exam with the lesson id and trims its question. For types 2 and 3 it also
     * blanks the answer text in the question, keeping the trimmed question unchanged if either
     * digPitInString check fails.
     */
    private void cleanExamData(List<VoaExam> list, int id) {

        Log.e(TAG, "examlist cleaning with length of " + list.size());

        /* 对原始题目数据做最初步的清洗 由测试题目的不同类型做分别处理 */
        int length = list.size();
        for (int i = 0; i < length; i++) {
            VoaExam exam = list.get(i);
            exam.voaid = id;

            if (exam.testType.equals("1")) {
                exam.question = exam.question.trim();
            } else if (exam.testType.equals("2")) {
                // For type 2 the answer itself is the text to blank.
                String key = exam.answer.trim();
                try {
                    exam.question = digPitInString(exam.question.trim(), key).trim();
                } catch (NoSubStringException | WithPitException e1) {
                    exam.question = exam.question.trim();
                }

            } else if (exam.testType.equals("3")) {
                String key = "";
                // For type 3 the answer is a letter from A to D, in either case, choosing which
                // option's text to blank.
                if (exam.answer.equals("A") || exam.answer.equals("a")) {
                    key = exam.answer1.trim();
                } else if (exam.answer.equals("B") || exam.answer.equals("b")) {
                    key = exam.answer2.trim();
                } else if (exam.answer.equals("C") || exam.answer.equals("c")) {
                    key = exam.answer3.trim();
                } else if (exam.answer.equals("D") || exam.answer.equals("d")) {
                    key = exam.answer4.trim();
                } else {
                    key = "|@_@|"; // 不会匹配的占位键，题目保持原样
                }
                try {
                    exam.question = digPitInString(exam.question.trim(), key).trim();
                } catch (NoSubStringException | WithPitException e1) {
                    exam.question = exam.question.trim();
                }
            }
        }
    }

    /**
     * Invoked once per loadVoaExams call, whether or not any exams were found.
     */
    public interface LoadDataCallback {
        void onFinish();
    }

    /**
     * Both exceptions are thrown only by digPitInString and caught in cleanExamData.
     */
    private class WithPitException extends Exception {
        public WithPitException(String msg) {
            super(msg);
        }
    }

    private class NoSubStringException extends Exception {
        public NoSubStringException(String msg) {
            super(msg);
        }
    }

}
