/*
 * Checks the study screen as driven by MusicService. Opening a news row switches the service to
 * that article and builds an eight-page pager, and playback keeps a foreground notification whose
 * three actions step through the list and stop it. Also covers the credit toast after a whole
 * lesson while logged in, plus two small units: VoaPlayNewManager's sentence timer and
 * StuckableViewPager's swipe lock. The current item is read from the sticky PlayItemEvent, and the
 * player state from the shadowed MediaPlayer.
 */
package com.zaldenix.voa.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.fragmentnew.StudyBBCTestFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyInfoFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyVideoFragment;
import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.StuckableViewPager;
import com.zaldenix.voa.event.PlayToStopEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaPlayNewManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 jobs 1-3: the study screen, its info page, MusicService and its notification. */
public class StudyPlaybackTest extends StudyTestSupport {

    @Test
    public void newsListOpensStudyScreenThatFollowsThePlayer() throws Exception {
        startApp();
        openArticle(0);

        Voa voa = playing();
        assertNotNull("MusicService switched to the tapped article", voa);
        // Row 0 of the news list must be item 9045.
        assertEquals(9045, voa.voaid);
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(voa.title, study.getSupportActionBar().getTitle());

        // the helper's six pages, then the video and BBC question pages
        assertEquals(8, pager().getAdapter().getCount());
        // Indices 6 and 7 come after the six pages counted above: first the video page, then the
        // question page.
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(6) instanceof StudyVideoFragment);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(7) instanceof StudyBBCTestFragment);

        // page 0: the article's information
        pager().setCurrentItem(0);
        // The 100 ms lets page 0's fragment create its views before its titles are read from the
        // window.
        idle(100);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager().getAdapter()).getItem(0) instanceof StudyInfoFragment);
        assertEquals(voa.title, text(study.getWindow().getDecorView(), R.id.study_info_title));
        assertEquals(voa.title_cn, text(study.getWindow().getDecorView(), R.id.study_info_title_cn));

        // one study screen: the list and the notification bring back the same one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(StudyNewActivity.class));
    }

    @Test
    public void notificationShowsTitleAndItsButtonsActOnThePlayer() throws Exception {
        startApp();
        openArticle(0);
        Voa first = playing();

        Notification n = foreground();
        assertNotNull("playing keeps a foreground notification", n);
        assertEquals(first.title, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Three actions, used below by index: 0 is previous, 1 is next, 2 is stop.
        assertEquals(3, n.actions.length);
        Intent content = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(StudyNewActivity.class.getName(), content.getComponent().getClassName());

        // Sending the PendingIntent delivers its intent. The idle lets the service handle it
        // before the new item is read.
        n.actions[1].actionIntent.send(); // Next
        idle(100);
        Voa second = playing();
        assertTrue("next article", second.voaid != first.voaid);
        assertEquals(second.title, foreground().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

        foreground().actions[1].actionIntent.send(); // Next again: one step only
        idle(100);
        // One step from second must land on second.voaid - 1, which pins the list to ids falling
        // by exactly one per step.
        assertEquals(second.voaid - 1, playing().voaid);

        foreground().actions[0].actionIntent.send(); // Prev
        idle(100);
        // Previous undoes exactly one step, back to second.
        assertEquals(second.voaid, playing().voaid);

        foreground().actions[2].actionIntent.send(); // Stop
        idle(100);
        // Stop must halt the player, leave a sticky PlayToStopEvent and take the service out of
        // the foreground.
        assertFalse(player().isReallyPlaying());
        assertNotNull(EventBus.getDefault().getStickyEvent(PlayToStopEvent.class));
        assertTrue(shadowOf(service).isForegroundStopped());
        // the audio page's toggle shows "play" again
        View toggle = study.findViewById(R.id.play_pause);
        assertEquals(R.drawable.play_button, shadowOf(toggle.getBackground()).getCreatedFromResId());
    }

    @Test
    public void finishedLessonUploadsStudyTimeAndShowsTheCredit() {
        startApp();
        // The callback is empty. Log-in is awaited by polling checkUserLogin instead.
        AccountManager.getInstance().login(CrashApplication.getInstance(), "richuser", "123456", r -> { });
        waitFor("log-in", () -> AccountManager.getInstance().checkUserLogin());
        openArticle(0);
        // Clears earlier toasts, so latestToast can only return one raised during the lesson.
        ShadowToast.reset();
        idle(DURATION + 1000); // the whole lesson: completion uploads the record (EndFlg 1)
        waitFor("credit toast", () -> "你获得了1积分".equals(latestToast()));
    }

    @Test
    public void sentenceTimerKeepsOnePaceAndPagerSwipesOnlyWhenScrollable() {
        // a sentence played again while its ticks run counts from zero at the normal pace
        ReadEvaluateItem item = new ReadEvaluateItem();
        // A sentence from 1000 ms to 3000 ms, played twice, the second time 550 ms after the
        // first.
        item.startTime = 1000;
        item.endTime = 3000;
        VoaPlayNewManager sentences = VoaPlayNewManager.getInstance();
        sentences.playItem(item);
        idle(550);
        sentences.playItem(item);
        idle(550);
        // 550 ms after the restart, the timer must read 600. A count that had kept running from
        // the first play would be well past 1100 and fail here.
        assertEquals(600, sentences.getCurTime());
        // Stops the sentence timer before the pager check.
        sentences.stopPlaySen();

        // A bare pager with a two-page adapter of plain views, enough for it to react to touches.
        StuckableViewPager pager = new StuckableViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return 2; }
            @Override public boolean isViewFromObject(View v, Object o) { return v == o; }
            @Override public Object instantiateItem(ViewGroup c, int i) {
                View v = new View(c.getContext());
                c.addView(v);
                return v;
            }
        });
        // One ACTION_DOWN at (10, 10) serves for both checks. onTouchEvent must return true only
        // while scrolling is allowed.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setScrollable(true);
        assertTrue(pager.onTouchEvent(down));
        pager.setScrollable(false);
        assertFalse(pager.onTouchEvent(down));
    }
}
