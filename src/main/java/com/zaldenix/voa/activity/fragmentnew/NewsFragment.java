/*
 * Shows a paged news list from the local VoaOp database and fills it from the server through
 * Volley TitleNewRequest calls, with a keyword search panel and a category menu. onViewCreated
 * wires the listeners and adapters, then loads the first page from the database and fetches from
 * the server only when that page is empty. Swipe-to-refresh fetches the newest items again, and
 * stopping a scroll on the last row fetches older ones. onResume picks a VIP or ad display
 * strategy that wraps the NewCardListAdapter in workAdapter, so click positions are mapped back
 * through that strategy. Search pages and the waiting dialog are driven by messages to the
 * fragment's handler, and storage permission is requested through MPermissions each time the page
 * becomes visible.
 */
package com.zaldenix.voa.activity.fragmentnew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.activity.fragment.strategy.ad.GoogleAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.ZaldenixAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.NonVipStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.ShowNewsListContentStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.VipStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.WeikeAdStrategy;
import com.zaldenix.voa.activity.fragment.strategy.ad.YoudaoAdStrategy;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.sqlite.op.VoaOp;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.adapter.NewCardListAdapter;
import com.zaldenix.voa.adapter.SearchListAdapter;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.SearchRequest;
import com.zaldenix.voa.protocol.TitleNewRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.twotoasters.jazzylistview.JazzyListView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuParams;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is its own news-list scroll listener, reached through PauseOnScrollListener. It is
 * also the click listener of the category menu dialog.
 */
public class NewsFragment extends Fragment
        implements AbsListView.OnScrollListener, OnMenuItemClickListener {
    /**
     * Serves as the log tag and as the page name passed to the analytics page start and end calls.
     */
    private static final String TAG = NewsFragment.class.getSimpleName();

    /** Request code for SD-card storage permission. */
    private static final int REQUEST_SDCARD_PERMISSION = 1;

    /** First time count for acquiring data from server while collecting data about the 1st page. */
    private static final int INITCOUNT = 20;

    /** Number of items per page. */
    private static final int PAGECOUNT = 20;

    /**
     * Set in onAttach to the host activity. Adapters, dialogs, toasts and the ad strategies all
     * use it, so it is null before attachment.
     */
    private Context mContext;
    /**
     * Captured in onCreate. It is used to show the category dialog and to check whether that
     * dialog is already added.
     */
    private FragmentManager mFragmentManager;

    /**
     * Local article store. The news list is filled by rereading this store after each server
     * result has been saved to it.
     */
    private VoaOp vop;

    /** Search keyword */
    private String searchWord;

    /**
     * Adapter of the search results list. Message 6 clears it at the start of each search, and
     * each page response appends to it.
     */
    private SearchListAdapter sla;
    /**
     * Underlying news adapter holding the Voa items. The strategy builds workAdapter around it in
     * onResume.
     */
    private NewCardListAdapter nla;

    /**
     * One-based page number of the next search request. Message 6 resets it to 1, and it is
     * incremented after every search response, including empty ones.
     */
    private int searchCurrPages = 1;

    /**
     * True while an older-articles request is in flight, so repeated idle stops at the bottom
     * don't queue duplicates. Both the success callback and the error listener clear it.
     */
    private boolean sendRequestMutex = false;

    /**
     * Values returned by getCaseNumber and switched on in switchStrategy. mContentStrategyCase is
     * compared with them to detect a change between resumes.
     */
    private static final int CASE_VIP = 0;
    private static final int CASE_ZALDENIX = 1;
    private static final int CASE_YOUDAO = 2;
    private static final int CASE_GOOGLE = 3;
    private static final int CASE_WEIKE = 4;

    /** News list show strategy is selected depend on vip or free level. */
    private int mContentStrategyCase = -1;

    /** Currently selected category. */
    private int mCurrentCategory;

    /** Assemble data and build category menu. */
    private CategoryDataAssembler mCategoryDataAssembler;

    /** The dialog which contains category list. */
    private ContextMenuDialogFragment mMenuDialogFragment;

    /** Current strategy for showing the news list content. */
    private ShowNewsListContentStrategy contentStrategy;
    /**
     * Built from nla by the current strategy in onResume and passed with the list to the
     * strategy's init. Click positions on it are mapped back to nla through
     * getOriginalAdapterPosition.
     */
    private BaseAdapter workAdapter;

    /**
     * These views are looked up from fragment_news in onCreateView and stay null until then.
     */
    SwipeRefreshLayout mNewsRefreshLayout;
    JazzyListView mNewsList;
    View mSearchPanel;
    TextView mSearchInfo;
    ListView mSearchList;

    /**
     * Message 8 creates a new dialog each time and message 9 dismisses the latest one. It is null
     * until the first older-articles load.
     */
    CustomDialog waitingDialog;
    View root;

    /**
     * Stores the activity as the context that everything created in onCreate and onViewCreated
     * relies on.
     */
    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG, "run onAttach");
        mContext = activity;
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu installs the search view, and creates the
     * database helper before any view exists.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "run onCreate");
        setHasOptionsMenu(true);
        vop     = new VoaOp();
        mFragmentManager = getFragmentManager();
    }

    /**
     * Inflates without attaching to the container; the returned root is what the fragment
     * framework adds itself.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        Log.e(TAG, "run onCreateView");
        root = inflater.inflate(R.layout.fragment_news, container, false);
        mNewsRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.news_refresh_layout);
        mNewsList          = (JazzyListView) root.findViewById(R.id.news_list);
        mSearchPanel       = root.findViewById(R.id.search_layout);
        mSearchInfo        = (TextView) root.findViewById(R.id.textView_search_info);
        mSearchList        = (ListView) root.findViewById(R.id.search_list);
        return root;
    }

    /**
     * The order matters here. nla must exist before initListData. The category assembler must
     * exist before the menu and before mCurrentCategory, because initListData compares against its
     * default code.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNewsRefreshLayout.setColorSchemeResources(R.color.blue, R.color.purple, R.color.orange, R.color.red);
        // Pulling the list down calls getNewData through ofl.
        mNewsRefreshLayout.setOnRefreshListener(ofl);
        mNewsList.setOnItemClickListener(newoicl);
        mNewsList.setOnItemLongClickListener(oilcl);
        // Pauses image loading during scrolls and flings, and still forwards scroll events to this
        // fragment, whose onScrollStateChanged loads older articles.
        mNewsList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        nla     = new NewCardListAdapter(mContext);
        // Set directly here; onResume then gives the list to the strategy along with workAdapter
        // built from nla.
        mNewsList.setAdapter(nla);

        mCategoryDataAssembler = new CategoryDataAssembler(getActivity());
        initMenuFragment();

        // Starting at the default category makes the first load read all categories by page.
        mCurrentCategory = mCategoryDataAssembler.getDefaultCategoryCode();

        initSearchPanel();

        // false means that an empty database page falls back to a server fetch.
        initListData(false);

        // As the pager's first page, setUserVisibleHint(true) comes before the fragment is attached
        // and that request is skipped; ask again now that there is a host.
        if (getUserVisibleHint()) {
            MPermissions.requestPermissions(this, REQUEST_SDCARD_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** This initializer method is used to set dialog-fragment parameters. */
    private void initMenuFragment() {
        // The dialog is built once here. onOptionsItemSelected only shows it, and onMenuItemClick
        // maps positions to categories through the same assembler.
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
        menuParams.setFitsSystemWindow(true);
        menuParams.setMenuObjects(mCategoryDataAssembler.buildCategoryMenuObjects());
        // Touching outside the dialog does not close it.
        menuParams.setClosableOutside(false);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
        // Clicks on categories come back to this fragment's onMenuItemClick.
        mMenuDialogFragment.setItemClickListener(this);
    }

    private void initSearchPanel() {
        // Starts with an empty list; results arrive page by page through messages 10 and 15.
        sla     = new SearchListAdapter(mContext, new ArrayList<Voa>());
        mSearchList.setAdapter(sla);
        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stamps the item as read with the current time, then redraws so the row can show
                // it at once.
                Voa theone = (Voa) sla.getItem(i);
                theone.isRead = System.currentTimeMillis();

                sla.notifyDataSetChanged();

                Intent intent = new Intent(getActivity(), StudyNewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);

                // Posts a one-item playlist with index 0, so playback covers this result alone and
                // not the rest of the search list.
                List<Voa> playlist = new ArrayList<>();
                playlist.add(theone);
                PlayOneInListEvent<Voa> event = new PlayOneInListEvent<>(playlist, 0);
                EventBus.getDefault().post(event);
            }
        });
        mSearchList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Runs only when scrolling stops with the last row visible. For example,
                        // with 20 results getCount is 20, so a last visible position of 19
                        // requests the next page.
                        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                            // Both messages request page searchCurrPages. Message 10 also copies
                            // stored favourite flags onto the results; message 15 does not.
                            if (mCurrentCategory == mCategoryDataAssembler.getDefaultCategoryCode()) {
                                handler.sendEmptyMessage(10);
                            } else {
                                handler.sendEmptyMessage(15);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // ignore
            }
        }));
    }

    /**
     * This method is used to acquire data from database and notify news list to update and show.
     * @param byCategory If difference category is clicked, then try to get data from database according
     * to this category id. If data have not downloaded, list will be blank, just wait for data.
     */
    private void initListData(boolean byCategory) {
        // Reads the first PAGECOUNT rows: from offset 0 by page for the default category, or by
        // category code otherwise.
        List<Voa> data;
        if (mCurrentCategory != mCategoryDataAssembler.getDefaultCategoryCode()) { // is NOT default category.
            data = vop.findDataByCategory(PAGECOUNT, mCurrentCategory);
        } else {
            data = vop.findDataByPage(PAGECOUNT, 0);
        }
        // A category switch replaces the list with whatever the database holds, even nothing, and
        // never contacts the server. Only the initial load fetches when the page is empty.
        if (byCategory) {
            if (data.size() >= 0) {   // Different from below(data.size() > 0).
                nla.setList(data);
                nla.notifyDataSetChanged();
            }
        } else {
            if (data.size() > 0) {    // data.size() > 0. if data had already downloaded, set data to list.
                nla.setList(data);
                nla.notifyDataSetChanged();
            } else {
                // getNewData fills the list later, when the server response arrives.
                getNewData();
            }
        }
    }

    /**
     * Runs on every resume, so a VIP change made elsewhere takes effect on return. For example,
     * once isVip turns true, the case moves from an ad case to CASE_VIP and a new VipStrategy is
     * built.
     */
    @Override public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page-level analytics.
        MobclickAgent.onPageStart(NewsFragment.TAG);

        // Build strategy select by content type.
        int curCase = getCaseNumber();
        if (mContentStrategyCase != curCase) {
            mContentStrategyCase = curCase;

            // Switch and build strategy between including advertisement or not.
            contentStrategy = switchStrategy(mContentStrategyCase);
            // workAdapter is rebuilt with each new strategy, because click mapping and ad loading
            // both work on the adapter that this strategy built.
            workAdapter     = contentStrategy.buildWorkAdapter(nla);

            // Gives the news list and the new adapter to the strategy.
            contentStrategy.init(mNewsList, workAdapter);

            // Request advertisement when categories which show ads are enabled.
            if (contentStrategy instanceof NonVipStrategy) {
                ((NonVipStrategy) contentStrategy).loadAd(workAdapter);
            }
        } else {
            // Same strategy as before: only ad strategies refresh their ads.
            if (contentStrategy instanceof NonVipStrategy) {
                ((NonVipStrategy) contentStrategy).refreshAd(mNewsList, workAdapter);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(NewsFragment.TAG);
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Drops pending messages so queued search or dialog steps don't run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * This method is used to determine the fragment item strategy according
     * to firstlevel of this app, for example 1 means zaldenix ads and 3 means Google ads.
     * @return 0 means Vip service, other means non-Vip service.
     */
    private int getCaseNumber() {
        int result;
        if (AccountManager.getInstance().isVip(mContext)) {
            result = CASE_VIP;
        } else {
            // VIP status takes precedence over firstLevel. For other users, 1, 3 and 4 each pick
            // their own case, and every other number, for example 2 or 0, falls back to
            // CASE_YOUDAO.
            switch (Integer.parseInt(CrashApplication.getInstance().firstLevel)) {
                case 1:
                    result = CASE_ZALDENIX;
                    break;
                case 3:
                    result = CASE_GOOGLE;
                    break;
                case 4:
                    result = CASE_WEIKE;
                    break;
                default:
                    result = CASE_YOUDAO;
                    break;
            }
        }
        return result;
    }

    /**
     * This method is used to select different strategy which defined by different companies.
     * @param strategyCase The case number returned by getCaseNumber().
     * @return ShowNewsListContentStrategy that will decide how to show the items
     * of list to user. For example, Youdao shows advertisement but Vip service does not.
     */
    private ShowNewsListContentStrategy switchStrategy(int strategyCase) {
        ShowNewsListContentStrategy result;
        // ZaldenixAdStrategy receives only index 3, and YoudaoAdStrategy receives 3, 8 and 13. The
        // VIP, Google and Weike strategies take no positions.
        List<Integer> adpos = new ArrayList<>();
        adpos.add(3);   // Set item index where advertisement is shown.
        switch (strategyCase) {
            case CASE_VIP:
                result = new VipStrategy();
                break;
            case CASE_ZALDENIX:
                result = new ZaldenixAdStrategy(mContext, adpos);
                break;
            case CASE_YOUDAO:
                // Add Advertisement for Youdao
                adpos.add(8);
                adpos.add(13);
                result = new YoudaoAdStrategy(mContext, adpos);
                break;
            case CASE_GOOGLE:
                result = new GoogleAdStrategy();
                break;
            case CASE_WEIKE:
                result = new WeikeAdStrategy();
                break;
            default:
                // The fallback also builds YoudaoAdStrategy, but with only index 3, because 8 and
                // 13 are added only inside the CASE_YOUDAO branch.
                result = new YoudaoAdStrategy(mContext, adpos);
                break;
        }
        return result;
    }

    /**
     * Each time the page becomes visible, storage permission is requested again, and MPermissions
     * routes the answer through the proxy to the annotated handlers.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Request SDCard-storage permission.
            MPermissions.requestPermissions(this, REQUEST_SDCARD_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);

        // Expects the first item of main_menu to carry a SearchView as its action view.
        SearchView searchView = (SearchView) menu.getItem(0).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submission as handled.
                searchAppointArticle(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not search; only a submitted query does.
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the search view swaps the news list for the search panel, and losing
                // focus swaps them back.
                if (hasFocus) {
                    showSearchLayout();
                } else {
                    hideSearchLayout();
                }
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Both callbacks are placed in the helper's static fields before deal is called with the
        // selected item.
        OptionsItemSelectedHelper.SearchCallback scb = new OptionsItemSelectedHelper.SearchCallback() {
            @Override
            public void call() {
                showSearchLayout();
            }
        };
        OptionsItemSelectedHelper.CategoryCallback ccb = new OptionsItemSelectedHelper.CategoryCallback() {
            @Override
            public void call() {
                // Skips showing when a fragment with the dialog's tag is already present, so
                // repeated taps don't stack dialogs.
                if (mFragmentManager.findFragmentByTag(ContextMenuDialogFragment.TAG) == null) {
                    mMenuDialogFragment.show(mFragmentManager, ContextMenuDialogFragment.TAG);
                }
            }
        };
        OptionsItemSelectedHelper.mScb = scb;
        OptionsItemSelectedHelper.mCcb = ccb;
        OptionsItemSelectedHelper.deal(getActivity(), item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the result to MPermissions, which reaches the success or fail handler below
        // through NewsFragment$$PermissionProxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(REQUEST_SDCARD_PERMISSION) public void onRequestSDCardPermissionSuccess() {
        // Ignore.
    }

    /**
     * Shows a two-second toast when storage access is refused.
     */
    @PermissionDenied(REQUEST_SDCARD_PERMISSION) public void onRequestSDCardPermissionFail() {
        CustomToast.showToast(getActivity(),
                "\u7533\u8bf7\u6743\u9650\u5931\u8d25,\u4e0b\u8f7d\u5c06\u65e0\u6cd5\u5b8c\u6210!", 2000);
    }

    private void showSearchLayout() {
        mSearchPanel.setVisibility(View.VISIBLE);
        mNewsList.setVisibility(View.GONE);
    }

    private void hideSearchLayout() {
        mSearchPanel.setVisibility(View.GONE);
        mNewsList.setVisibility(View.VISIBLE);
    }

    /**
     * An empty query keeps the previous searchWord and sends no request, but the info line is
     * still rewritten with the empty word.
     */
    private void searchAppointArticle(String word) {
        if (!word.equals("")) {
            searchWord = word;
            // Message 6 resets paging and clears the results before the first page request.
            handler.sendEmptyMessage(6);
        }
        mSearchInfo.setText(getResources().getString(R.string.category_search_info_1) +
                word +
                getResources().getString(R.string.category_search_info_2));
    }

    @Override public void onScroll(AbsListView absListView, int i, int i1, int i2) { /* ignore */}

    /**
     * When scrolling stops on the last row, asks the server for items past the last shown voaid.
     * It saves them, rereads up to PAGECOUNT rows from the database and appends those rows to the
     * list.
     */
    @Override public void onScrollStateChanged(AbsListView parent, int state) {
        switch (state) {
            case SCROLL_STATE_IDLE:
                if (parent.getLastVisiblePosition() == (parent.getCount() - 1) && !sendRequestMutex) {
                    sendRequestMutex = true;
                    // The last item's voaid is the boundary. For example, if the last row has
                    // voaid 5120, the request carries "5120" and the reread calls
                    // findOlderArticles with 5120 and 20.
                    final String maxid = "" + nla.getLastItem().voaid;
                    final int max_id   = Integer.parseInt(maxid);

                    // Message 8 shows the waiting dialog; message 9, sent by both callbacks,
                    // dismisses it.
                    handler.sendEmptyMessage(8);    // show waiting dialog

                    Response.ErrorListener el = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.sendEmptyMessage(9);
                            CustomToast.showToast(mContext, R.string.category_check_network, 1000);
                            sendRequestMutex = false;
                        }
                    };

                    RequestCallBack rc = new RequestCallBack() {
                        @Override
                        public void requestResult(Request result) {
                            TitleNewRequest res = (TitleNewRequest) result;
                            List<Voa> moredata = null;
                            // An out-of-range answer only shows a toast and appends nothing, but
                            // the dialog is still dismissed and the flag cleared below.
                            if (res.isRequestDataOutsideRange()) {
                                CustomToast.showToast(mContext, "\u6ca1\u6709\u66f4\u591a\u6570\u636e", 2000);
                            } else if (res.isRequestSuccessful()) {
                                vop.saveOrUpdateData(res.voasTemps);
                                // Load older articles of the general or the current specific category.
                                if (mCurrentCategory == mCategoryDataAssembler.getDefaultCategoryCode()) {
                                    moredata = vop.findOlderArticles(max_id, PAGECOUNT);
                                } else {
                                    moredata = vop.findOlderArticlesByCategory(max_id, PAGECOUNT, mCurrentCategory);
                                }
                                // Appends instead of replacing, so rows already shown stay.
                                nla.addList(moredata);
                                nla.notifyDataSetChanged();
                            }

                            handler.sendEmptyMessage(9);
                            sendRequestMutex = false;
                        }
                    };

                    // Uses the constructor without an explicit count, unlike the request in
                    // getNewData.
                    TitleNewRequest tr = new TitleNewRequest(maxid, 1, mCurrentCategory, el, rc);
                    CrashApplication.getInstance().getQueue().add(tr);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Invoke when some category in dialog is selected, then change with this category
     * current list's content.
     * @param clickedView The clicked view.
     * @param position The selected category index.
     */
    @Override public void onMenuItemClick(View clickedView, int position) {
        // The position indexes the assembler's menu objects, the same ones given to the dialog in
        // initMenuFragment.
        String categoryName = mCategoryDataAssembler.getCategoryName(position);
        int categoryCode = mCategoryDataAssembler.getCategoryCode(position);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(categoryName);

        // Reload the list as in onViewCreated(), for the selected category.
        mCurrentCategory = categoryCode;
        initListData(true);
    }

    /**
     * Fetches the newest INITCOUNT items, starting from id "0", for the current category.
     * Pull-to-refresh and an empty first load both call it.
     */
    private void getNewData() {
        // Check with server for new data.
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops the refresh spinner on the error path, as the success callback does.
                mNewsRefreshLayout.setRefreshing(false);
                CustomToast.showToast(getActivity(),
                        "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 1000);
            }
        };
        RequestCallBack rc = new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                mNewsRefreshLayout.setRefreshing(false);
                TitleNewRequest tr = (TitleNewRequest) result;
                // A missing or empty list shows a failure toast and changes nothing.
                if (tr.voasTemps != null && tr.voasTemps.size() > 0){
                    // Stores and reloads only if the first returned item is newer than the first
                    // shown one, or if more items came back than are listed. For example, with 12
                    // rows shown and 20 returned, the size test passes even when the first item is
                    // not newer.
                    if (tr.voasTemps.get(0).isNewerThan(nla.getFirstItem()) ||
                            tr.voasTemps.size() > nla.getList().size()) {
                        // Saved first so that the reread below includes the new rows.
                        vop.saveOrUpdateData(tr.voasTemps);

                        List<Voa> newdata;
                        if (mCurrentCategory == mCategoryDataAssembler.getDefaultCategoryCode()) {
                            // show all category.
                            newdata = vop.findDataByPage(PAGECOUNT, 0);
                        } else {
                            // show specific category.
                            newdata = vop.findDataByCategory(PAGECOUNT, mCurrentCategory);
                        }
                        // Replaces the list with the top PAGECOUNT rows, which drops any older
                        // pages added by scrolling.
                        nla.setList(newdata);
                        nla.notifyDataSetChanged();
                    } else {
                        CustomToast.showToast(getActivity(), R.string.newpost_no_new_art,
                                1000);
                    }
                } else {
                    CustomToast.showToast(getActivity(),
                            "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", 1000);
                }
            }
        };
        TitleNewRequest request = new TitleNewRequest("0", 1, INITCOUNT, mCurrentCategory, el,
                rc);
        CrashApplication.getInstance().getQueue().add(request);
    }

    private SwipeRefreshLayout.OnRefreshListener ofl = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNewData();
        }
    };

    private AdapterView.OnItemLongClickListener oilcl = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            // After confirmation, stores the path of the item's finished download under the
            // belladdress key. An unfinished download or a missing file only shows a toast.
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.setting_wakeup_set)
                    .setPositiveButton(R.string.alert_btn_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The item is read from workAdapter at the list position,
                                    // without mapping through the strategy.
                                    Voa voa = (Voa) workAdapter.getItem(position);
                                    DLTaskInfo taskInfo =
                                            DLManager.getInstance(mContext).getDLTaskInfo(voa.getDownloadTag());
                                    // Needs a task record that reports completion and a file that
                                    // still exists on disk.
                                    if (taskInfo != null && taskInfo.isCompleted()) {
                                        File f = taskInfo.getDownloadFile();
                                        if (f.exists()) {
                                            ConfigManager.getInstance(mContext).putString("belladdress",
                                                    f.getAbsolutePath());
                                            CustomToast.showToast(mContext, R.string.setting_wakeup_bellok, 2000 );
                                        } else {
                                            CustomToast.showToast(mContext, "文件已丢失！", 1000 );
                                        }
                                    } else {
                                        CustomToast.showToast(mContext, R.string.setting_wakeup_notdownload, 2000 );
                                    }
                                } })
                    .show();

            // Consumes the long press so that no ordinary click follows.
            return true;
        }
    };

    private AdapterView.OnItemClickListener newoicl = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the study screen, then posts all of nla's items with the clicked index, so
            // playback can go on through the list.
            Intent intent = new Intent();
            intent.setClass(mContext, StudyNewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);

            // Maps the position on workAdapter back to an index into nla's list, which is what the
            // event carries.
            int realPosition = contentStrategy.getOriginalAdapterPosition(workAdapter, position);
            List<Voa> list = nla.getList();

            Log.e(TAG, "realPosition : " + realPosition + " list.size : " + list.size());

            PlayOneInListEvent<Voa> event = new PlayOneInListEvent<>(list, realPosition);
            EventBus.getDefault().post(event);
        }
    };

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the fragment. Only messages 6, 8, 9, 10 and 15 are acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 6: // Start a new search for the appointed article.
                    searchCurrPages = 1;
                    // The new search starts over at page 1 with an empty list.
                    sla.clearList();
                    // Tell the list now, or a layout before the answer finds fewer rows than it
                    // counted and throws.
                    sla.notifyDataSetChanged();
                    if (mCurrentCategory == mCategoryDataAssembler.getDefaultCategoryCode()) {
                        // The first page goes through the same message as later pages loaded on
                        // scroll.
                        handler.sendEmptyMessage(10);
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                    break;
                case 8: // waiting Dialog
                    // Does not show the dialog once the fragment is detached.
                    if (!isDetached()) {
                        waitingDialog = new WaittingDialog().wettingDialog(mContext);
                        waitingDialog.show();
                    }
                    break;
                case 9: // Dismiss waiting Dialog
                    // The null check covers message 9 arriving before any dialog was made.
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    break;
                case 10: // Search the next page while the default category is selected.
                    SearchRequest request1 = new SearchRequest(searchWord, searchCurrPages, new RequestCallBack() {
                        @Override
                        public void requestResult(Request result) {
                            SearchRequest sr = (SearchRequest) result;
                            // Results are saved before they are shown, so later lookups by id can
                            // find them.
                            if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
                                vop.saveData(sr.voasTemps);
                            }
                            if (sla != null) {
                                if (sr.voasTemps == null || sr.voasTemps.size() == 0) {
                                    // Past the last page the results already listed stay; only an
                                    // empty result list says nothing matched.
                                    if (sla.getCount() == 0) {
                                    mSearchInfo.setText(R.string.category_no_search_result);
                                    }
                                } else {
                                    for (int i = 0; i < sr.voasTemps.size(); i++) {
                                        try {
                                            // In order to maintain same favourite status to these.
                                            Voa voaTemp = vop.findDataById(sr.voasTemps.get(i).voaid);
                                            if (voaTemp != null) {
                                                sr.voasTemps.get(i).favourite = voaTemp.favourite;
                                            } else {
                                                sr.voasTemps.get(i).favourite = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            sr.voasTemps.get(i).favourite = false;
                                        }
                                    }
                                    sla.addList(sr.voasTemps);
                                }
                            }
                            // Incremented even after an empty answer, so a further scroll to the
                            // bottom asks for the page after that.
                            searchCurrPages++;
                            sla.notifyDataSetChanged();
                        }
                    });
                    // Queued on the application's shared Volley queue; the callback runs when the
                    // response arrives.
                    CrashApplication.getInstance().getQueue().add(request1);
                    break;
                case 15: // Search the next page while a specific category is selected.
                    SearchRequest request2 = new SearchRequest(searchWord, searchCurrPages, new RequestCallBack() {
                        @Override
                        public void requestResult(Request result) {
                            SearchRequest sr = (SearchRequest) result;
                            if (sr.voasTemps != null && sr.voasTemps.size() != 0) {
                                vop.saveData(sr.voasTemps);
                            }
                            if (sla != null) {
                                if (sr.voasTemps == null || sr.voasTemps.size() == 0) {
                                    // Past the last page the results already listed stay; only an
                                    // empty result list says nothing matched.
                                    if (sla.getCount() == 0) {
                                    mSearchInfo.setText(R.string.category_no_search_result);
                                    }
                                } else {
                                    // Unlike message 10, results are added without looking up
                                    // stored favourite flags.
                                    sla.addList(sr.voasTemps);
                                }
                            }
                            searchCurrPages++;
                            sla.notifyDataSetChanged();
                        }
                    });
                    CrashApplication.getInstance().getQueue().add(request2);
                    break;
                default:
                    break;
            }
        }
    };
}
