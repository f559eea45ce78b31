/*
 * Shows a paged list of articles. A tap swaps the list for a detail panel holding the article
 * text, a comment box and a comment area. Pages arrive through Volley requests on one queue, and
 * each page that arrives triggers a second request for its read counts. Those counts are kept by
 * article id and take precedence over the count in the list data. Every request is tagged with
 * this activity so onDestroy can cancel them together. Back first closes the comment area, then
 * the detail panel, and only then leaves the screen.
 */
package com.zaldenix.discoverlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.zaldenix.discoverlib.adapter.viewholder.ViewHolder;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.fragment.CommentFragment;
import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.discoverlib.model.Article;
import com.zaldenix.discoverlib.model.ArticleDetail;
import com.zaldenix.discoverlib.protocol.GetArticleDetailRequest;
import com.zaldenix.discoverlib.protocol.GetArticlesRequest;
import com.zaldenix.discoverlib.protocol.ReadCountRequest;
import com.zaldenix.discoverlib.protocol.SendCommentRequest;
import com.zaldenix.discoverlib.widget.CustomToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 头条新闻：文章列表（带阅读数），点开看正文、发评论、看评论
 */
public class HeadlineActivity extends BasicActivity {

    /**
     * loadReadCounts sends every id of one page in a single request and matches counts by index,
     * so this size also bounds that request.
     */
    private static final int PAGE_COUNT = 10; // ReadCountRequest 最多返回 10 个阅读数
    /**
     * Passed as the category argument on every list request.
     */
    private static final int ALL_CATEGORIES = 119;

    private RequestQueue queue;
    private final List<Article> articles = new ArrayList<>();
    /**
     * Filled by loadReadCounts; a missing entry makes the row show Article.ReadCount instead.
     */
    private final Map<Integer, String> readCounts = new HashMap<>();
    private ArticleAdapter adapter;
    private ListView listView;
    private TextView moreView;
    private View detailLayout, commentContainer;
    private TextView detailTitle, detailInfo, detailText;
    private EditText commentEdit;
    /**
     * Last page that returned articles. It is 0 until the first load succeeds, and the footer asks
     * for currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * True while a list request is in flight, so repeated footer taps do not fetch the same page
     * twice.
     */
    private boolean loading;
    private Article currentArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discoverlib_headline);
        setTitle(R.string.discover_headline);
        queue = Volley.newRequestQueue(this);

        listView = (ListView) findViewById(R.id.headline_list);
        moreView = new TextView(this);
        moreView.setText(R.string.headline_more);
        moreView.setPadding(0, 30, 0, 30);
        moreView.setGravity(android.view.Gravity.CENTER);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticles(currentPage + 1);
            }
        });
        // The footer sits after the articles, so its list position equals articles.size(), which
        // the item click guards against.
        listView.addFooterView(moreView);
        adapter = new ArticleAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < articles.size()) {
                    showDetail(articles.get(position));
                }
            }
        });

        detailLayout = findViewById(R.id.headline_detail);
        commentContainer = findViewById(R.id.headline_comment_container);
        detailTitle = (TextView) findViewById(R.id.headline_detail_title);
        detailInfo = (TextView) findViewById(R.id.headline_detail_info);
        detailText = (TextView) findViewById(R.id.headline_detail_text);
        commentEdit = (EditText) findViewById(R.id.headline_comment_edit);
        findViewById(R.id.headline_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        findViewById(R.id.headline_show_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComments();
            }
        });

        // Starts with page 1; later pages come only from the footer.
        loadArticles(1);
    }

    private void loadArticles(final int page) {
        // Ignores the call while a page is loading; the callback clears the flag.
        if (loading) {
            return;
        }
        loading = true;
        GetArticlesRequest request = new GetArticlesRequest(PAGE_COUNT, ALL_CATEGORIES, page, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                loading = false;
                GetArticlesRequest res = (GetArticlesRequest) result;
                // Only a successful, non-empty page advances currentPage. After an empty or failed
                // reply, the next footer tap asks for the same page again.
                if (res.isRequestSuccessful() && res.articles.size() > 0) {
                    currentPage = page;
                    articles.addAll(res.articles);
                    adapter.notifyDataSetChanged();
                    // Read counts are requested only for the articles just added, not for the
                    // whole list.
                    loadReadCounts(res.articles);
                } else if (res.isRequestSuccessful()) {
                    CustomToast.showToast(HeadlineActivity.this, R.string.headline_no_more, 1000);
                } else {
                    CustomToast.showToast(HeadlineActivity.this, R.string.server_error, 1000);
                }
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void loadReadCounts(final List<Article> page) {
        // Builds a comma-separated id list in page order; ids 5, 9 and 12 give "5,9,12".
        StringBuilder ids = new StringBuilder();
        for (Article article : page) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(article.NewsId);
        }
        ReadCountRequest request = new ReadCountRequest(ids.toString(), new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                ReadCountRequest res = (ReadCountRequest) result;
                if (res.isRequestSuccessful()) {
                    // Counts are matched to articles by index, so the reply must follow the id
                    // order. The loop stops at the shorter of the two lengths and skips null
                    // entries.
                    for (int i = 0; i < page.size() && i < res.counts.length; i++) {
                        if (res.counts[i] != null) {
                            readCounts.put(page.get(i).NewsId, res.counts[i]);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void showDetail(Article article) {
        // Kept so that sendComment and showComments know the article, and so that a late detail
        // reply can be checked against it.
        currentArticle = article;
        listView.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        detailTitle.setText(article.Title);
        detailInfo.setText(article.CreatTime + "  " + article.Source);
        detailText.setText(R.string.discover_loading);
        final int articleId = article.NewsId;
        GetArticleDetailRequest request = new GetArticleDetailRequest(articleId, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                GetArticleDetailRequest res = (GetArticleDetailRequest) result;
                // Drops a reply that arrives after the user went back (currentArticle is null) or
                // opened another article, so old text never replaces the current one.
                if (currentArticle == null || currentArticle.NewsId != articleId) {
                    return;
                }
                if (res.isRequestSuccessful()) {
                    StringBuilder text = new StringBuilder();
                    // Each English sentence is followed by its Chinese line and a blank line; trim
                    // removes the final blank line.
                    for (ArticleDetail detail : res.details) {
                        text.append(detail.Sentence).append('\n').append(detail.Sentence_cn).append("\n\n");
                    }
                    detailText.setText(text.toString().trim());
                } else {
                    detailText.setText(R.string.server_error);
                }
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void sendComment() {
        String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.showToast(this, R.string.headline_comment_empty, 1000);
            return;
        }
        // A uid of 0 means nobody is logged in. The host's login screen is started by the class
        // name stored in Account, and the typed comment stays in the box.
        if (Account.uid == 0) {
            // 未登录：打开宿主的登录界面
            if (Account.loginActivityClassName != null) {
                try {
                    startActivity(new Intent(this, Class.forName(Account.loginActivityClassName)));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Posts under the current article's id; only a successful response clears the box and
        // reloads the comments.
        SendCommentRequest request = new SendCommentRequest(String.valueOf(Account.uid), currentArticle.NewsId, content);
        request.setResListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                commentEdit.setText("");
                CustomToast.showToast(HeadlineActivity.this, R.string.headline_comment_sent, 1000);
                showComments();
            }
        });
        request.setTag(this);
        queue.add(request);
    }

    private void showComments() {
        commentContainer.setVisibility(View.VISIBLE);
        // Replaces any earlier comment fragment with a fresh one for this article.
        // commitAllowingStateLoss lets this run from a network callback even after the activity's
        // state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.headline_comment_container, CommentFragment.newInstance(currentArticle.NewsId))
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: comments first, then the detail panel, then the
        // activity itself.
        if (commentContainer.getVisibility() == View.VISIBLE) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.headline_comment_container);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            commentContainer.setVisibility(View.GONE);
        } else if (detailLayout.getVisibility() == View.VISIBLE) {
            // With currentArticle cleared, a detail reply still in flight is ignored.
            currentArticle = null;
            detailLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, so no callback reaches these views
        // after destruction.
        queue.cancelAll(this);
        super.onDestroy();
    }

    private class ArticleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public Object getItem(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.discoverlib_headline_item, parent, false);
            }
            // ViewHolder caches these lookups in the row's tag, so a recycled row skips
            // findViewById.
            TextView title = ViewHolder.get(convertView, R.id.headline_item_title);
            TextView desc = ViewHolder.get(convertView, R.id.headline_item_desc);
            TextView time = ViewHolder.get(convertView, R.id.headline_item_time);
            TextView count = ViewHolder.get(convertView, R.id.headline_item_count);
            Article article = articles.get(position);
            title.setText(article.Title);
            desc.setText(article.DescCn);
            time.setText(article.CreatTime);
            // A fetched read count, once present, replaces the count that came with the list.
            String readCount = readCounts.get(article.NewsId);
            count.setText(getString(R.string.headline_read_count,
                    readCount != null ? readCount : String.valueOf(article.ReadCount)));
            return convertView;
        }
    }
}
