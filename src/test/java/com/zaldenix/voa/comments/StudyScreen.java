/*
 * Static helpers that take the app from launch to one article's study screen and give
 * Robolectric's shadows what the recording tests need. These are WAV durations for media players,
 * a synthetic voice for AudioRecord, a fixed-size layout so list rows exist, and looper-driven
 * waiting. open starts the music service by hand and keeps it in the static music field. cleanUp
 * destroys that service, logs out, and clears sticky events and the microphone source, so it must
 * run after any test that used open, login or voiceAtMicrophone. The byte arithmetic assumes a
 * 44-byte WAV header followed by 16 kHz 16-bit mono samples, which is 32 bytes per millisecond.
 */
package com.zaldenix.voa.comments;

import static com.zaldenix.voa.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.service.MusicService;

import java.io.File;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test support: the app from its start to one article's study screen, and a voice at the microphone. */
final class StudyScreen {
    static ServiceController<MusicService> music;

    private StudyScreen() {
    }

    /** Media files play for their real length (WAV recordings), anything else for 3 s. */
    static void mediaPlayersKnowEveryFile() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            File f = new File(sourceOf(ds));
            // For example, a 48044-byte recording gives (48044 − 44) × 1000 / 32000 = 1500 ms.
            // Very short files are raised to 100 ms, and sources that are not local files get 3000
            // ms.
            int ms = f.isFile() ? (int) Math.max(100, (f.length() - 44) * 1000 / 32000) : 3000;
            return new ShadowMediaPlayer.MediaInfo(ms, 0);
        });
    }

    private static String sourceOf(org.robolectric.shadows.util.DataSource ds) {
        try {
            // The source string is read by reflection from DataSource's private dataSource field.
            java.lang.reflect.Field f = ds.getClass().getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(ds));
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    /** A speaker at the microphone: bursts of a 220 Hz tone (syllables) with short pauses. */
    static void voiceAtMicrophone() {
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            // This sample counter is kept across reads, so the voiced and silent stretches carry
            // on from where the last read stopped instead of restarting.
            long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    // At 16000 samples a second, 3200 samples of each 4000 give 200 ms of tone and
                    // the other 800 give 50 ms of silence.
                    boolean syllable = (n % 4000) < 3200; // 200 ms voiced, 50 ms pause
                    // An amplitude of 8000 stays well inside the short range of ±32767.
                    data[offset + i] = syllable ? (short) (8000 * Math.sin(2 * Math.PI * 220 * n / 16000.0)) : 0;
                }
                // Every read is filled completely, whether or not it is blocking.
                return size;
            }
        });
    }

    static void login(String user) {
        // Every user logs in with the same password.
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), user, "123456", null, false);
        waitFor("login of " + user, () -> AccountManager.getInstance().checkUserLogin());
    }

    /** From the launcher: main screen, tap the article in the news list, study screen on the given page. */
    static StudyNewActivity open(int voaid, int page) {
        // Old sticky events are removed so a PlayItemEvent from an earlier test cannot satisfy the
        // wait for this article.
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity main = AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // The app's service start request is taken from the shadow application and run by hand,
        // because Robolectric only records started services.
        Intent service = shadowOf(app).getNextStartedService();
        music = Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        ListView news = main.findViewById(R.id.news_list);
        // The news list fills asynchronously, so it is polled until it holds a Voa with this id.
        waitFor("news list", () -> positionOf(news, voaid) >= 0);
        int pos = positionOf(news, voaid);
        news.performItemClick(null, pos, news.getItemIdAtPosition(pos));
        // The item tap only records the intent; the study activity is built from that intent here,
        // after checking that it names StudyNewActivity.
        Intent study = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyNewActivity.class.getName(), study.getComponent().getClassName());
        StudyNewActivity activity = Robolectric.buildActivity(StudyNewActivity.class, study).setup().get();
        // The study screen counts as ready once the sticky PlayItemEvent names this article.
        waitFor("article " + voaid + " playing", () -> {
            PlayItemEvent<?> e = EventBus.getDefault().getStickyEvent(PlayItemEvent.class);
            return e != null && ((Voa) e.item).voaid == voaid;
        });
        ViewPager pager = activity.findViewById(R.id.study_viewpager);
        // Jumps straight to the requested page without smooth scrolling, then runs the main looper
        // so the page change is processed.
        pager.setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static int positionOf(ListView list, int voaid) {
        // Returns -1 both while the list has no adapter yet and when no Voa carries the id; items
        // of other types are skipped.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Voa && ((Voa) item).voaid == voaid) {
                return i;
            }
        }
        return -1;
    }

    /** Lays out and draws the window so list rows exist. */
    static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 × 1920 measure specs give the list a definite height, so it creates its
        // visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    /** The on-screen row of a list position (scrolled to it first). */
    static View rowAt(android.app.Activity activity, ListView list, int position) {
        list.setSelection(position);
        layout(activity);
        // Children are counted from the first visible row, so position 3 with first visible 2 is
        // child 1; a position still off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static void idleFor(int ms) {
        // Runs the main-looper tasks due within the next ms of its clock, so delayed messages such
        // as playback completion fire.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Real time passes while the main looper runs on, until the recording holds at least ms of audio. */
    static void speakFor(File recording, int ms) {
        // The recorder gets 20 s of wall-clock time to write enough audio.
        long end = System.currentTimeMillis() + 20000;
        // For example, ms = 1500 waits for 44 + 1500 × 32 = 48044 bytes.
        while (recording.length() < 44 + ms * 32L) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("recording did not grow: " + recording.length());
            }
            // Each turn advances both the looper and real time, because the recorder writes from
            // its own thread while the page's main-thread steps need the looper.
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void cleanUp() {
        if (music != null) {
            music.destroy();
            music = null;
        }
        AccountManager.getInstance().loginOut();
        EventBus.getDefault().removeAllStickyEvents();
        // Without this, a later test that installs no voice would still hear the synthetic tone.
        ShadowAudioRecord.clearSource();
    }
}
