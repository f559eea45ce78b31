/*
 * Gives each study test a running app. Before each test, media entries of a fixed 60 s length are
 * registered for the audio, VIP audio and video of items 9001 to 9045, so the shadowed MediaPlayer
 * can prepare any of them. After each test, both screens and the service are torn down and sticky
 * events are cleared. startApp must run before openArticle, which needs main. The player,
 * notification, pager and text helpers need service or study set by those two methods.
 */
package com.zaldenix.voa.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaDetailOp;
import com.zaldenix.voa.activity.widget.subtitle.SubtitleSyncView;
import com.zaldenix.voa.activity.widget.subtitle.TextPage;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.service.MusicService;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Base of the study-screen tests: starts the app from its launcher, runs the MusicService the
 * application started (Robolectric only records startService), opens an article from the news
 * list and builds the study screen the list started.
 */
public abstract class StudyTestSupport extends AppTestBase {
    /** Length of every stand-in audio file as the shadowed MediaPlayer reports it. */
    static final int DURATION = 60000;

    /**
     * These fields stay null until startApp or openArticle sets them. tearDownScreens skips any
     * controller still null.
     */
    ActivityController<MainActivity> mainController;
    ActivityController<StudyNewActivity> studyController;
    ServiceController<MusicService> serviceController;
    MainActivity main;
    StudyNewActivity study;
    MusicService service;

    @Before
    public void registerStandInAudio() {
        // Items 9001 to 9045 across three folders make 45 × 3 = 135 entries.
        for (int id = 9001; id <= 9045; id++) {
            for (String dir : new String[]{"audio", "vipaudio", "video"}) {
                // Video files end in .mp4 and the rest in .mp3. Each reports DURATION and takes 10
                // ms to prepare.
                String url = "http://static.voa.example/" + dir + "/" + id + (dir.equals("video") ? ".mp4" : ".mp3");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                        new ShadowMediaPlayer.MediaInfo(DURATION, 10));
            }
        }
        // The dictionary sound for "report" is 800 ms long, so the word dialog's speaker has media
        // it can load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.voa.example/dict/report.mp3"),
                new ShadowMediaPlayer.MediaInfo(800, 10));
    }

    @After
    public void tearDownScreens() {
        // The study screen goes first, then the main screen, then the service, the reverse of the
        // order they were built.
        if (studyController != null) studyController.pause().stop().destroy();
        if (mainController != null) mainController.pause().stop().destroy();
        if (serviceController != null) serviceController.destroy();
        // Sticky events on the default bus outlive a test. Clearing them keeps playing() from
        // returning the previous test's item.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Launcher → main screen, and the MusicService that the application asked for. */
    void startApp() {
        // setup() takes the launcher screen through create, start and resume.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Four seconds of clock let the launcher's timed hand-off run before its started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome.get()).getNextStartedActivity();
        // The application only records the service start, so its intent is taken from the shadow
        // and the service is built by hand below.
        Intent musicService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the app starts MusicService", musicService);
        assertEquals(MusicService.class.getName(), musicService.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        serviceController = Robolectric.buildService(MusicService.class, musicService).create().startCommand(0, 1);
        service = serviceController.get();
        // The main screen is built from the intent the launcher started, so it gets the same
        // extras.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
    }

    /** Taps a row of the news list and opens the study screen it starts. */
    void openArticle(int row) {
        final ListView list = (ListView) main.findViewById(R.id.news_list);
        // The adapter must hold more than row items, so the index row is valid before it is
        // clicked.
        waitFor("the news list", () -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyNewActivity.class.getName(), intent.getComponent().getClassName());
        studyController = Robolectric.buildActivity(StudyNewActivity.class, intent).setup();
        study = studyController.get();
        // Gives the new screen's pages and the service's reaction to the switch time to run.
        idle(100);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The item the player is on, as MusicService last announced it. */
    static Voa playing() {
        // The sticky event keeps the last announced item, or is null if none was posted. Its item
        // is taken to be a Voa.
        PlayItemEvent<?> e = EventBus.getDefault().getStickyEvent(PlayItemEvent.class);
        return e == null ? null : (Voa) e.item;
    }

    ShadowMediaPlayer player() {
        // The MediaPlayer is reached through the service's private mListPlayer field, then wrapped
        // in its shadow.
        return shadowOf(((com.zaldenix.play.ListPlayer<?>) org.robolectric.util.ReflectionHelpers
                .getField(service, "mListPlayer")).getMediaPlayer());
    }

    /** Waits until the subtitle view shows the article's sentences. */
    static void waitForSentences(final SubtitleSyncView view) {
        // Requiring a count above zero stops an empty view passing on 0 == 0. The child-count
        // check waits until every sentence has its line view.
        waitFor("sentences", () -> view.isShown() && view.getSubtitles() != null
                && ((android.view.ViewGroup) view.getChildAt(0)).getChildCount() == view.getSubtitleCount()
                && view.getSubtitleCount() > 0);
    }

    static TextPage line(SubtitleSyncView view, int i) {
        // Lines are the children of the view's first child, one per sentence in order.
        return (TextPage) ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(i);
    }

    /** Taps a TextPage on the character at offset (down + up, as a finger does). */
    static void tapCharacter(TextPage page, int offset) {
        android.text.Layout layout = page.getLayout();
        assertNotNull("laid out", layout);
        int line = layout.getLineForOffset(offset);
        // One pixel right of the character's leading edge, plus the view's padding, keeps the tap
        // inside that character. The y value is the middle of its line.
        float x = layout.getPrimaryHorizontal(offset) + page.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + page.getTotalPaddingTop();
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart make a short tap, not a long press.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(10);
    }

    static String latestToast() {
        // Returns the text of the most recent toast, or null when none has been shown since the
        // last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View v) {
        // performClick returns true only when a click listener ran, so a button with no listener
        // fails here.
        assertTrue(v.performClick());
        idle(10);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    ViewPager pager() {
        return (ViewPager) study.findViewById(R.id.study_viewpager);
    }

    static int launchMode(Class<?> activity) throws Exception {
        // The launch mode comes from the manifest entry the package manager reports for that
        // activity.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), activity), 0);
        return info.launchMode;
    }

    Notification foreground() {
        // The notification most recently passed to startForeground by the service.
        return shadowOf(service).getLastForegroundNotification();
    }

    static java.util.List<com.zaldenix.voa.activity.sqlite.mode.VoaDetail> storedSentences(int voaid) {
        // Reads the stored sentences of one item from the database, empty until they are written.
        return new VoaDetailOp().findDataByVoaId(voaid);
    }

    /**
     * The player announces an article whose sentences must be fetched (9044) and at once the
     * current one again; the fetch's answer is let through only after that, and all answers are in.
     */
    static void anotherItemThenBack(SubtitleSyncView view) {
        com.android.volley.RequestQueue queue = com.zaldenix.voa.frame.crash.CrashApplication.getInstance().getQueue();
        // Stopping the queue holds back the answer to the 9044 fetch until the current item has
        // been announced again.
        queue.stop();
        Voa back = playing();
        Voa other = new Voa();
        other.voaid = 9044;
        EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(other));
        // Both posts are sticky, so playing() reports back again once this runs.
        EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(back));
        waitForSentences(view);
        // Restarting the queue lets the held answer through now, after the switch back.
        queue.start();
        // Volley keeps in-flight requests in mCurrentRequests. An empty set means the late answer
        // has been delivered before the caller asserts.
        waitFor("every answer", () -> ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers
                .getField(queue, "mCurrentRequests")).isEmpty());
    }
}
