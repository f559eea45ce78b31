/*
 * Lets the signed-in user search for other users by keyword, within a range chosen from a spinner.
 * It pages through the results as the list is scrolled to its end, and it opens a chat with, or
 * sends a follow request for, a result. clickSubmit starts a new search at page 1, and
 * onScrollStateChanged asks for curPage + 1 when the list stops at its last row. Both go through
 * sendSearchRequest, which queues one page request on the app's shared request queue and keeps it
 * in mPendingRequest until its reply or error clears it. Views are bound in onCreate, and the
 * listeners and adapter that use them are set in onPostCreate.
 */
package com.zaldenix.voa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.SearchItem;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.SearchResultAdapter;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.NightModeManager;
import com.zaldenix.voa.protocol.RequestAddAttention;
import com.zaldenix.voa.protocol.RequestSearchList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SearchUserActivity extends AppCompatActivity
        implements AbsListView.OnScrollListener {
    private static final String TAG = SearchUserActivity.class.getSimpleName();

    @BindView(R.id.searchuser_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.searchuser_result_lv)
    ListView listView;
    @BindView(R.id.searchuser_range_spinner)
    Spinner searchWhereSpinner;
    @BindView(R.id.searchuser_input_edt)
    EditText editText;
    @BindView(R.id.searchuser_hugehint_tv)
    TextView shake_text;

    CustomDialog waitingDialog;

    private SearchResultAdapter adapter;
    private NightModeManager nightModeManager;
    private WindowManager mWindowManager;
    /**
     * Keyword and type of the search whose results the list shows. clickSubmit skips a submit that
     * repeats both, and paging reuses them.
     */
    private int mCurrentSearchedType;
    private String mCurrentSearchedKeyword = "";
    /**
     * Last page merged into the list. It starts at 1 and changes only when a page reply succeeds.
     */
    private int curPage = 1;
    /**
     * Search type values in the same order as the spinner's entries, so the selected position
     * indexes into this array.
     */
    private int[] mSearchTypes;
    /** The page request still waiting for its reply; null when none is pending. */
    private RequestSearchList mPendingRequest;
    /** Set when a page came back empty: the current search has no further page to ask for. */
    private boolean mLastPageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchuser);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        nightModeManager = new NightModeManager(mWindowManager, this);
        // Binding must follow setContentView so the ids resolve. It must also come before
        // setSupportActionBar, which takes the bound toolbar.
        ButterKnife.bind(this);
        waitingDialog = waitingDialog();
        setSupportActionBar(mToolbar);
        mSearchTypes = getResources().getIntArray(R.array.entryValues_searchwhere);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Consumes every editor action by returning true, but only prints the text and the action.
        // The search itself starts from the submit button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = editText.getText().toString();
                System.out.println("mContentEdt====" + content);
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    System.out.println("dahsidshdaahskadasjdsjdjfksjfk");
                }
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    System.out.println("IME_ACTION_DONE");
                }
                if (EditorInfo.IME_ACTION_GO == actionId) {
                    System.out.println("IME_ACTION_GO");
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {
                // Opens a chat with the tapped user, passing the result's uid and username as
                // extras.
                SearchItem item = (SearchItem) adapter.getItem(position);
                Intent intent = new Intent(SearchUserActivity.this,
                        ChattingActivity.class);
                intent.putExtra("friendid", item.uid);
                intent.putExtra("currentname", item.username);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(this);

        // The adapter starts with an empty list and is filled by the first successful page.
        adapter = new SearchResultAdapter(this, new ArrayList<SearchItem>());
        adapter.setFollowUserCallback(new SearchResultAdapter.FollowUserCallback() {
            @Override
            public void call(String followedId) {
                // Pairs the signed-in user's id with the tapped result's id. The toast tells a
                // success apart from an already-followed user and from any other failure.
                RequestAddAttention request = new RequestAddAttention(AccountManager.getInstance().userId
                        , followedId, new RequestCallBack() {
                    @Override
                    public void requestResult(Request result) {
                        RequestAddAttention attention = (RequestAddAttention) result;
                        if (attention.isRequestSuccessful()) {
                            CustomToast.showToast(SearchUserActivity.this, R.string.social_success_attention, 1000);
                        } else {
                            if (attention.isAttentioned()) {
                                CustomToast.showToast(SearchUserActivity.this, R.string.social_attentioned, 1000);
                            } else {
                                CustomToast.showToast(SearchUserActivity.this, R.string.social_failed_attention, 1000);
                            }
                        }
                    }
                });
                CrashApplication.getInstance().getQueue().add(request);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        nightModeManager.checkMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Every item is reported as handled, including items other than home.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        nightModeManager.remove();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    /**
     * Only the idle state is handled, so paging is checked once when scrolling stops rather than
     * on every scroll frame.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // reached the end of the list: load the next page of the current search, unless one
                // is still on its way or the last page was already reached
                if (mPendingRequest == null && !mLastPageLoaded && !mCurrentSearchedKeyword.equals("")
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Example: with 20 rows from page 1 loaded, stopping with row 19 visible
                    // (count 20 minus 1) asks for page 2. That page is appended to the list, not
                    // swapped in.
                    sendSearchRequest(mCurrentSearchedKeyword, mCurrentSearchedType, curPage + 1, false);
                }
                break;
        }
    }

    @OnClick(R.id.searchuser_submit_btn)
    void clickSubmit() {
        // The spinner position picks the type. An empty keyword, or the same keyword and type as
        // the search already shown, sends nothing.
        String keyword = editText.getText().toString();
        int type = mSearchTypes[searchWhereSpinner.getSelectedItemPosition()];
        if (keyword == null || keyword.equals("")
                || (keyword.equals(mCurrentSearchedKeyword) && type == mCurrentSearchedType)) {
            return;
        }

        // Stored before any reply arrives, so paging and the repeat check use the new search while
        // its first page is still pending.
        mCurrentSearchedKeyword = keyword;
        mCurrentSearchedType = type;
        sendSearchRequest(keyword, type, 1, true);
    }

    private void sendSearchRequest(String keyword, int type, int pageNum, boolean isFirstPage) {
        // A new search drops the reply of a page still pending, so it cannot land in the new list.
        if (mPendingRequest != null) {
            mPendingRequest.cancel();
        }
        // The wait dialog stays up until the reply callback or the error listener dismisses it.
        waitingDialog.show();

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the pending request lets a later submit or scroll send again. The list
                // is hidden and the large hint text is shown in its place, while curPage and
                // mLastPageLoaded stay as they were.
                mPendingRequest = null;
                waitingDialog.dismiss();
                shake_text.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                CustomToast.showToast(SearchUserActivity.this, "查找失败，请稍后重试", 1000);
            }
        };
        RequestCallBack callBack = new RequestCallBack() {
            public void requestResult(Request results) {
                RequestSearchList searchResult = (RequestSearchList) results;
                mPendingRequest = null;
                waitingDialog.dismiss();
                // An empty page ends the search's paging; a new first page starts it again.
                mLastPageLoaded = !searchResult.isRequestSuccessful();
                if (searchResult.isRequestSuccessful()) {
                    shake_text.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // curPage moves only here, so it names the last page merged into the list.
                    curPage = pageNum;
                    // A first page replaces the list and invalidates the adapter, while a later
                    // page is appended and the adapter is told its data changed.
                    if (isFirstPage) {
                        adapter.setList(searchResult.list);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        adapter.addList(searchResult.list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty reply keeps the rows already shown and only tells the user that no
                    // matching users were found.
                    CustomToast.showToast(SearchUserActivity.this, R.string.social_no_similar_user, 1000);
                }
            }
        };

        int uid = AccountManager.getInstance().userId;
        RequestSearchList request = new RequestSearchList(uid, keyword, type, pageNum, errorListener, callBack);
        // Recorded so that scroll paging waits for this reply and a new search can cancel it.
        mPendingRequest = request;
        CrashApplication.getInstance().getQueue().add(request);
    }

    /**
     * Builds the wait dialog from the wetting layout. It is made once in onCreate and reused for
     * every request.
     */
    private CustomDialog waitingDialog() {
        View layout = getLayoutInflater().inflate(R.layout.wetting, null);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        return customBuilder.setContentView(layout).create();
    }
}
