/*
 * Checks the study screen's words page and the word book through Robolectric, against the test
 * server's words and dictionary data. The words page test follows one path: the list is loaded and
 * stored, then a tapped word's detail is filled from the dictionary, stored back and sounded. It
 * ends by stepping between words and returning to the list. Adding a word is checked both logged
 * in and logged out, and the word book is reached from the main screen's side menu. Sound is
 * judged through the players that WordsTestBase records and their ShadowMediaPlayer states.
 */
package com.zaldenix.voa.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.FragmentHolderActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.fragmentnew.StudyWordFragment;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.activity.sqlite.op.VoaWordOp;
import com.zaldenix.voa.activity.sqlite.op.WordOp;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 6 jobs 1-3: the article's words, adding one to the word book, the word book. */
public class WordsPageTest extends WordsTestBase {
    /**
     * The first word's sound; allowAudio registers it so that the shadow player can prepare it.
     */
    private static final String ECONOMY_MP3 = "http://static.voa.example/dict/economy.mp3";

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Words page: fetched and stored; a tapped word gets the dictionary's data, is stored and sounds. */
    @Test
    public void wordsOfTheArticleWithDetailAndSound() {
        allowAudio(ECONOMY_MP3);
        StudyWordFragment page = openStudyPage(9001, StudyWordFragment.class);
        View root = page.getView();
        ListView list = (ListView) root.findViewById(R.id.wordslist);
        // Article 9001 is expected to have five words with economy first, and the same five are
        // kept locally under the article id given as a string.
        waitFor("the article's words", () -> list.getAdapter().getCount() == 5);
        assertEquals("economy", ((VoaWord) list.getAdapter().getItem(0)).word);
        assertEquals(5, new VoaWordOp().findDataByVoaid("9001").size());

        // Tapping row 0 swaps the list for the detail view at once; the phonetics come later from
        // the dictionary, hence the wait.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(root.findViewById(R.id.word_detail).isShown());
        assertFalse(list.isShown());
        waitFor("the dictionary's phonetics", () -> root.findViewById(R.id.word_pron).isShown());
        assertEquals("economy", text(root, R.id.word_self));
        assertEquals("n. 经济", text(root, R.id.word_def));
        // The detail page wraps the phonetics as "[ " + pron + " ]", while the stored row checked
        // below keeps the bare form.
        assertEquals("[ ɪˈkɒnəmi ]", text(root, R.id.word_pron));
        assertTrue(text(root, R.id.word_example).contains("economy"));
        // Runs the work still queued on the main looper, such as starting the sound, before
        // isPlaying checks the player state.
        idle();
        assertTrue(isPlaying(ECONOMY_MP3));
        // The dictionary's audio URL and phonetics are written back into the article's stored
        // word.
        VoaWord stored = new VoaWordOp().findDataByVoaid("9001").get(0);
        assertEquals(ECONOMY_MP3, stored.audio);
        assertEquals("ɪˈkɒnəmi", stored.pron);

        // On the first word, previous does not move and only raises the first-word toast; next
        // then shows the second word, government.
        root.findViewById(R.id.former_voaword).performClick();
        waitForToast("已是第一个单词");
        root.findViewById(R.id.next_voaword).performClick();
        assertEquals("government", text(root, R.id.word_self));
        root.findViewById(R.id.back_tolist).performClick();
        assertTrue(list.isShown());
        assertFalse(root.findViewById(R.id.word_detail).isShown());
    }

    /**
     * Shared by the two add tests: opens article 9002's words, taps the first word and waits until
     * its dictionary data is shown.
     */
    private View openFirstWordDetail() {
        StudyWordFragment page = openStudyPage(9002, StudyWordFragment.class);
        View root = page.getView();
        ListView list = (ListView) root.findViewById(R.id.wordslist);
        waitFor("the article's words", () -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("the dictionary's phonetics", () -> root.findViewById(R.id.word_pron).isShown());
        return root;
    }

    /** Adding the shown word: the server's word book, then a local Word row (phonetics without brackets). */
    @Test
    public void addWordToWordBook() {
        login("tester");
        View root = openFirstWordDetail();
        String key = text(root, R.id.word_self);
        root.findViewById(R.id.word_collect).performClick();
        waitForToast("添加生词成功");
        // 1001 is the tester's user id. Exactly one Word row is kept, keyed by the shown word,
        // with brackets stripped from the phonetics and the dictionary's audio URL.
        List<Word> book = new WordOp().findDataByUser(1001);
        assertEquals(1, book.size());
        assertEquals(key, book.get(0).key);
        assertFalse(book.get(0).pron.startsWith("["));
        assertTrue(book.get(0).audioUrl.startsWith("http://static.voa.example/dict/"));
    }

    /** Logged out, the server refuses (uid 0): the failure toast, nothing stored. */
    @Test
    public void addWordLoggedOutFails() {
        View root = openFirstWordDetail();
        root.findViewById(R.id.word_collect).performClick();
        waitForToast("添加生词失败...请重试");
        // Any row under uid 0 would mean the refused add was still stored.
        assertTrue(new WordOp().findDataByUser(0).isEmpty());
    }

    /**
     * The side menu's word entry opens the word book: the user's words, each playing its sound; a
     * sound the player cannot open plays nothing and the next one still plays.
     */
    @Test
    public void wordBookFromTheSideMenu() {
        login("tester");
        // The rows are saved straight through WordOp before the app starts, so the word book finds
        // them when it opens.
        Word saved = new Word();
        saved.userid = 1001;
        saved.key = "economy";
        saved.pron = "ɪˈkɒnəmi";
        saved.audioUrl = ECONOMY_MP3;
        new WordOp().saveData(saved);
        // Only economy's sound is registered to play; budget's URL is made to throw IOException
        // when it is set as a data source.
        allowAudio(ECONOMY_MP3);
        Word unreachable = new Word(); // newest first: row 0
        unreachable.userid = 1001;
        unreachable.key = "budget";
        unreachable.audioUrl = "http://static.voa.example/dict/budget.mp3";
        new WordOp().saveData(unreachable);
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreachable.audioUrl), new IOException("unreachable"));

        MainActivity main = AppStartTest.startApp();
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(android.view.Gravity.START);
        idle();
        main.findViewById(R.id.word_relativelayout).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // FragmentHolderActivity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentHolderActivity.class.getName(), next.getComponent().getClassName());
        FragmentHolderActivity holder = Robolectric.buildActivity(FragmentHolderActivity.class, next).setup().get();
        idle();
        ListView list = (ListView) holder.findViewById(R.id.wordbook_list);
        assertNotNull(list);
        // budget was saved last, so it is row 0 and economy is row 1. The word book brackets the
        // phonetics with no spaces, unlike the detail page.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("economy", text(row, R.id.word_key));
        assertEquals("[ɪˈkɒnəmi]", text(row, R.id.word_pron));
        // Only players that already exist are switched to EMULATE; players created after this loop
        // keep the default behaviour.
        for (MediaPlayer p : players) { // as on a device: a call in the wrong state throws
            ((ShadowMediaPlayer) Shadow.extract(p)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
        // budget's speaker is tapped first so that its failure comes before economy's; the test
        // then requires economy to be playing.
        list.getChildAt(0).findViewById(R.id.word_speaker).performClick();
        idle();
        row.findViewById(R.id.word_speaker).performClick();
        idle();
        assertTrue(isPlaying(ECONOMY_MP3));
    }

    /** The page's word player is released when the page goes. */
    @Test
    public void wordPlayerIsReleasedWithThePage() {
        StudyWordFragment page = openStudyPage(9001, StudyWordFragment.class);
        // Reads the page's private player by field name, so renaming voiceMediaPlayer breaks this
        // test.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(page, "voiceMediaPlayer");
        // commitNow removes the page synchronously, so its teardown has run before the check. END
        // is the shadow state a player reaches after release().
        page.getFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END,
                ((org.robolectric.shadows.ShadowMediaPlayer) org.robolectric.shadow.api.Shadow.extract(player)).getState());
    }
}
