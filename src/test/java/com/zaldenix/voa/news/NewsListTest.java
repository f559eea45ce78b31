/*
 * Tests the main news list against the server's articles: the first fetch, refresh, paging, the
 * category filter, search, ad rows, the permission answer and a network failure. The server's
 * articles run downward from 9045, twenty to a page and forty-five in all, and the asserts check
 * ids and counts against that order. Private listeners are reached through fields read by
 * reflection, and scrolling is driven by calling the idle scroll callback after a selection and a
 * layout pass. PlayCatcher subscribes to the default EventBus to capture the event that a row tap
 * posts, and every test unregisters it in a finally block.
 */
package com.zaldenix.voa.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.adapter.SearchListAdapter;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class NewsListTest extends NewsTestBase {

    /**
     * Calls the fragment's refresh listener, held in its ofl field, directly, just as a pull-down
     * gesture would.
     */
    private void refresh() {
        ((SwipeRefreshLayout.OnRefreshListener) field(news, "ofl")).onRefresh();
    }

    /**
     * Selects the last row, lays out so that row is on screen, then reports an idle scroll, the
     * point at which the fragment checks whether to load the next page.
     */
    private void scrollToEnd() {
        ListView list = newsList();
        list.setSelection(list.getCount() - 1);
        layoutScreen();
        news.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void emptyDatabaseFetchesNewestAndStoresThem() {
        startApp();
        waitForArticles(20);
        assertEquals(9045, articles().get(0).voaid);
        // The rows are saved as well: reading a page of up to 50 from the database returns all 20.
        assertEquals(20, new VoaOp().findDataByPage(50, 0).size());
    }

    @Test
    public void refreshStoresNewerArticlesAndKeepsFavourites() {
        List<Voa> old = new ArrayList<>();
        // Five cached articles, 9026 to 9030, with placeholder titles; 9028 is then marked as a
        // favourite.
        for (int id = 9026; id <= 9030; id++) {
            Voa v = new Voa();
            v.voaid = id;
            v.title = "old " + id;
            old.add(v);
        }
        VoaOp op = new VoaOp();
        op.saveOrUpdateData(old);
        op.updateDataByCollection(9028);

        startApp();
        waitForArticles(5);                        // the cached list first
        assertEquals(9030, articles().get(0).voaid);
        refresh();
        // The refresh merges the server's 20 newest (9045 down to 9026), which include the cached
        // five, so the list stays at 20.
        waitFor("newest on top", () -> articles().get(0).voaid == 9045);
        assertEquals(20, articles().size());
        Voa kept = op.findDataById(9028);
        assertTrue(kept.favourite);                // local column kept
        assertEquals("Walking Every Day Helps the Heart", kept.title);   // server columns updated

        refresh();
        // A second refresh finds nothing newer than 9045.
        waitFor("no-new toast", () -> main.getString(R.string.newpost_no_new_art).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scrollingToTheEndLoadsOlderUntilNoMore() {
        startApp();
        waitForArticles(20);
        scrollToEnd();
        // The second page adds 20 more, so the last one is 9045-39 = 9006.
        waitForArticles(40);
        assertEquals(9006, articles().get(39).voaid);
        scrollToEnd();
        // The third page holds only the 5 left, 9005 to 9001, for 45 in all.
        waitForArticles(45);
        scrollToEnd();
        waitFor("no-more toast", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        // The final empty fetch adds nothing.
        assertEquals(45, articles().size());
    }

    @Test
    public void categoryMenuFiltersTheListAndSetsTheSubtitle() {
        startApp();
        waitForArticles(20);
        news.onOptionsItemSelected(new RoboMenuItem(R.id.action_category));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ContextMenuDialogFragment menu = (ContextMenuDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(ContextMenuDialogFragment.TAG);
        assertNotNull(menu);
        // The menu's first child holds one view per category; index 4 is the category checked
        // below.
        ViewGroup rows = (ViewGroup) ((ViewGroup) menu.getView()).getChildAt(0);
        rows.getChildAt(4).performClick();            // 健康
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("健康", main.getSupportActionBar().getSubtitle().toString());
        // Nine of the server's articles carry category 4, and each one shown must have it.
        assertEquals(9, articles().size());
        for (Voa v : articles()) {
            assertEquals(4, v.category);
        }
    }

    @Test
    public void searchListsMatchesTenAPageAndSaysWhenNothingMatches() {
        startApp();
        waitForArticles(20);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        final ListView results = (ListView) main.findViewById(R.id.search_list);
        TextView info = (TextView) main.findViewById(R.id.textView_search_info);

        search.setQuery("", true);                      // ignored
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, results.getAdapter().getCount());

        news.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));   // shows the search panel
        search.setQuery("the", true);
        // Search results come ten to a page.
        waitFor("first page", () -> results.getAdapter().getCount() == 10);
        layoutScreen();
        // Selecting row 9 and laying out brings the last result on screen; the private scroll
        // listener is then told the scroll is idle, which loads page two.
        results.setSelection(9);
        layoutScreen();
        ((AbsListView.OnScrollListener) field(results, AbsListView.class, "mOnScrollListener"))
                .onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> results.getAdapter().getCount() == 20);

        PlayCatcher catcher = new PlayCatcher();
        EventBus.getDefault().register(catcher);
        try {
            // Row 12 is on the second page; the player gets a one-item list with only that match,
            // not the whole result list.
            results.performItemClick(null, 12, 0);
            assertEquals(StudyNewActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1, catcher.event.currentList.size());
            assertEquals(0, catcher.event.playedPosition);
            assertEquals(((Voa) results.getAdapter().getItem(12)).voaid, catcher.event.currentList.get(0).voaid);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }

        // A query the test expects to match nothing, which empties the list and shows the
        // no-result text.
        search.setQuery("zzqqxx", true);
        waitFor("no result text", () -> main.getString(R.string.category_no_search_result).equals(info.getText().toString()));
        assertEquals(0, results.getAdapter().getCount());
    }

    @Test
    public void recycledSearchRowShowsNoSnippetOfTheItemBefore() {
        startApp();
        // found carries title and text match markers and the second item carries none, so reusing
        // the first row's view for it must clear both texts.
        Voa found = new Voa();
        found.titleFind = "1";
        found.textFind = "3";
        List<Voa> items = new ArrayList<>();
        items.add(found);
        items.add(new Voa());                           // no title or text match
        SearchListAdapter adapter = new SearchListAdapter(main, items);
        ListView parent = new ListView(main);
        View row = adapter.getView(0, null, parent);
        TextView title = (TextView) row.findViewById(R.id.matching_title);
        TextView content = (TextView) row.findViewById(R.id.matching_content);
        assertEquals("标题1处", title.getText().toString());
        assertEquals("正文3处", content.getText().toString());
        // Passing row back as convertView checks that the adapter reuses that view instead of
        // inflating a new one.
        assertEquals(row, adapter.getView(1, row, parent));
        assertEquals("", title.getText().toString());
        assertEquals("", content.getText().toString());
    }

    /** Records what the list posts to the player. */
    public static class PlayCatcher {
        /**
         * The last event received; it stays null until a post arrives.
         */
        PlayOneInListEvent<Voa> event;

        @Subscribe
        public void onEvent(PlayOneInListEvent<Voa> e) {
            event = e;
        }
    }

    @Test
    public void nonVipTapPastAnAdRowOpensTheRightArticle() {
        startApp();
        waitForArticles(20);
        // The ad row comes after the articles have loaded, bringing the count to 21 rows.
        waitFor("ad row", () -> workAdapter().getCount() == 21);     // ad at row 3 (house ads)
        assertTrue(!workAdapter().isEnabled(3));

        PlayCatcher catcher = new PlayCatcher();
        EventBus.getDefault().register(catcher);
        try {
            ListView list = newsList();
            list.performItemClick(null, 5, 0);
            ShadowActivity shadow = shadowOf(main);
            assertEquals(StudyNewActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            // Row 5 lies past the ad at row 3, so one is taken off: position 4, article 9045-4 =
            // 9041.
            assertEquals(4, catcher.event.playedPosition);
            assertEquals(9041, catcher.event.currentList.get(4).voaid);
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
    }

    @Test
    public void vipSeesNoAdRows() {
        StandInServer.makeVip("richuser");
        logIn("richuser");
        startApp();
        waitForArticles(20);
        // Idles one more second so that any delayed ad insertion would already have happened
        // before the count.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(20, workAdapter().getCount());
    }

    @Test
    public void youdaoLevelPutsAdRowsAtThreeEightAndThirteen() {
        // firstLevel is set before the start so the list is built with three ad rows.
        CrashApplication.getInstance().firstLevel = "2";
        startApp();
        waitForArticles(20);
        waitFor("three ad rows", () -> workAdapter().getCount() == 23);
        for (int row : new int[]{3, 8, 13}) {
            assertTrue(!workAdapter().isEnabled(row));
        }
        assertEquals(9034, ((Voa) workAdapter().getItem(14)).voaid);   // 14 - 3 ad rows = article 11
    }

    @Test
    public void storagePermissionAnswerReachesTheProxy() {
        startApp();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        // The start asks for storage write permission, and the test answers with a denial through
        // the activity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("申请权限失败,下载将无法完成!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerGivesNetworkToastAndKeepsCachedList() {
        List<Voa> cached = new ArrayList<>();
        Voa v = new Voa();
        v.voaid = 9001;
        v.title = "cached";
        cached.add(v);
        new VoaOp().saveOrUpdateData(cached);
        // The proxy property is set before the start so the refresh request cannot connect, while
        // the cached row still loads from the database.
        System.setProperty("http.proxyPort", "1");      // nothing listens there
        startApp();
        waitForArticles(1);
        refresh();
        waitFor("network toast", () -> "网络连接出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, articles().size());
        // The failed refresh leaves the cached row as it was.
        assertEquals("cached", articles().get(0).title);
    }
}
