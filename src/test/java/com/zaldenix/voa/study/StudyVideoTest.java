/*
 * Checks the video page at pager index 6. It must show the same nine sentences, size its surface
 * to the screen width at a 16:9 ratio, and hand its holder to the service's MediaPlayer once the
 * surface exists. Its next button must seek the player like the audio page's does. The
 * stale-answer and failed-fetch cases repeat the audio page's checks on this page's own views.
 */
package com.zaldenix.voa.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldenix.play.ListPlayer;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.subtitle.SubtitleSyncView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Issue 5 job 6: the video page the study screen adds after the helper's pages. */
public class StudyVideoTest extends StudyTestSupport {

    @Test
    public void videoPageShowsTheItemOnItsSurfaceWithTheSentences() {
        startApp();
        openArticle(0);
        // The audio page's sentences are awaited first, so they are stored before the video page
        // reads them.
        waitForSentences((SubtitleSyncView) study.findViewById(R.id.subtitle_view));

        pager().setCurrentItem(6);
        idle(100);
        SubtitleSyncView subtitles = (SubtitleSyncView) study.findViewById(R.id.video_subtitle_view);
        waitForSentences(subtitles); // the same sentences, now from the database
        assertEquals(9, subtitles.getSubtitleCount());

        SurfaceView surface = (SurfaceView) study.findViewById(R.id.video_surface_view);
        int width = study.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, surface.getLayoutParams().width);
        // 0.5625 is 9/16. For example, a width of 320 gives a height of 180.
        assertEquals((int) (width * 0.5625), surface.getLayoutParams().height);

        // the surface appears: the player draws on it
        SurfaceHolder holder = surface.getHolder();
        // Robolectric does not create a real surface, so each registered callback is told by hand
        // that the surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        idle(10);
        MediaPlayer mp = ((ListPlayer<?>) ReflectionHelpers.getField(service, "mListPlayer")).getMediaPlayer();
        // The player's private mSurfaceHolder field must be the page's own holder.
        assertSame(holder, ReflectionHelpers.getField(mp, "mSurfaceHolder"));

        // same controls: next sentence seeks the player
        idle(300);
        // The first sentence must be current before "next" is pressed, so the seek target is
        // sentence 1 at 5800 ms.
        waitFor("highlight", () -> subtitles.getCurrParagraph() == 0);
        study.findViewById(R.id.video_next_button).performClick();
        assertEquals(5800, player().getPendingSeek(), 50); // read before a progress tick can move the clock
    }

    @Test
    public void sentencesArrivingForAnEarlierItemAreNotShown() {
        startApp();
        openArticle(0);
        // The sentences must be stored before switching, so the video page and the return to 9045
        // read them from the database.
        waitFor("sentences stored", () -> storedSentences(9045).size() == 9);
        pager().setCurrentItem(6);
        idle(100);
        SubtitleSyncView subtitles = (SubtitleSyncView) study.findViewById(R.id.video_subtitle_view);
        waitForSentences(subtitles);
        // The 9044 announcement and the switch back are run against this page's subtitle view.
        anotherItemThenBack(subtitles);
        assertTrue(subtitles.isShown());
        // The view must still show 9045's nine sentences, not the answer fetched for 9044.
        assertEquals(9, subtitles.getSubtitleCount());
        assertEquals("From VOA Learning English, this is a report about student exchange.", line(subtitles, 0).getText().toString());
    }

    @Test
    public void failingSentenceFetchStopsTheWaitingAnimation() {
        startApp();
        ListView list = (ListView) main.findViewById(R.id.news_list);
        waitFor("the news list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
        openArticle(2);
        pager().setCurrentItem(6);
        idle(100);
        ImageView waiting = (ImageView) study.findViewById(R.id.video_subtitle_waiting_image);
        // The fetch fails, so the waiting animation must stop while its layout stays visible.
        waitFor("the waiting animation stopped", () -> !((AnimationDrawable) waiting.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, study.findViewById(R.id.video_subtitle_waiting_layout).getVisibility());
    }
}
