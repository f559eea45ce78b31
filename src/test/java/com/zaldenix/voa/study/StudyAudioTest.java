/*
 * Drives the audio page of the study screen end to end. Each test opens an article through the
 * base class, waits for the subtitle view to fill, then moves the main looper's clock with idle
 * and polls with waitFor. Assertions read the shadowed MediaPlayer, the seek bar, toasts and the
 * subtitle lines. Play settings are posted straight to the default EventBus and read back from the
 * views, or from the MusicService's list player through reflection. Row 0 of the news list is item
 * 9045, which has nine sentences.
 */
package com.zaldenix.voa.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.WordDialog;
import com.zaldenix.voa.activity.widget.subtitle.SubtitleSyncView;
import com.zaldenix.voa.activity.widget.subtitle.TextPage;
import com.zaldenix.play.ListPlayer;
import com.zaldenix.voa.event.config.ChangeHighlightTextColorEvent;
import com.zaldenix.voa.event.config.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.config.ChangeSubtitleSyncScrollEvent;
import com.zaldenix.voa.event.config.ChangeShowChineseEvent;
import com.zaldenix.voa.event.config.ChangeTextSizeEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 jobs 4, 5 and 7: the audio page, the word look-up and live play settings. */
public class StudyAudioTest extends StudyTestSupport {
    /**
     * The test polls until the dialog's definition text equals this string exactly.
     */
    static final String REPORT_DEF = "n./v. 报道";

    /**
     * Goes all the way from the launcher to the study screen and returns only when every sentence
     * has its own line, so callers can index lines from 0 to getSubtitleCount() - 1.
     */
    private SubtitleSyncView openAudioPage(int row) {
        startApp();
        openArticle(row);
        SubtitleSyncView view = (SubtitleSyncView) study.findViewById(R.id.subtitle_view);
        waitForSentences(view);
        return view;
    }

    @Test
    public void sentencesAreFetchedStoredAndFollowPlayback() {
        SubtitleSyncView view = openAudioPage(0);
        // Row 0's article has nine sentences. The database must hold the same count once they are
        // written, which is polled below rather than checked at once.
        assertEquals(9, view.getSubtitleCount());
        assertEquals(View.GONE, study.findViewById(R.id.subtitle_waiting_layout).getVisibility());
        assertEquals("From VOA Learning English, this is a report about student exchange.", line(view, 0).getText().toString());
        waitFor("sentences stored", () -> storedSentences(9045).size() == 9);

        idle(11000); // 11 s into the audio: the third sentence (10.6 s) is highlighted
        // Index 2 is the third sentence, the one that starts at 10.6 s, so it is current at the 11
        // s point.
        waitFor("progress", () -> view.getCurrParagraph() == 2);
        SeekBar seek = (SeekBar) study.findViewById(R.id.small_seekBar_player);
        // The seek bar's maximum is the media length, 60000 ms, which the total-time label shows
        // as 01:00 (60 s is 1 min 0 s).
        assertEquals(DURATION, seek.getMax());
        assertEquals("01:00", text(study.getWindow().getDecorView(), R.id.textView_alltime));
    }

    @Test
    public void transportButtonsAndThreePressABRepeat() {
        SubtitleSyncView view = openAudioPage(0);
        // One second in, the first sentence (index 0) is current, so "next" must go to sentence 1
        // and "former" back to sentence 0.
        idle(1000);
        waitFor("progress", () -> view.getCurrParagraph() == 0);

        // Each seek is read before the clock moves: what a progress tick landing meanwhile sets off
        // on the main looper can move the clock, and the position with it.
        assertTrue(study.findViewById(R.id.next_button).performClick()); // next sentence starts at 5.8 s
        // getPendingSeek is the target of the last seekTo. The next button must aim at sentence
        // 1's start, 5800 ms, within 50 ms.
        assertEquals(5800, player().getPendingSeek(), 50);
        idle(300);
        waitFor("sentence 1", () -> view.getCurrParagraph() == 1);
        assertTrue(study.findViewById(R.id.former_button).performClick()); // back to 0 s
        assertEquals(0, player().getPendingSeek(), 50);
        idle(10);

        assertTrue(line(view, 3).performLongClick()); // long-press a line: seek to it (16.4 s)
        assertEquals(16400, player().getPendingSeek(), 50);
        idle(10);

        // Judging by the toasts below, the function button cycles an A-B repeat: the first press
        // sets A, the second sets B or reports an error, and a further press cancels.
        View ab = study.findViewById(R.id.function_button);
        SeekBar seek = (SeekBar) study.findViewById(R.id.small_seekBar_player);
        // A must be taken after the 16.4 s seek has reached the seek bar, otherwise A would sit at
        // the old position.
        waitFor("progress", () -> seek.getProgress() >= 16400);
        click(study.findViewById(R.id.play_pause)); // pause: A and B at the same point
        click(ab);
        assertEquals(study.getString(R.string.study_ab_a), latestToast());
        // While the player is paused, B would fall on A, so the second press gives the error toast
        // and no loop is set.
        click(ab);
        assertEquals(study.getString(R.string.study_ab_error), latestToast());
        click(study.findViewById(R.id.play_pause)); // play on
        click(ab);
        // A is read from the seek bar right after the press. B is pressed only once the position
        // is more than 2 s beyond it, so the loop has a real length.
        int a = seek.getProgress();
        idle(3000);
        waitFor("progress past A", () -> seek.getProgress() > a + 2000);
        click(ab);
        assertEquals(study.getString(R.string.study_ab_b), latestToast());
        int b = seek.getProgress();
        idle(1000); // the service loops back to A once B is passed
        // The loop has run once the raw player position is below B again, which means playback
        // jumped back.
        waitFor("loop to A", () -> player().getCurrentPositionRaw() < b);
        click(ab);
        assertEquals(study.getString(R.string.study_ab_cancel), latestToast());

        click(study.findViewById(R.id.play_pause)); // pause
        assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
        // The toggle's background names the action the next tap takes: play_button while paused,
        // pause_button while playing.
        assertEquals(R.drawable.play_button, shadowOf(study.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId());
        click(study.findViewById(R.id.play_pause)); // play
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertEquals(R.drawable.pause_button, shadowOf(study.findViewById(R.id.play_pause).getBackground()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring: a tap lands on the word under it
    public void tappingAWordLooksItUpAndANonWordGivesTheToast() {
        SubtitleSyncView view = openAudioPage(0);
        TextPage first = line(view, 0);
        // An offset of indexOf("report") + 2 lands on the word's third letter, well inside the
        // word rather than on its edge.
        tapCharacter(first, first.getText().toString().indexOf("report") + 2);
        // getLatestDialog returns the most recently created dialog, so this checks that the tap
        // opened a WordDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WordDialog);
        assertTrue(dialog.isShowing());
        final android.widget.TextView def = (android.widget.TextView) dialog.findViewById(R.id.word_dialog_def);
        final android.widget.TextView key = (android.widget.TextView) dialog.findViewById(R.id.word_dialog_key);
        // If the definition never arrives, the assertion is rethrown with the key and definition
        // texts, so the failure shows what the dialog held.
        try {
            waitFor("definition", () -> def.getText().toString().equals(REPORT_DEF));
        } catch (AssertionError e) {
            throw new AssertionError(key.getText() + " / " + def.getText(), e);
        }
        assertEquals("report", ((android.widget.TextView) dialog.findViewById(R.id.word_dialog_key)).getText().toString());
        // Only a length above two characters is required. The exact pronunciation text is not
        // checked.
        assertTrue(((android.widget.TextView) dialog.findViewById(R.id.word_dialog_pron)).getText().length() > 2);
        // Nothing is asserted for the speaker. The click only has to run without throwing, and the
        // dictionary sound registered by the base class lets the player load it.
        dialog.findViewById(R.id.word_dialog_speaker).performClick(); // the word's sound
        idle(100);

        TextPage fourth = line(view, 3);
        // "48" is digits, not a word, so the tap must give the take-a-word toast. The word dialog
        // from the first tap must no longer be showing.
        tapCharacter(fourth, fourth.getText().toString().indexOf("48"));
        assertEquals(study.getString(R.string.play_please_take_the_word), latestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playSettingsTakeEffectLive() {
        SubtitleSyncView view = openAudioPage(0);
        // With Chinese shown, the line's text must contain the translation. Once it is hidden
        // again, the text must not.
        EventBus.getDefault().post(new ChangeShowChineseEvent(true));
        idle(10);
        assertTrue(line(view, 0).getText().toString().contains("这里是美国之音慢速英语"));
        EventBus.getDefault().post(new ChangeShowChineseEvent(false));
        idle(10);
        assertFalse(line(view, 0).getText().toString().contains("这里是"));

        EventBus.getDefault().post(new ChangeTextSizeEvent(22f));
        idle(10);
        // The event carries 22 in sp, while getTextSize is in pixels, so the expected value is 22
        // × scaledDensity within 0.5. For example, at scaledDensity 1 that is 22 px.
        assertEquals(22f * study.getResources().getDisplayMetrics().scaledDensity, line(view, 0).getTextSize(), 0.5f);

        idle(500);
        // The highlight colour only shows on the current sentence, so playback runs until sentence
        // 0 is current before the colour is changed.
        waitFor("highlight", () -> view.getCurrParagraph() == 0);
        EventBus.getDefault().post(new ChangeHighlightTextColorEvent(Color.RED));
        idle(10);
        assertEquals(Color.RED, line(view, 0).getCurrentTextColor());

        EventBus.getDefault().post(new ChangeSubtitleSyncScrollEvent(false));
        // Checked with no idle after the post. This holds only if the handler acts at once on the
        // posting thread.
        assertFalse(view.getIsSyncScroll());
        EventBus.getDefault().post(new ChangeListPlayModeEvent(ListPlayer.PlayMode.SINGLE));
        // The play mode is read from the service's private list player by its name, "single".
        assertEquals("single", ((ListPlayer<?>) ReflectionHelpers.getField(service, "mListPlayer")).getPlayModeName());
    }

    @Test
    public void playAfterTheEndStartsFromTheBeginning() {
        openAudioPage(0);
        // Single mode keeps the player on this one item, so reaching the end leaves it completed
        // and does not move to another article.
        EventBus.getDefault().post(new ChangeListPlayModeEvent(ListPlayer.PlayMode.SINGLE));
        idle(5000);
        click(study.findViewById(R.id.play_pause)); // pause at 5 s
        click(study.findViewById(R.id.play_pause)); // play on to the end
        // Idling a full duration from the 5 s point takes the clock past the 60 s end.
        idle(DURATION);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player().getState());
        assertTrue(study.findViewById(R.id.play_pause).performClick()); // play again
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        // Playing again after completion must restart within 500 ms of position 0.
        assertEquals(0, player().getCurrentPositionRaw(), 500);
    }

    @Test
    public void failingSentenceFetchKeepsTheWaitingViewAndShowsTheToast() {
        startApp();
        final android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.news_list);
        // Row 2 is opened below, so the list must have at least three rows before the network is
        // cut.
        waitFor("the news list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
        openArticle(2);
        // The fetch fails, so the error toast appears. Then the waiting layout must stay visible
        // and the subtitle view stay gone.
        waitFor("error toast", () -> ShadowToast.showedToast("网络连接异常"));
        assertEquals(View.VISIBLE, study.findViewById(R.id.subtitle_waiting_layout).getVisibility());
        assertEquals(View.GONE, study.findViewById(R.id.subtitle_view).getVisibility());
        // The waiting image's animation must have stopped, even though its layout is still on
        // screen.
        waitFor("the waiting animation stopped", () -> !((android.graphics.drawable.AnimationDrawable)
                ((android.widget.ImageView) study.findViewById(R.id.subtitle_waiting_imageview)).getDrawable()).isRunning());
        click(study.findViewById(R.id.next_button)); // no sentences: the button does nothing
        // With no sentences loaded, neither the button nor this event is asserted. They only have
        // to run without throwing.
        EventBus.getDefault().post(new ChangeShowChineseEvent(true));
        idle(10);
    }

    @Test
    public void sentencesArrivingForAnEarlierItemAreNotShown() {
        SubtitleSyncView view = openAudioPage(0);
        // The test waits until the sentences are stored before switching, so the later return to
        // 9045 finds them in the database.
        waitFor("sentences stored", () -> storedSentences(9045).size() == 9);
        anotherItemThenBack(view);
        assertTrue(view.isShown());
        // The view must still hold 9045's nine sentences, not whatever the 9044 fetch returned.
        assertEquals(9, view.getSubtitleCount());
        assertEquals("From VOA Learning English, this is a report about student exchange.", line(view, 0).getText().toString());
    }
}
