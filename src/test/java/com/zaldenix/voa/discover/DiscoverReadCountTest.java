/*
 * Checks that tapping the first article in the main news list and opening the study screen raises
 * that article's read count in the server state by exactly one. The test starts the app, builds
 * the music service from the intent the start queued, reads the count before the tap, then waits
 * for the incremented value. stopMusic destroys that service and clears sticky EventBus events, so
 * neither carries into later tests.
 */
package com.zaldenix.voa.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.service.MusicService;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Issue 10 job 4: opening an article in the study screen counts one read on the server. */
public class DiscoverReadCountTest extends DiscoverTestSupport {
    /**
     * Kept so stopMusic can destroy the service; it stays null if the test fails before building
     * it.
     */
    private ServiceController<MusicService> music;

    @After
    public void stopMusic() {
        if (music != null) {
            music.destroy();
        }
        // Sticky events stay on the default bus after a test, so they are removed here as well as
        // at the start of the test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void openingAnArticleCountsARead() {
        // Cleared first so a sticky event left by an earlier test cannot reach the screens started
        // below.
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity main = AppStartTest.startApp();
        // The app start only queues the service intent, so the test takes it and runs the service
        // by hand with create and startCommand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        music = Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
        ListView news = main.findViewById(R.id.news_list);
        waitFor("news list", () -> firstArticle(news) >= 0);
        int pos = firstArticle(news);
        Voa first = (Voa) news.getItemAtPosition(pos);
        Map<Integer, Integer> reads = server("reads");
        // The unboxing needs the server to already hold a count for this article id; with no entry
        // it would throw here.
        int before = reads.get(first.voaid);

        news.performItemClick(null, pos, news.getItemIdAtPosition(pos));
        // performItemClick only records the start intent; building the activity from it runs the
        // study screen, which sends the read.
        Robolectric.buildActivity(StudyNewActivity.class, started(main, StudyNewActivity.class)).setup();
        waitFor("read counted", () -> reads.get(first.voaid) == before + 1);
        idle();
        assertEquals(before + 1, (int) reads.get(first.voaid));
    }

    /**
     * Returns the index of the first row that holds a Voa, passing over other row types, or -1
     * when the adapter is null or holds no article.
     */
    private static int firstArticle(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Voa) {
                return i;
            }
        }
        return -1;
    }
}
