/*
 * Tests the comments page of the study screen through its views. It covers paged loading with a
 * footer, replying, posting text, recording, playing and sending a voice comment, the logged-out
 * send, rebuilding the page's view, and a hold-to-talk touch that is cancelled. The StudyScreen
 * helpers open the screen, log in, feed the microphone and drive the looper. The page is found as
 * the view of the StudyCommentFragment, and the comment count leaves out the list's footer.
 * PauseEvent and RestartEvent from the EventBus are recorded, so the voice test can check that
 * music pauses while recording or playback runs and resumes after.
 */
package com.zaldenix.voa.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.fragmentnew.StudyCommentFragment;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.zaldenix.voa.event.PauseEvent;
import com.zaldenix.voa.event.RestartEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, comments page: list and paging, reply, text comment, voice comment, logged out. */
public class CommentsPageTest extends AppTestBase {
    /**
     * Filled only while this test object is registered with the EventBus, which only the voice
     * test does; the events stay in posting order.
     */
    private final List<Object> musicEvents = new ArrayList<>();

    @Before
    public void cleanState() {
        // Deleting the voice comment file gives each test a start with no recording left from a
        // test before.
        StudyScreen.mediaPlayersKnowEveryFile();
        new File(Constant.getVoiceCommentAddr()).delete();
    }

    @After
    public void tearDown() {
        // Unregisters only if registered, since most tests never register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        StudyScreen.cleanUp();
    }

    /**
     * Without a thread mode given, EventBus calls these on the posting thread, so the list fills
     * in the order the app posts.
     */
    @Subscribe
    public void onEvent(PauseEvent e) {
        musicEvents.add(e);
    }

    @Subscribe
    public void onEvent(RestartEvent e) {
        musicEvents.add(e);
    }

    /**
     * Returns the view of the first StudyCommentFragment among the activity's fragments; after the
     * pager rebuilds the page, this is the new view.
     */
    private static View commentPage(StudyNewActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof StudyCommentFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no comments page");
    }

    /**
     * The adapter's count includes the load-more footer: 20 comments plus one footer gives 21, so
     * this returns 20.
     */
    private static int comments(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void listShowsTwentyAPageLoadsMoreAndReplyPrefills() {
        StudyNewActivity activity = StudyScreen.open(9045, 5);
        View page = commentPage(activity);
        ListView list = page.findViewById(R.id.list_comment);
        TextView footer = page.findViewById(R.id.comment_loadmore_text);
        // Thread 9045 has 25 comments: the first page loads 20, and the footer offers more.
        waitFor("first page", () -> comments(list) == 20);
        assertEquals("点击加载更多", footer.getText().toString());

        // newest first; the row shows user, date and text
        View row = StudyScreen.rowAt(activity, list, 0);
        assertEquals("carol", ((TextView) row.findViewById(R.id.comment_name)).getText().toString());
        assertEquals("2016-05-25 09:24:00", ((TextView) row.findViewById(R.id.comment_time)).getText().toString());
        assertEquals("Comment 25: good report, thank you!",
                ((TextView) row.findViewById(R.id.comment_letter_view)).getText().toString());

        // The second load adds the last 5, giving 25; one more tap finds nothing, keeps 25 and
        // changes the footer's text.
        page.findViewById(R.id.comment_loadmore).performClick();
        waitFor("second page", () -> comments(list) == 25);
        page.findViewById(R.id.comment_loadmore).performClick();
        waitFor("all loaded", () -> footer.getText().toString().equals("已加载全部评论"));
        assertEquals(25, comments(list));

        // reply on a row: the page switches to text input, pre-filled with the user's name
        StudyScreen.rowAt(activity, list, 0).findViewById(R.id.reply).performClick();
        // A reply tap switches the page to text input and fills in the name of the row's author.
        StudyScreen.idleFor(100);
        EditText input = page.findViewById(R.id.editText_express);
        assertEquals("回复carol:", input.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.edittext).getVisibility());
    }

    @Test
    public void loggedOutSendOpensLogin() {
        StudyNewActivity activity = StudyScreen.open(9044, 5);
        View page = commentPage(activity);
        Button send = page.findViewById(R.id.button_express);
        assertEquals("登录", send.getText().toString());
        send.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void textCommentIsPostedAndListReloads() {
        // Logs in before opening, so the page shows the logged-in send button; thread 9044 starts
        // with a single comment.
        StudyScreen.login("alice");
        View page = commentPage(StudyScreen.open(9044, 5));
        ListView list = page.findViewById(R.id.list_comment);
        waitFor("the one comment", () -> comments(list) == 1);
        page.findViewById(R.id.setmode).performClick(); // to text input
        Button send = page.findViewById(R.id.button_express);
        assertEquals("发送", send.getText().toString());

        // An empty text gives a toast at once, with no request.
        send.performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        EditText input = page.findViewById(R.id.editText_express);
        input.setText("Clear voice, thanks");
        send.performClick();
        waitFor("success toast", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful post clears the input; after the idle, the list reloads with the new
        // comment first.
        assertEquals("", input.getText().toString());
        StudyScreen.idleFor(1000);
        waitFor("reloaded list", () -> comments(list) == 2);
        Comment newest = (Comment) list.getItemAtPosition(0);
        assertEquals("Clear voice, thanks", newest.shuoshuo);
        assertEquals("alice", newest.username);
    }

    @Test
    public void voiceCommentIsRecordedListenedSentAndPlaysInItsRow() {
        StudyScreen.login("bob");
        // The microphone must be fed before the screen opens, so that the recorder set up by the
        // page reads this input.
        StudyScreen.voiceAtMicrophone();
        StudyNewActivity activity = StudyScreen.open(9044, 5);
        View page = commentPage(activity);
        ListView list = page.findViewById(R.id.list_comment);
        waitFor("the one comment", () -> comments(list) == 1);
        // Registers only once the list is loaded, so the first event recorded comes from the touch
        // below.
        EventBus.getDefault().register(this);

        // hold to talk
        View talk = page.findViewById(R.id.voice_express);
        // Both touch events share t as down time; the release carries t + 1200 as its event time,
        // matching the 1200 ms spoken while the finger is down.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File voice = new File(Constant.getVoiceCommentAddr());
        StudyScreen.speakFor(voice, 1200);
        assertEquals(View.VISIBLE, page.findViewById(R.id.voice_view).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        StudyScreen.idleFor(100);
        assertEquals(View.GONE, page.findViewById(R.id.voice_view).getVisibility());
        // The recording must be written on release and larger than 32000 bytes; recording pauses
        // the music first and resumes it last.
        assertTrue("recording written", voice.length() > 16000 * 2);
        assertTrue(musicEvents.get(0) instanceof PauseEvent);
        assertTrue(musicEvents.get(musicEvents.size() - 1) instanceof RestartEvent);

        // listen: the music pauses while it plays and resumes after
        musicEvents.clear();
        View listen = page.findViewById(R.id.voice_express_listen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        listen.performClick();
        StudyScreen.idleFor(3000);
        // Listening to the recording posts exactly one pause and then one restart.
        assertEquals(2, musicEvents.size());
        assertTrue(musicEvents.get(0) instanceof PauseEvent);
        assertTrue(musicEvents.get(1) instanceof RestartEvent);

        // send (voice mode): multipart upload, then the list reloads with the voice row on top
        page.findViewById(R.id.button_express).performClick();
        // Sending in voice mode reloads the list with the voice comment on top, deletes the
        // recording file and hides the listen button.
        waitFor("voice comment listed", () -> comments(list) == 2);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertFalse(voice.exists());
        assertEquals(View.GONE, listen.getVisibility());
        Comment newest = (Comment) list.getItemAtPosition(0);
        assertTrue(newest.isAudioComment());
        assertEquals("bob", newest.username);

        // the voice row plays its audio
        View row = StudyScreen.rowAt(activity, list, 0);
        View icon = row.findViewById(R.id.comment_body_voice_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Tapping the row's voice icon starts playback, which sets the comment's playing flag.
        icon.performClick();
        waitFor("voice comment playing", () -> newest.isAudioCommentPlaying);
        // Passing the playing row as convertView for position 1 reuses it for another comment;
        // after the idle, the flag must be false again.
        list.getAdapter().getView(1, row, list);        // its row recycled for the other comment
        StudyScreen.idleFor(3500);
        assertFalse(newest.isAudioCommentPlaying);
    }

    /** The pager goes far off and back, so the page's view is made again: the comments load again; a reply in text input. */
    @Test
    public void commentsReloadWithANewViewAndReplyInTextInput() {
        StudyNewActivity activity = StudyScreen.open(9045, 5);
        ListView first = commentPage(activity).findViewById(R.id.list_comment);
        waitFor("first page", () -> comments(first) == 20);
        ViewPager pager = activity.findViewById(R.id.study_viewpager);
        // Moving the pager to page 0 and back to 5 makes the comments page build its view again,
        // and the new list must load the first 20 again.
        pager.setCurrentItem(0, false);
        StudyScreen.idleFor(100);
        pager.setCurrentItem(5, false);
        StudyScreen.idleFor(100);
        View page = commentPage(activity);
        ListView list = page.findViewById(R.id.list_comment);
        waitFor("first page again", () -> comments(list) == 20);

        // With text input already chosen, a reply still fills in the author's name.
        page.findViewById(R.id.setmode).performClick(); // to text input, then reply
        StudyScreen.rowAt(activity, list, 0).findViewById(R.id.reply).performClick();
        StudyScreen.idleFor(100);
        assertEquals("回复carol:", ((EditText) page.findViewById(R.id.editText_express)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.edittext).getVisibility());
    }

    /** The system cancels the hold-to-talk touch: the recording stops as on release. */
    @Test
    public void cancelledTouchStopsTheRecording() throws Exception {
        StudyScreen.voiceAtMicrophone();
        View page = commentPage(StudyScreen.open(9044, 5));
        View talk = page.findViewById(R.id.voice_express);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        File voice = new File(Constant.getVoiceCommentAddr());
        StudyScreen.speakFor(voice, 600);
        // The system's cancel, 600 ms after the press, must stop the recording as a release does.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        StudyScreen.idleFor(100);
        assertEquals(View.GONE, page.findViewById(R.id.voice_view).getVisibility());
        // If the file does not grow over 300 ms of real time, nothing is still writing to it.
        long length = voice.length();
        Thread.sleep(300);
        assertEquals(length, voice.length());
    }
}
