/*
 * Robolectric tests of the discover page in the main screen. Each tile opens its screen, or asks a
 * logged-out user to log in, and sayings step forward. Headlines show read counts, text and paged
 * comments; the comment list still shows when the server is unreachable; and a CET answer sheet
 * parses with its test time placed ahead of its rows. openHub starts the app and switches to the
 * discover page. startNext is used where the new screen's content is checked, started where only
 * the intent is checked, and server is read to follow what the test server stores after each send.
 */
package com.zaldenix.voa.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Response;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldenix.discoverlib.AppGround;
import com.zaldenix.discoverlib.HeadlineActivity;
import com.zaldenix.discoverlib.R;
import com.zaldenix.discoverlib.Saying;
import com.zaldenix.discoverlib.Web;
import com.zaldenix.discoverlib.model.Article;
import com.zaldenix.discoverlib.model.CetAnswer;
import com.zaldenix.discoverlib.protocol.CetRequest;
import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.activity.FragmentHolderActivity;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.SearchUserActivity;
import com.zaldenix.voa.activity.setting.Constant;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

/** Issue 10 job 3: the discover hub's tiles, headlines with read counts and comments, sayings, friends. */
public class DiscoverHubTest extends DiscoverTestSupport {

    /**
     * Page 1 of the main pager holds the discover tiles, and idle lets the switch settle before
     * any tile is tapped.
     */
    private static MainActivity openHub() {
        MainActivity main = AppStartTest.startApp();
        ((ViewPager) main.findViewById(com.zaldenix.voa.R.id.main_pager)).setCurrentItem(1);
        idle();
        return main;
    }

    @Test
    public void tilesOpenTheirScreens() {
        MainActivity main = openHub();
        main.findViewById(R.id.news).performClick();
        // Screens whose content is checked are built with startNext; the others are checked only
        // through their intent with started.
        AppGround news = startNext(main, AppGround.class);
        assertEquals(main.getString(R.string.discover_news), news.getTitle().toString());
        main.findViewById(R.id.exam).performClick();
        // The exam tile passes its title as a string resource id, not as text.
        assertEquals(R.string.discover_exam, started(main, AppGround.class).getIntExtra("title", 0));
        main.findViewById(R.id.all).performClick();
        Web web = startNext(main, Web.class);
        assertEquals(main.getString(R.string.discover_about_offical), web.getTitle().toString());
        main.findViewById(R.id.collect_word).performClick();
        assertEquals("word", started(main, FragmentHolderActivity.class).getStringExtra("fragmentname"));
        main.findViewById(R.id.headline).performClick();
        started(main, HeadlineActivity.class);

        main.findViewById(R.id.saying).performClick();
        Saying saying = startNext(main, Saying.class);
        TextView english = saying.findViewById(R.id.saying_english);
        assertEquals("Where there is a will, there is a way.", english.getText().toString());
        assertEquals("有志者，事竟成。", ((TextView) saying.findViewById(R.id.saying_chinese)).getText().toString());
        // The next button replaces the saying in the same TextView, so the view fetched before the
        // tap shows the new text.
        saying.findViewById(R.id.saying_next).performClick();
        assertEquals("Practice makes perfect.", english.getText().toString());
    }

    @Test
    public void friendsTileAsksALoggedOutUserToLogIn() {
        MainActivity main = openHub();
        // While the user is logged out, both the friends tile and credit2gift lead to
        // LoginActivity.
        main.findViewById(R.id.discover_search_friend).performClick();
        started(main, LoginActivity.class);
        main.findViewById(R.id.credit2gift).performClick();
        started(main, LoginActivity.class);

        login("alice");
        main.findViewById(R.id.discover_search_friend).performClick();
        started(main, SearchUserActivity.class);
        main.findViewById(R.id.choujiang).performClick();
        // After login, the choujiang tile opens Web with uid=1003 in its url, and credit2gift's
        // url ends with the app id.
        assertTrue(started(main, Web.class).getStringExtra("url").contains("uid=1003"));
        main.findViewById(R.id.credit2gift).performClick();
        assertTrue(started(main, Web.class).getStringExtra("url").endsWith("&appid=" + Constant.getAppid()));
    }

    @Test
    public void headlinesShowTextReadCountsAndPagedComments() {
        MainActivity main = openHub();
        login("alice");
        main.findViewById(R.id.headline).performClick();
        HeadlineActivity headlines = startNext(main, HeadlineActivity.class);
        ListView list = headlines.findViewById(R.id.headline_list);
        waitFor("article list", () -> list.getAdapter().getCount() > 1);
        Article newest = (Article) list.getItemAtPosition(0);
        // Row 0 is the newest article, 9045.
        assertEquals(9045, newest.NewsId);
        // The expected count comes from the test server's own reads map, so the row must show that
        // number after the fixed label.
        Map<Integer, Integer> reads = server("reads");
        String count = "阅读 " + reads.get(9045);
        waitFor("read count", () -> count.equals(rowText(list, R.id.headline_item_count)));

        list.performItemClick(null, 0, 0);
        TextView text = headlines.findViewById(R.id.headline_detail_text);
        // A newline in the text means the multi-line article body has loaded.
        waitFor("article text", () -> text.getText().toString().contains("\n"));

        headlines.findViewById(R.id.headline_show_comments).performClick();
        idle();
        // The article starts with one comment on the server.
        waitFor("one comment", () -> comments(headlines).getRefreshableView().getAdapter().getCount() == 1);

        // an empty comment is refused; eight more make a second page
        headlines.findViewById(R.id.headline_comment_send).performClick();
        assertEquals(main.getString(R.string.headline_comment_empty), ShadowToast.getTextOfLatestToast());
        List<?> stored = server("newsComments");
        TextView edit = headlines.findViewById(R.id.headline_comment_edit);
        for (int i = 1; i <= 8; i++) {
            // Each send is checked against the server's stored list, so the eight comments arrive
            // one at a time and in order.
            int before = stored.size();
            edit.setText("comment " + i);
            headlines.findViewById(R.id.headline_comment_send).performClick();
            // the reply clears the box and opens the comments anew
            waitFor("comment " + i + " sent", () -> stored.size() == before + 1 && edit.length() == 0);
        }
        // The one earlier comment plus eight new ones make nine. The first page holds eight,
        // newest first, so row 0 is "comment 8".
        waitFor("first page of eight", () -> comments(headlines).getVisibility() == android.view.View.VISIBLE
                && comments(headlines).getRefreshableView().getAdapter().getCount() == 8);
        ListView rows = comments(headlines).getRefreshableView();
        layout(headlines);
        assertEquals("comment 8", rowText(rows, R.id.comment_item_content));

        // Pulling up loads page 2, which adds the single remaining comment: 8 + 1 = 9 rows.
        drag(comments(headlines), -800); // pull up: page 2
        waitFor("second page", () -> rows.getAdapter().getCount() == 9);
        layout(headlines);
        // A further pull finds no more comments and must show the no-more toast.
        drag(comments(headlines), -800); // nothing more
        waitFor("no more toast", () -> main.getString(R.string.comment_nomore).equals(ShadowToast.getTextOfLatestToast()));
        // Pulling down reloads only the newest page, going back to 8 rows.
        drag(comments(headlines), 800); // pull down: back to the newest page
        waitFor("refreshed", () -> rows.getAdapter().getCount() == 8);
    }

    /** The server cannot be reached when the comments open: the spinner stops and the (empty) list shows. */
    @Test
    public void commentsShowWhenTheServerCannotBeReached() {
        MainActivity main = openHub();
        main.findViewById(R.id.headline).performClick();
        HeadlineActivity headlines = startNext(main, HeadlineActivity.class);
        ListView list = headlines.findViewById(R.id.headline_list);
        waitFor("article list", () -> list.getAdapter().getCount() > 1);
        list.performItemClick(null, 0, 0);
        TextView text = headlines.findViewById(R.id.headline_detail_text);
        waitFor("article text", () -> text.getText().toString().contains("\n"));
        // Set only after the article text has loaded, so only the comment request fails.
        System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
        headlines.findViewById(R.id.headline_show_comments).performClick();
        waitFor("comment list shown", () -> comments(headlines).getVisibility() == android.view.View.VISIBLE);
        // The list shows empty, and the loading layout is hidden rather than left spinning.
        assertEquals(0, comments(headlines).getRefreshableView().getAdapter().getCount());
        assertEquals(android.view.View.GONE, headlines.findViewById(R.id.loading_layout).getVisibility());
    }

    /** A CET test block that gives its test time before its first row: the rows' audio hangs off that time. */
    @Test
    public void cetTestBlockWithTheTestTimeBeforeItsRows() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // testTime comes before the row, so the row's audio urls must be built from a time that
        // has already been read.
        parser.setInput(new StringReader("<data><testData><testTime>201506</testTime><row><number>1</number>"
                + "<sound>S1.mp3</sound><answer>A</answer></row></testData></data>"));
        CetRequest[] parsed = {null};
        // The request is never queued; its listener keeps the parsed request, and 4 is the level
        // that goes into the audio urls.
        CetRequest request = new CetRequest("http://cet.example/201506.xml", 4, r -> parsed[0] = (CetRequest) r);
        // The parser is handed over as a successful response, with delivery posted to the main
        // looper, so idle() must run before the checks.
        new ExecutorDelivery(new Handler(Looper.getMainLooper())).postResponse(request, Response.success(parser, null));
        idle();
        assertEquals(1, parsed[0].answerList.size());
        CetAnswer answer = parsed[0].answerList.get(0);
        // The sound url joins level 4, test time 201506 and the row's sound file; qsound uses Q
        // plus the row number, 1.
        assertEquals("http://cetaudio.example/4/201506/S1.mp3", answer.sound);
        assertEquals("http://cetaudio.example/4/201506/Q1.mp3", answer.qsound);
        assertEquals("A", answer.rightAnswer);
    }

    private static PullToRefreshListView comments(HeadlineActivity a) {
        return a.findViewById(R.id.comment_ptrlv);
    }

    private static String rowText(ListView list, int id) {
        // The row is built by the adapter with no recycled view, so its text can be read even when
        // that row is not on screen.
        android.view.View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
