/*
 * Shows one three-choice question for the lesson currently being played, checks the user's tap and
 * uploads the result. A sticky PlayItemEvent supplies the lesson id, and initBBCTestData reads the
 * question from the local database or, when none is stored, requests it over the network and
 * caches it. Either path fills the views, starts a TestRecord and only then enables the answers. A
 * tap locks the answers, marks the chosen and the right option, completes the record and sends it.
 * A successful upload posts an event that this fragment turns into a credit toast.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.TestRecord;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.sqlite.op.VoaExamOp;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.UploadTestRecordSuccessEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.BBCExamRequest;
import com.zaldenix.voa.protocol.UploadTestRecordRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考试相关
 */
public class StudyBBCTestFragment extends Fragment {

    private static final String TAG = StudyBBCTestFragment.class.getSimpleName();

    @BindView(R.id.textView_answer_question_info)
    TextView question;

    @BindView(R.id.textView_answer_answer1_info)
    TextView answer0;

    @BindView(R.id.textView_answer_answer2_info)
    TextView answer1;

    @BindView(R.id.textView_answer_answer3_info)
    TextView answer2;

    @BindView(R.id.answer1_tick)
    ImageView tick0;

    @BindView(R.id.answer2_tick)
    ImageView tick1;

    @BindView(R.id.answer3_tick)
    ImageView tick2;

    /**
     * Local store of exam questions keyed by lesson id; created in onCreate and released in
     * onDestroy.
     */
    private VoaExamOp veop;

    /**
     * The attempt for the question on screen; replaced each time a question is shown and completed
     * by submitAnswer.
     */
    private TestRecord record;

    /**
     * Shared by all instances; formats BeginTime and TestTime as year-month-day
     * hour:minute:second.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static StudyBBCTestFragment newInstance() {
        StudyBBCTestFragment fragment = new StudyBBCTestFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        veop = new VoaExamOp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bbctest, null);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        answer0.setOnClickListener(ocl);
        answer1.setOnClickListener(ocl);
        answer2.setOnClickListener(ocl);
        // Answers stay unclickable until a question and its record are ready, so submitAnswer
        // never runs with record unset.
        changeClickable(false);
        // Registering here delivers any sticky PlayItemEvent at once, after the views above are
        // bound; it is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the view is gone, no further events reach the handlers that write to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        veop = null;
        record = null;
    }

    /**
     * 点击播放监听
     * @param event 事件
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayItemEvent<Voa> event) {
        // Because the subscription is sticky, a lesson chosen before this fragment registered
        // still loads its question.
        initBBCTestData(event.item.voaid);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadTestRecordSuccessEvent event) {
        CustomToast.showToast(getActivity(), "您获得了" + event.credit + "积分", 1000);
    }

    /**
     * 初始化考试数据
     * @param bbcid bbcid
     */
    private void initBBCTestData(int bbcid) {
        // Locks the answers while a new question loads, including while a network request is
        // pending.
        changeClickable(false);
        List<VoaExam> bbcExercise = veop.findDataByVoaId(bbcid);
        // A null or empty result falls through to the network; the answers then stay locked until
        // that request succeeds, and remain locked if it does not.
        if (bbcExercise == null || bbcExercise.size() == 0) {
            getBBCTestData(bbcid);
        } else {
            // Only the first stored question for the lesson is used.
            VoaExam exam = bbcExercise.get(0);
            setTestViewContent(exam);
            initTestRecord(exam.voaid, exam.answer);
            changeClickable(true);
        }
    }

    /**
     * 初始化考试记录的基本信息
     * @param bbcid 课程id
     * @param rightAnswer 正确答案
     */
    private void initTestRecord(int bbcid, String rightAnswer) {
        // A fresh record per question, so BeginTime marks when this question was shown.
        record = new TestRecord();
        record.uid = AccountManager.getInstance().userId;
        record.BeginTime = sdf.format(new Date());
        record.LessonId = bbcid;
        record.TestNumber = 1;
        record.RightAnswer = rightAnswer;
    }

    /**
     * 设置考试界面的内容
     * @param exam 考试
     */
    private void setTestViewContent(VoaExam exam) {
        question.setText(exam.question);
        answer0.setText(exam.answer1);
        answer1.setText(exam.answer2);
        answer2.setText(exam.answer3);
        // 清掉上一题的对错标记
        for (ImageView tick : new ImageView[]{tick0, tick1, tick2}) {
            tick.setVisibility(View.INVISIBLE);
        }
        // Restores the default text colour, undoing the red that submitAnswer puts on the right
        // option.
        for (TextView answer : new TextView[]{answer0, answer1, answer2}) {
            answer.setTextColor(getResources().getColor(R.color.words_text));
        }
    }

    /**
     * 获取BBC考试数据
     * @param bbcid bbcid
     */
    private void getBBCTestData(int bbcid) {
        BBCExamRequest request = new BBCExamRequest("" + bbcid, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                if (!isAdded()) return; // the page is gone
                BBCExamRequest res = (BBCExamRequest) result;
                if (res.isRequestSuccessful()) {
                    List<VoaExam> exams = new ArrayList<>();
                    exams.add(res.bbcExam);
                    setTestViewContent(res.bbcExam);
                    initTestRecord(res.bbcExam.voaid, res.bbcExam.answer);
                    changeClickable(true);
                    // The fetched question is cached after it is shown, so the next play of this
                    // lesson is served from the database.
                    veop.saveData(exams);
                }
            }
        });
        // Sent through the application's shared request queue; the callback above handles the
        // response.
        CrashApplication.getInstance().getQueue().add(request);
    }

    private void submitAnswer(String userAnswer, TextView answerText, ImageView tick) {
        changeClickable(false);

        // Lower-casing lets a stored answer such as "B" match the option letter "b", and the
        // lowered form is what gets saved in the record.
        String rightAnswer = record.RightAnswer.toLowerCase();
        TextView rightText = getRightText(rightAnswer);
        ImageView rightTick = getRightTick(rightAnswer);

        // Example: the user taps "b" while the right answer is "c"; the second tick shows the
        // wrong mark, and the third tick shows the right mark with red text.
        if (userAnswer.toLowerCase().equals(rightAnswer)) {
            tick.setImageDrawable(getResources().getDrawable(R.drawable.tickright));
            tick.setVisibility(View.VISIBLE);
            answerText.setTextColor(Color.RED);

        } else {
            tick.setImageDrawable(getResources().getDrawable(R.drawable.tickwrong));
            tick.setVisibility(View.VISIBLE);

            rightTick.setImageDrawable(getResources().getDrawable(R.drawable.tickright));
            rightTick.setVisibility(View.VISIBLE);
            rightText.setTextColor(Color.RED);
        }

        record.UserAnswer = userAnswer;
        record.RightAnswer = rightAnswer;
        // userAnswer always comes from the click listener as a lower-case letter, so this gives
        // the same outcome as the check above.
        record.AnswerResult = rightAnswer.equals(userAnswer) ? 1 : 0;
        record.TestTime = sdf.format(new Date());
        sendTestRecord(record);
    }

    private void changeClickable(boolean b) {
        answer0.setClickable(b);
        answer1.setClickable(b);
        answer2.setClickable(b);
    }

    private ImageView getRightTick(String rightAnswer) {
        ImageView rightTick;
        // Maps the answer letter to its option; any other value falls back to the first option,
        // which then receives the right-answer mark.
        switch (rightAnswer) {
            case "a":
                rightTick = this.tick0;
                break;
            case "b":
                rightTick = this.tick1;
                break;
            case "c":
                rightTick = this.tick2;
                break;
            default:
                rightTick = this.tick0;
                break;
        }
        return rightTick;
    }

    private TextView getRightText(String rightAnswer) {
        TextView rightText;
        switch (rightAnswer) {
            case "a":
                rightText = this.answer0;
                break;
            case "b":
                rightText = this.answer1;
                break;
            case "c":
                rightText = this.answer2;
                break;
            default:
                rightText = this.answer0;
                break;
        }
        return rightText;
    }

    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each answer view's id selects the option letter, text and tick passed to
            // submitAnswer.
            switch (v.getId()) {
                case R.id.textView_answer_answer1_info:
                    submitAnswer("a", answer0, tick0);
                    break;

                case R.id.textView_answer_answer2_info:
                    submitAnswer("b", answer1, tick1);
                    break;

                case R.id.textView_answer_answer3_info:
                    submitAnswer("c", answer2, tick2);
                    break;

                default:
                    break;
            }
        }
    };

    private void sendTestRecord(TestRecord record) {
        // The single record is wrapped in a list for the upload request.
        List<TestRecord> records = new ArrayList<>();
        records.add(record);
        RequestCallBack rc = new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                UploadTestRecordRequest res = (UploadTestRecordRequest) result;
                // The credit from a successful upload goes out as an event, which
                // onEvent(UploadTestRecordSuccessEvent) shows as a toast while this fragment is
                // registered.
                if (res.isRequestSuccessful()) {
                    UploadTestRecordSuccessEvent event = new UploadTestRecordSuccessEvent(res.credit);
                    EventBus.getDefault().post(event);
                }
            }
        };
        UploadTestRecordRequest request = new UploadTestRecordRequest(AccountManager.getInstance().userId, records, rc);
        CrashApplication.getInstance().getQueue().add(request);
    }

}
