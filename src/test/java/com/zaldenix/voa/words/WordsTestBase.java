/*
 * Shared set-up and helpers for the words tests. resetShared clears state that outlives a single
 * test, and the helpers log in, open a study page, drive the main looper, and inspect players and
 * toasts. openStudyPage posts the article as a sticky PlayItemEvent, builds the study screen, and
 * turns its pager until the wanted page has a view. Players are collected into players through
 * ShadowMediaPlayer's create listener, and isPlaying searches that list.
 */
package com.zaldenix.voa.words;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaTestManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Study-screen helpers for the words area (issue 6): the pages read the article from the sticky PlayItemEvent. */
public abstract class WordsTestBase extends AppTestBase {
    /** Players the app created during the test. */
    protected final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void resetShared() {
        // Without this, sticky events would carry the previous test's article into this test's
        // study screen. The logout makes each test start logged out, which the logged-out tests
        // rely on.
        EventBus.getDefault().removeAllStickyEvents();
        AccountManager.getInstance().loginOut();
        // The listener is set before each test, so every player this test's app creates lands in
        // this instance's list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each test has its own Application and database; the app-long singleton must open this one.
        ReflectionHelpers.setStaticField(VoaTestManager.class, "instance", ReflectionHelpers.callConstructor(VoaTestManager.class));
    }

    /** Lets MediaPlayer play a stand-in URL under Robolectric (the host's part). */
    protected static void allowAudio(String url) {
        // MediaInfo(1000, 0) describes a 1000 ms sound that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    protected boolean isPlaying(String url) {
        for (MediaPlayer p : players) {
            ShadowMediaPlayer s = Shadow.extract(p);
            // A player counts only while its data source is this URL and its shadow state is
            // STARTED; a prepared, paused or released player does not.
            if (s.getDataSource() != null && s.getDataSource().equals(DataSource.toDataSource(url))
                    && s.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    protected static void login(String user) {
        // A one-element array lets the callback lambda set the flag. The login result itself is
        // ignored, and checkUserLogin is asserted afterwards.
        final boolean[] done = {false};
        AccountManager.getInstance().login(CrashApplication.getInstance(), user, "123456", result -> done[0] = true, false);
        waitFor("login of " + user, () -> done[0]);
        assertTrue(AccountManager.getInstance().checkUserLogin());
    }

    protected static Voa article(int voaid) {
        Voa voa = new Voa();
        voa.voaid = voaid;
        voa.title = "article " + voaid;
        return voa;
    }

    /** The player's item (as MusicService posts it), then the study screen turned to the given page. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T openStudyPage(int voaid, Class<T> page) {
        EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(article(voaid)));
        StudyNewActivity study = Robolectric.buildActivity(StudyNewActivity.class).setup().get();
        ViewPager pager = (ViewPager) study.findViewById(R.id.study_viewpager);
        // i starts at -1 so that the pages built by setup are checked before any turn. Each later
        // pass turns to page i without animation and idles so that page's fragment gets its view,
        // and the first fragment of the class with a view is returned.
        for (int i = -1; i < pager.getAdapter().getCount(); i++) {
            if (i >= 0) {
                pager.setCurrentItem(i, false);
            }
            idle();
            for (Fragment f : study.getSupportFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    return (T) f;
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not a page of the study screen");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the main looper's clock by ms and runs the delayed tasks that fall due in that
        // time, unlike idle, which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a toast replaced by a later one between checks is
        // missed.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
