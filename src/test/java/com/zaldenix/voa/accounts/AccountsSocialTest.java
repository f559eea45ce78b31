/*
 * Tests the logged-in social screens through their UI: the personal centre with its message
 * threads, chat, log-out, and the user search with follow and paging. Lists are measured and laid
 * out by hand so that their rows exist as child views and can be read and tapped. Search state is
 * read from the latest dialog, which stands for a request on its way. Each test logs in through
 * the shared helper and then waits on the views or on toasts, since the answers arrive later on
 * the looper.
 */
package com.zaldenix.voa.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.ChattingActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.activity.SearchUserActivity;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsSocialTest extends AccountsTestSupport {

    /**
     * Under Robolectric a list has no children until it is measured and laid out. The fixed 480 by
     * 1600 bounds make it create rows, and measure(0, 0) passes unspecified specs.
     */
    private static ListView list(Activity a, int id) {
        ListView l = (ListView) a.findViewById(id);
        l.measure(0, 0);
        l.layout(0, 0, 480, 1600);
        return l;
    }

    /** Whether a search request is on its way (its waiting dialog shows). */
    private static boolean searching() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Taps row i of a list, as a user does. */
    private static void tapRow(ListView l, int i) {
        // getChildAt counts from the first visible row, so i is both the child index and the
        // adapter position only while the list is at its top.
        l.performItemClick(l.getChildAt(i), i, l.getAdapter().getItemId(i));
    }

    @Test
    public void personalCentreMessagesChatAndLogOut() {
        MeActivity me = logIn("alice", "123456");
        // The centre is checked after a pause and resume, as when the user returns from the log-in
        // screen.
        comeBack(me);
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_login_ll).getVisibility());
        assertEquals("alice", text(me, R.id.me_username_tv));
        assertEquals(me.getString(R.string.person_common_user), text(me, R.id.me_vipstate_tv));
        // The list is laid out again on each check, because rows that arrive later need a new
        // layout to appear.
        waitFor("messages", () -> list(me, R.id.me_message_lv).getAdapter().getCount() == 1);
        ListView threads = list(me, R.id.me_message_lv);
        // Alice's single thread is with bob; tapping it opens the chat with his id, 1004, and his
        // name as the action bar title.
        assertEquals("bob", ((TextView) threads.getChildAt(0).findViewById(R.id.messageletter_username)).getText().toString());

        tapRow(threads, 0);
        ChattingActivity chat = startNext(me, ChattingActivity.class);
        assertEquals("1004", chat.getIntent().getStringExtra("friendid"));
        assertEquals("bob", chat.getSupportActionBar().getTitle());
        ListView messages = (ListView) chat.findViewById(R.id.chatting_message_lv);
        waitFor("conversation", () -> messages.getAdapter().getCount() > 0);
        // The count before sending lets the wait below look for exactly one added message.
        int before = messages.getAdapter().getCount();
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // An empty message is refused with a toast straight away, with no request, so the toast is
        // checked without waiting.
        assertEquals(chat.getString(R.string.chatting_empty), ShadowToast.getTextOfLatestToast());
        type(chat, R.id.chatting_input_edt, "See you tomorrow");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        waitFor("message sent", () -> messages.getAdapter().getCount() == before + 1);
        // A sent message clears the input field.
        assertEquals("", text(chat, R.id.chatting_input_edt));

        // Logging out on the centre switches it to the logged-out layout, zeroes the static uid
        // and clears the saved password.
        me.findViewById(R.id.me_logout_btn).performClick();
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_nologin_ll).getVisibility());
        assertEquals(0, Account.uid);
        assertEquals("", ConfigManager.getInstance(RuntimeEnvironment.getApplication()).loadString("userPwd"));
        assertTrue(!AccountManager.getInstance().checkUserLogin());
    }

    @Test
    public void findUsersFollowAndOpenChat() {
        logIn("alice", "123456");
        // The friend tile is looked up by its resource name; if the name is missing, getIdentifier
        // gives 0 and the click below throws.
        int tile = main.getResources().getIdentifier("discover_search_friend", "id", main.getPackageName());
        main.findViewById(tile).performClick(); // the discover hub's friend tile
        SearchUserActivity search = startNext(main, SearchUserActivity.class);
        ListView results = (ListView) search.findViewById(R.id.searchuser_result_lv);
        // An idle scroll before any search must not start a request.
        search.onScrollStateChanged(results, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse("no search yet, nothing to page", searching());

        type(search, R.id.searchuser_input_edt, "zzz");
        click(search, R.id.searchuser_submit_btn);
        // A query with no matches gives a toast, not an empty list.
        waitToast(search.getString(R.string.social_no_similar_user));

        type(search, R.id.searchuser_input_edt, "car");
        click(search, R.id.searchuser_submit_btn);
        waitFor("results", () -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
        ListView shown = list(search, R.id.searchuser_result_lv);
        assertEquals("carol", ((TextView) shown.getChildAt(0).findViewById(R.id.searchlist_username)).getText().toString());
        shown.getChildAt(0).findViewById(R.id.follow_button).performClick();
        waitToast(search.getString(R.string.social_success_attention));
        // Clearing the recorded toasts makes the next wait match only a toast from the next tap.
        ShadowToast.reset();
        shown.getChildAt(0).findViewById(R.id.follow_button).performClick();
        waitToast(search.getString(R.string.social_attentioned));

        // scrolling to the end asks for the next page; there is none
        ShadowToast.reset();
        search.onScrollStateChanged(shown, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitToast(search.getString(R.string.social_no_similar_user));
        // The search for the next page finds nothing, so the single row stays; a second idle
        // scroll asks for no more.
        assertEquals(1, results.getAdapter().getCount());
        search.onScrollStateChanged(shown, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertFalse("past the last page, nothing more is asked", searching());

        ((Spinner) search.findViewById(R.id.searchuser_range_spinner)).setSelection(1); // by user id
        type(search, R.id.searchuser_input_edt, "1004");
        click(search, R.id.searchuser_submit_btn);
        // The wait casts the adapter's item to SearchItem and compares its name, so the check does
        // not depend on row views.
        waitFor("bob found", () -> results.getAdapter().getCount() == 1
                && "bob".equals(((com.zaldenix.voa.activity.sqlite.mode.SearchItem) results.getAdapter().getItem(0)).username));
        tapRow(list(search, R.id.searchuser_result_lv), 0);
        ChattingActivity chat = startNext(search, ChattingActivity.class);
        assertEquals("1004", chat.getIntent().getStringExtra("friendid"));
        // A result row opens chat with the user's id and name as extras.
        assertEquals("bob", chat.getIntent().getStringExtra("currentname"));
    }
}
