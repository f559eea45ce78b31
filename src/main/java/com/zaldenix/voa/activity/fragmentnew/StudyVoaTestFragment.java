/*
 * Runs a short quiz for the Voa item that arrives in a sticky PlayItemEvent. It asks
 * VoaTestManager to load that item's exams and shows either a no-test view or a start view. When
 * the start button's fade-out animation ends, it records the start time, initialises the test
 * records and draws the first question. A single click listener moves between questions, stores
 * each answer with a timestamp in VoaTestManager at curPosition, and on submit shows a results
 * screen and triggers the upload. Exams and answers live in the VoaTestManager singleton; the
 * fragment keeps only the question index and the timing.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.pageindicator.PageIndicator;
import com.zaldenix.voa.adapter.AnswerAdapter;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.UploadTestRecordSuccessEvent;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaTestManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyVoaTestFragment extends Fragment {
    private static final String TAG = StudyVoaTestFragment.class.getSimpleName();
    /**
     * Passed to loadVoaExams as the limit argument for how many exams to load for one Voa.
     */
    private final int EXAMS_LIMIT = 3;
    /**
     * Shared formatter that turns epoch milliseconds into the "yyyy-MM-dd HH:mm:ss" strings sent
     * to VoaTestManager as start, answer and finish timestamps.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private View root;

    private Voa mCurrentVoa;

    private View notest_view;
    private View beginTestView;
    private Button beginTestButton;
    private Animation disappearAnime;

    private View testingView;
    private PageIndicator pageIndicator;

    private TextView testTypeTextView;
    private Button formerQuestion;
    private Button nextQuestion;
    private Button answer_submit;

    private TextView questionTextView;
    private View options_view;
    private View answer_a;
    private View answer_b;
    private View answer_c;
    private View answer_d;
    private TextView answer_a_icon;
    private TextView answer_b_icon;
    private TextView answer_c_icon;
    private TextView answer_d_icon;
    private TextView answer_a_text;
    private TextView answer_b_text;
    private TextView answer_c_text;
    private TextView answer_d_text;
    private View fillin_view;
    private EditText fillin_answer;

    private View test_result;
    private TextView question_number;
    private TextView rightRate;
    private TextView spendTime;
    private GridView answer_right_gv;
    private GridView answer_my_gv;

    /**
     * startTime is set when the start animation ends and endTime on submit; their difference
     * becomes costTime, which the results screen displays.
     */
    private long startTime;
    private long endTime;
    private long costTime = 0;
    /**
     * Index of the question on screen, used for every VoaTestManager lookup. It stays -1 until
     * loading finds exams, then becomes 0.
     */
    private int curPosition = -1;

    private AnswerAdapter rightAnswerAdapter;
    private AnswerAdapter myAnswerAdapter;

    public static StudyVoaTestFragment newInstance() {
        return new StudyVoaTestFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once here, but its listener is only attached when a PlayItemEvent arrives, so the
        // start button begins a test only after a Voa has been received.
        disappearAnime = AnimationUtils.loadAnimation(getActivity(), R.anim.disappear);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up here so that onViewCreated and the event handlers can use the
        // fields; all of them come from the layout inflated for this view.
        root = inflater.inflate(R.layout.test, container, false);
        notest_view = root.findViewById(R.id.notest_view);
        beginTestView = root.findViewById(R.id.begintest_view);
        beginTestButton = (Button) root.findViewById(R.id.begintest_button);
        testingView = root.findViewById(R.id.testing_view);
        pageIndicator = (PageIndicator) root.findViewById(R.id.pageIndicator);
        testTypeTextView = (TextView) root.findViewById(R.id.test_type);
        formerQuestion = (Button) root.findViewById(R.id.former_question);
        nextQuestion = (Button) root.findViewById(R.id.next_question);
        answer_submit = (Button) root.findViewById(R.id.answer_submit);
        questionTextView = (TextView) root.findViewById(R.id.question_body);
        options_view = root.findViewById(R.id.question_options);
        answer_a = root.findViewById(R.id.answer_a);
        answer_b = root.findViewById(R.id.answer_b);
        answer_c = root.findViewById(R.id.answer_c);
        answer_d = root.findViewById(R.id.answer_d);
        answer_a_icon = (TextView) root.findViewById(R.id.answer_a_icon);
        answer_b_icon = (TextView) root.findViewById(R.id.answer_b_icon);
        answer_c_icon = (TextView) root.findViewById(R.id.answer_c_icon);
        answer_d_icon = (TextView) root.findViewById(R.id.answer_d_icon);
        answer_a_text = (TextView) root.findViewById(R.id.answer_a_text);
        answer_b_text = (TextView) root.findViewById(R.id.answer_b_text);
        answer_c_text = (TextView) root.findViewById(R.id.answer_c_text);
        answer_d_text = (TextView) root.findViewById(R.id.answer_d_text);
        fillin_view = root.findViewById(R.id.fillin_single_question);
        fillin_answer = (EditText) root.findViewById(R.id.fillin_answer);
        test_result = root.findViewById(R.id.test_result_view);
        question_number = (TextView) root.findViewById(R.id.question_number);
        rightRate = (TextView) root.findViewById(R.id.right_rate_value);
        spendTime = (TextView) root.findViewById(R.id.test_spendtime_value);
        answer_right_gv = (GridView) root.findViewById(R.id.answer_right_gv);
        answer_my_gv = (GridView) root.findViewById(R.id.answer_my_gv);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView ties delivery to the view's
        // lifetime. Because the PlayItemEvent subscriber is sticky, the last posted event is
        // delivered as soon as the fragment registers.
        EventBus.getDefault().register(this);

        // All eight clickable views share one listener, which branches on the view id.
        beginTestButton.setOnClickListener(ocl);
        formerQuestion.setOnClickListener(ocl);
        nextQuestion.setOnClickListener(ocl);
        answer_submit.setOnClickListener(ocl);
        answer_a.setOnClickListener(ocl);
        answer_b.setOnClickListener(ocl);
        answer_c.setOnClickListener(ocl);
        answer_d.setOnClickListener(ocl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause so that analytics time this page under TAG.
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
        // Clearing the Voa lets the sticky PlayItemEvent pass the null guard again when the view
        // is recreated, so the exams are reloaded.
        mCurrentVoa = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayItemEvent<Voa> event) {
        // Later PlayItemEvents are ignored while a Voa is set, so a test that is already shown is
        // not reloaded or restarted.
        if (mCurrentVoa == null) {
            mCurrentVoa = event.item;

            disappearAnime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The order matters here. The start view is hidden, the start time is taken
                    // and formatted, the test records are initialised with the user id, start
                    // timestamp and voaid, and only then is the exam at curPosition drawn and the
                    // testing view shown.
                    beginTestView.setVisibility(View.GONE);
                    int uid = AccountManager.getInstance().userId;
                    startTime = System.currentTimeMillis();
                    String st = sdf.format(startTime);
                    VoaTestManager.getInstance().initTestRecords(uid, st, mCurrentVoa.voaid);
                    refreshExam();
                    testingView.setVisibility(View.VISIBLE);
                }
            });

            // Loading completes through the callback, so the start view becomes visible only once
            // onFinish has run.
            initData(mCurrentVoa.voaid);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadTestRecordSuccessEvent event) {
        // A toast appears only for a positive credit. A zero or negative credit from the upload
        // shows nothing.
        if (event.credit > 0) {
            CustomToast.showToast(getActivity(), "您获得了" + event.credit + "积分", 1000);
        }
    }


    /**
     * Requests this Voa's exams, and when they arrive chooses between the start view and the
     * no-test view.
     */
    private void initData(int voaid) {
        VoaTestManager.LoadDataCallback ldcb = new VoaTestManager.LoadDataCallback() {
            @Override
            public void onFinish() {
                Log.e(TAG, "ldcb onFinish running");
                if (VoaTestManager.getInstance().hasVoaExams()) {
                    // Resetting to 0 makes refreshExam start at the first exam. When there are no
                    // exams, the start view stays hidden, so refreshExam is never reached with the
                    // index left at -1.
                    curPosition = 0;
                    // The indicator gets one mark per loaded exam, and refreshExam highlights the
                    // mark at curPosition.
                    pageIndicator.setIndicator(VoaTestManager.getInstance().getVoaExamsAmount());
                    notest_view.setVisibility(View.GONE);
                    beginTestView.setVisibility(View.VISIBLE);
                } else {
                    notest_view.setVisibility(View.VISIBLE);
                    beginTestView.setVisibility(View.GONE);
                }
            }
        };

        VoaTestManager.getInstance().loadVoaExams(voaid, EXAMS_LIMIT, ldcb);
    }

    /**
     * Redraws the screen for the exam at curPosition. Single-choice and fill-choice exams share
     * the four-option layout, and fill-in exams use the text box. A previously given answer is not
     * shown here; callers run fillUserOldAnswer afterwards for that.
     */
    private void refreshExam() {
        VoaExam curExam = VoaTestManager.getInstance().getVoaExam(curPosition);
        pageIndicator.setCurrIndicator(curPosition);

        questionTextView.setText(curExam.question);
        if (VoaTestManager.getInstance().isSingleChoiceExam(curPosition) ||
                VoaTestManager.getInstance().isFillChoiceExam(curPosition)) {
            testTypeTextView.setText("选择题");
            options_view.setVisibility(View.VISIBLE);
            fillin_view.setVisibility(View.GONE);
            // Clears the highlight left over from the previous question before the new options are
            // shown.
            resetOptionsColor();
            answer_a_text.setText(curExam.answer1);
            answer_b_text.setText(curExam.answer2);
            answer_c_text.setText(curExam.answer3);
            answer_d_text.setText(curExam.answer4);
        } else if (VoaTestManager.getInstance().isFillinExam(curPosition)) {
            testTypeTextView.setText("填空题");
            options_view.setVisibility(View.GONE);
            fillin_view.setVisibility(View.VISIBLE);
            fillin_answer.setText("");
        }

        // The button backgrounds only signal whether another question exists. The click handler
        // checks hasFormerExam and hasNextExam again itself.
        if (VoaTestManager.getInstance().hasFormerExam(curPosition)) {
            formerQuestion.setBackgroundResource(R.drawable.former_question);
        } else {
            formerQuestion.setBackgroundResource(R.drawable.former_question_none);
        }

        if (VoaTestManager.getInstance().hasNextExam(curPosition)) {
            nextQuestion.setBackgroundResource(R.drawable.next_question);
        } else {
            nextQuestion.setBackgroundResource(R.drawable.next_question_none);
            // The submit button is shown once the last exam is reached. Nothing in this code hides
            // it again, so it stays visible after moving back.
            answer_submit.setVisibility(View.VISIBLE);
        }
    }

    // Restores the answer already given for the current exam; choice answers are re-selected via a click.
    private void fillUserOldAnswer() {
        // A choice answer is restored by simulating a click, which also stores the letter again
        // and overwrites that exam's test time with the current time. For example, a stored " b "
        // trims and uppercases to "B" and clicks answer_b. Any other value leaves all options
        // unselected.
        if (VoaTestManager.getInstance().hasUserAnswer(curPosition)) {
            if (VoaTestManager.getInstance().isSingleChoiceExam(curPosition) ||
                    VoaTestManager.getInstance().isFillChoiceExam(curPosition)) {
                String ua = VoaTestManager.getInstance().getUserAnswer(curPosition);
                ua = ua.trim().toUpperCase();
                if (ua.equals("A")) {
                    answer_a.performClick();
                } else if (ua.equals("B")) {
                    answer_b.performClick();
                } else if (ua.equals("C")) {
                    answer_c.performClick();
                } else if (ua.equals("D")) {
                    answer_d.performClick();
                }
            } else if (VoaTestManager.getInstance().isFillinExam(curPosition)) {
                // Fill-in answers are restored as plain text. They are stored again only when the
                // user leaves the question or submits.
                fillin_answer.setText(VoaTestManager.getInstance().getUserAnswer(curPosition));
            }
        }
    }

    private String getNow() {
        return sdf.format(System.currentTimeMillis());
    }

    /**
     * Fills the results screen from VoaTestManager. With three exams the count reads ": 3题", and
     * the rate is whatever getRightRate returns, followed by "%".
     */
    private void showTestResult() {
        StringBuilder sbNumber = new StringBuilder();
        StringBuilder sbRate = new StringBuilder();
        sbNumber.append(": ").append(VoaTestManager.getInstance().getVoaExamsAmount()).append("题");
        sbRate.append(": ").append(VoaTestManager.getInstance().getRightRate()).append("%");
        question_number.setText(sbNumber.toString());
        rightRate.setText(sbRate.toString());
        spendTime.setText(transferTime(costTime));

        // The correct-answer grid gets no result list, while the user's grid also gets the
        // per-answer results so the adapter can mark each answer.
        rightAnswerAdapter = new AnswerAdapter(
                getActivity(),
                VoaTestManager.getInstance().getRightAnswerList(),
                null, AnswerAdapter.RIGHT_ANSWER);
        myAnswerAdapter = new AnswerAdapter(
                getActivity(),
                VoaTestManager.getInstance().getUserAnswerList(),
                VoaTestManager.getInstance().getAnswerResultList(), AnswerAdapter.MY_ANSWER);
        answer_right_gv.setAdapter(rightAnswerAdapter);
        answer_my_gv.setAdapter(myAnswerAdapter);

        // Swapping views ends the test on screen. Nothing in this fragment switches back to the
        // testing view.
        testingView.setVisibility(View.GONE);
        test_result.setVisibility(View.VISIBLE);
    }

    /**
     * Converts milliseconds to whole seconds, dropping the remainder. Hours and minutes are left
     * out when they are zero, but seconds always appear. For example, 3,725,000 ms gives 3725 s,
     * which is 1 hour, 2 minutes and 5 seconds, so "1时2分5秒". 59,999 ms gives "59秒", and 3,605,000
     * ms gives "1时5秒".
     */
    private String transferTime(long time) {
        StringBuilder sb = new StringBuilder();
        String hunit = "时";
        String munit = "分";
        String sunit = "秒";
        int tins = (int) (time / 1000);

        int hour = tins / 3600;
        int minute = (tins % 3600) / 60;
        int second = (tins % 3600) % 60;

        if (hour != 0)
            sb.append(hour).append(hunit);
        if (minute != 0)
            sb.append(minute).append(munit);
        sb.append(second).append(sunit);

        return sb.toString();
    }

    private final void resetOptionsColor() {
        // Every option ball goes back to the normal background with opaque gray ARGB text. The
        // click handler then highlights one option in white.
        answer_a_icon.setBackgroundResource(R.drawable.answer_item_ball_normal);
        answer_a_icon.setTextColor(0xFF6D6D6D);
        answer_b_icon.setBackgroundResource(R.drawable.answer_item_ball_normal);
        answer_b_icon.setTextColor(0xFF6D6D6D);
        answer_c_icon.setBackgroundResource(R.drawable.answer_item_ball_normal);
        answer_c_icon.setTextColor(0xFF6D6D6D);
        answer_d_icon.setBackgroundResource(R.drawable.answer_item_ball_normal);
        answer_d_icon.setTextColor(0xFF6D6D6D);
    }

    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The timestamp is taken once per click, so the time recorded for the question being
            // left and the start time of the next question are the same.
            String now = getNow();

            if (id == R.id.begintest_button) {
                beginTestView.startAnimation(disappearAnime);
            } else if (id == R.id.former_question) {
                // A typed fill-in answer is stored only at this point, because the text box keeps
                // no value of its own across questions. Choice answers were already stored when
                // clicked.
                if (VoaTestManager.getInstance().hasFormerExam(curPosition)) {
                    if (VoaTestManager.getInstance().isFillinExam(curPosition)) {
                        String ua = fillin_answer.getText().toString();
                        VoaTestManager.getInstance().setUserAnswer(ua, curPosition);
                        VoaTestManager.getInstance().setTestTime(now, curPosition);
                    }
                    // After the index moves, the screen is redrawn and the old answer restored
                    // before the new position's start time is set. Restoring a choice answer by
                    // click also stamps a test time for that question.
                    --curPosition;
                    refreshExam();
                    fillUserOldAnswer();
                    VoaTestManager.getInstance().setStartTime(now, curPosition);
                } else {
                    // Shown when the user is already on the first question; the index does not
                    // change.
                    CustomToast.showToast(getActivity(), "已是第一题", 1000);
                }
            } else if (id == R.id.next_question) {
                // Works like the previous-question branch but moves forward, and shows a toast
                // instead when this is already the last exam.
                if (VoaTestManager.getInstance().hasNextExam(curPosition)) {
                    if (VoaTestManager.getInstance().isFillinExam(curPosition)) {
                        String ua = fillin_answer.getText().toString();
                        VoaTestManager.getInstance().setUserAnswer(ua, curPosition);
                        VoaTestManager.getInstance().setTestTime(now, curPosition);
                    }
                    ++curPosition;
                    refreshExam();
                    fillUserOldAnswer();
                    VoaTestManager.getInstance().setStartTime(now, curPosition);
                } else {
                    CustomToast.showToast(getActivity(), "已是最后一题", 1000);
                }
            } else if (id == R.id.answer_a) {
                // Each option branch clears all four highlights, marks its own option, and stores
                // its letter with the click time, so the last click made is the answer that
                // counts.
                resetOptionsColor();
                answer_a_icon.setBackgroundResource(R.drawable.answer_item_ball_selected);
                answer_a_icon.setTextColor(0xFFFFFFFF);
                VoaTestManager.getInstance().setUserAnswer("A", curPosition);
                VoaTestManager.getInstance().setTestTime(now, curPosition);
            } else if (id == R.id.answer_b) {
                resetOptionsColor();
                answer_b_icon.setBackgroundResource(R.drawable.answer_item_ball_selected);
                answer_b_icon.setTextColor(0xFFFFFFFF);
                VoaTestManager.getInstance().setUserAnswer("B", curPosition);
                VoaTestManager.getInstance().setTestTime(now, curPosition);
            } else if (id == R.id.answer_c) {
                resetOptionsColor();
                answer_c_icon.setBackgroundResource(R.drawable.answer_item_ball_selected);
                answer_c_icon.setTextColor(0xFFFFFFFF);
                VoaTestManager.getInstance().setUserAnswer("C", curPosition);
                VoaTestManager.getInstance().setTestTime(now, curPosition);
            } else if (id == R.id.answer_d) {
                resetOptionsColor();
                answer_d_icon.setBackgroundResource(R.drawable.answer_item_ball_selected);
                answer_d_icon.setTextColor(0xFFFFFFFF);
                VoaTestManager.getInstance().setUserAnswer("D", curPosition);
                VoaTestManager.getInstance().setTestTime(now, curPosition);
            } else if (id == R.id.answer_submit) {
                // Only a fill-in answer needs saving on submit; a choice answer on the last
                // question was saved when it was clicked.
                if (VoaTestManager.getInstance().isFillinExam(curPosition)) {
                    String ua = fillin_answer.getText().toString();
                    VoaTestManager.getInstance().setUserAnswer(ua, curPosition);
                    VoaTestManager.getInstance().setTestTime(now, curPosition);
                }
                endTime = System.currentTimeMillis();
                // The elapsed time is wall-clock time since the start animation ended, including
                // time spent going back and forth between questions.
                costTime = endTime - startTime;
                // finishTest gets the end timestamp before showTestResult reads the rate and
                // answer lists from the manager. The upload is started last, and any credit it
                // earns is reported through the UploadTestRecordSuccessEvent handler.
                VoaTestManager.getInstance().finishTest(sdf.format(endTime));
                showTestResult();
                VoaTestManager.getInstance().upload();
            }
        }
    };

}
