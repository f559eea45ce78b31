/*
 * Drives the study screen's VOA test page and BBC question page through Robolectric, checking what
 * the pages show, what they store and which toasts they raise. takeVoaTest is the shared path for
 * the VOA page. It begins the test, answers each question the VoaTestManager singleton holds,
 * submits, and checks the result view. The tests then check the rate, the credit and the kept
 * upload records. openBBC and bbcRow serve the BBC page, whose single question has three answer
 * rows. The last test stops the shared Volley queue so that the question's answer lands after the
 * screen is destroyed.
 */
package com.zaldenix.voa.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.fragmentnew.StudyBBCTestFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyVoaTestFragment;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.mode.VoaExam;
import com.zaldenix.voa.activity.sqlite.op.TestRecordOp;
import com.zaldenix.voa.activity.sqlite.op.VoaExamOp;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.VoaTestManager;

import java.net.ServerSocket;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Issue 6 jobs 4-5: the VOA test page and the BBC question page. */
public class WordsExamTest extends WordsTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Begins the test on the article's page and answers every question (right or wrong), then submits. */
    private View takeVoaTest(int voaid, boolean right, Runnable beforeSubmit) {
        StudyVoaTestFragment page = openStudyPage(voaid, StudyVoaTestFragment.class);
        View root = page.getView();
        // The begin view appears only after the questions have loaded, at a time the test cannot
        // know, so it polls instead of clicking at once.
        waitFor("the test's questions", () -> root.findViewById(R.id.begintest_view).isShown());
        root.findViewById(R.id.begintest_button).performClick();
        // Advances the main looper's clock by a second, so delayed work started by the begin
        // button runs before the testing view is checked.
        idleFor(1000);
        assertTrue(root.findViewById(R.id.testing_view).isShown());
        VoaTestManager tm = VoaTestManager.getInstance();
        int[] rows = {R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
        // The loop relies on the manager's count and order: question i on screen must equal
        // getVoaExam(i), so the page and the manager have to step together.
        for (int i = 0; i < tm.getVoaExamsAmount(); i++) {
            VoaExam exam = tm.getVoaExam(i);
            assertEquals(exam.question, text(root, R.id.question_body));
            // Fill-in questions carry a blank of four underscores and take typed text; a wrong run
            // types the literal "wrong", which must not be any question's answer.
            if (tm.isFillinExam(i)) {
                assertTrue(exam.question.contains("____"));
                ((EditText) root.findViewById(R.id.fillin_answer)).setText(right ? exam.answer : "wrong");
            } else {
                // A choice answer is a letter: " b " trims and upper-cases to B, giving index 1
                // and answer_b. A wrong run takes the next row modulo 4, so B picks answer_c and D
                // wraps round to answer_a. The answer must start with a letter from A to D, or
                // rows is indexed out of range.
                int letter = exam.answer.trim().toUpperCase().charAt(0) - 'A';
                root.findViewById(rows[right ? letter : (letter + 1) % 4]).performClick();
            }
            // There is no next click after the last question, so submit is pressed with the last
            // question still on screen.
            if (i < tm.getVoaExamsAmount() - 1) {
                root.findViewById(R.id.next_question).performClick();
            }
        }
        // beforeSubmit runs after every answer is given but before the upload, so a test can
        // change the network setup for the submit alone.
        beforeSubmit.run();
        root.findViewById(R.id.answer_submit).performClick();
        assertTrue(root.findViewById(R.id.test_result_view).isShown());
        // Each article used here is expected to hold exactly three questions, and both grids show
        // one cell per question.
        assertEquals(": 3题", text(root, R.id.question_number));
        assertEquals(3, ((GridView) root.findViewById(R.id.answer_right_gv)).getAdapter().getCount());
        assertEquals(3, ((GridView) root.findViewById(R.id.answer_my_gv)).getAdapter().getCount());
        return root;
    }

    @Test
    public void voaTestAllRightUploadsAndCredits() {
        login("tester");
        View root = takeVoaTest(9003, true, () -> { });
        // With every answer right, the rate reads 100% and the logged-in user gets the toast
        // crediting 3 points.
        assertEquals(": 100%", text(root, R.id.right_rate_value));
        waitForToast("您获得了3积分");
        // A successful upload leaves no kept test record; the failed-upload test below expects
        // three when the upload fails.
        assertTrue(new TestRecordOp().findAllTestRecords().isEmpty());
    }

    @Test
    public void voaTestWrongAnswers() {
        // Run logged out, so only the page's marking is checked, not any credit.
        View root = takeVoaTest(9004, false, () -> { });
        assertEquals(": 0%", text(root, R.id.right_rate_value));
        GridView mine = (GridView) root.findViewById(R.id.answer_my_gv);
        // Builds a fresh cell for the first of the user's answers, with no recycled view, to read
        // the background the adapter picks for a wrong answer.
        View first = mine.getAdapter().getView(0, null, mine);
        assertEquals(R.drawable.result_wrong, shadowOf(first.findViewById(R.id.answer_background).getBackground()).getCreatedFromResId());
    }

    @Test
    public void articleWithNoQuestions() {
        // Article 9010 has no questions, so the no-test view shows in place of the begin view.
        StudyVoaTestFragment page = openStudyPage(9010, StudyVoaTestFragment.class);
        waitFor("the no-test view", () -> page.getView().findViewById(R.id.notest_view).isShown());
        assertFalse(page.getView().findViewById(R.id.begintest_view).isShown());
    }

    /** An upload that fails is kept in the database and sent again at a later start. */
    @Test
    public void failedUploadIsKeptAndRetried() throws Exception {
        login("tester");
        // Saved so that the real proxy port can be put back once the failing upload has been seen,
        // letting the later resend reach the server.
        String port = System.getProperty("http.proxyPort");
        takeVoaTest(9005, true, () -> {
            // Binding port 0 takes a free port, and try-with-resources closes the socket at once.
            // The proxy port then names a port with nothing listening, so the submit's uploads
            // fail.
            try (ServerSocket dead = new ServerSocket(0)) {
                System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        // All three answers are expected as kept rows, one per question.
        waitFor("the records kept", () -> new TestRecordOp().findAllTestRecords().size() == 3);
        System.setProperty("http.proxyPort", port);

        // Calling onCreate again replays the start-up work on the same Application and database,
        // where the kept rows are found.
        CrashApplication.getInstance().onCreate(); // the app's next start sends what was kept
        waitFor("the kept records sent and removed", () -> new TestRecordOp().findAllTestRecords().isEmpty());
    }

    /**
     * Maps 'a' to 'c' onto the three answer rows, with 'a' giving index 0; tick picks the row's
     * tick image instead of its text. Any other letter indexes out of range.
     */
    private View bbcRow(View root, char letter, boolean tick) {
        int[] texts = {R.id.textView_answer_answer1_info, R.id.textView_answer_answer2_info, R.id.textView_answer_answer3_info};
        int[] ticks = {R.id.answer1_tick, R.id.answer2_tick, R.id.answer3_tick};
        return root.findViewById((tick ? ticks : texts)[letter - 'a']);
    }

    private View openBBC(int voaid) {
        StudyBBCTestFragment page = openStudyPage(voaid, StudyBBCTestFragment.class);
        View root = page.getView();
        // The question text stays empty until the page has the question, so non-empty text marks
        // it as loaded.
        waitFor("the BBC question", () -> text(root, R.id.textView_answer_question_info).length() > 0);
        // The BBC page keeps exactly one question for the article in the local exam table.
        assertEquals(1, new VoaExamOp().findDataByVoaId(voaid).size());
        return root;
    }

    @Test
    public void bbcRightAnswerIsMarkedUploadedAndCredited() {
        login("tester");
        View root = openBBC(9005);
        // Answer b is right for article 9005: its tick shows the right mark, its text turns red,
        // and the logged-in user is credited 1 point.
        bbcRow(root, 'b', false).performClick();
        ImageView tick = (ImageView) bbcRow(root, 'b', true);
        assertTrue(tick.isShown());
        assertEquals(R.drawable.tickright, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(Color.RED, ((TextView) bbcRow(root, 'b', false)).getCurrentTextColor());
        waitForToast("您获得了1积分");
    }

    @Test
    public void bbcWrongAnswerShowsTheRightOne() {
        View root = openBBC(9006);
        // Answer c is right for article 9006. Clicking a marks a as wrong and reveals c's right
        // tick and red text, while the untouched b keeps its tick hidden.
        bbcRow(root, 'a', false).performClick();
        assertEquals(R.drawable.tickwrong, shadowOf(((ImageView) bbcRow(root, 'a', true)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tickright, shadowOf(((ImageView) bbcRow(root, 'c', true)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.RED, ((TextView) bbcRow(root, 'c', false)).getCurrentTextColor());
        assertFalse(bbcRow(root, 'b', true).isShown());
    }

    /** The question arrives after the user has left the study screen: nothing breaks. */
    @Test
    public void bbcQuestionArrivingAfterTheScreenIsGone() {
        RequestQueue queue = CrashApplication.getInstance().getQueue();
        queue.stop(); // the answers wait until the screen is gone
        EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(article(9007)));
        ActivityController<StudyNewActivity> screen = Robolectric.buildActivity(StudyNewActivity.class).setup();
        idle();
        ((ViewPager) screen.get().findViewById(R.id.study_viewpager)).setCurrentItem(7, false); // asks for the question
        screen.pause().stop().destroy();
        // Restarting the queue delivers the held responses, which now reach the pages of a
        // destroyed screen.
        queue.start();
        // Volley's private set of current requests, read by reflection, empties only as each
        // request finishes, so this waits until every held response has been handled.
        waitFor("every answer", () -> ((java.util.Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
    }
}
