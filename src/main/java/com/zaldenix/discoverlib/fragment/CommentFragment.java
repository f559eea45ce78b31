/*
 * Shows the comments of one article with pull-to-refresh paging. The article id arrives through
 * the arguments set by newInstance. The first page loads once, on the first onResume; pull-down
 * reloads page 1 and replaces the list, and pull-up requests currentPage + 1 and appends. Volley
 * callbacks only change the adapter data and currentPage, then send a code to handler, which
 * updates the views. Every request is tagged with the queue itself, so onDestroy can cancel them
 * together.
 */
package com.zaldenix.discoverlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldenix.discoverlib.R;
import com.zaldenix.discoverlib.adapter.CommentAdapter;
import com.zaldenix.discoverlib.callback.RequestCallBack;
import com.zaldenix.discoverlib.model.Comment;
import com.zaldenix.discoverlib.protocol.GetCommentRequest;
import com.zaldenix.discoverlib.widget.CustomToast;
import com.zaldenix.discoverlib.widget.LoadingCircle;

import java.util.ArrayList;

public class CommentFragment extends Fragment {

	private static final String TAG = CommentFragment.class.getSimpleName();

	private static final String ARTICLEID = "articleId";
	/**
	 * Page size sent with every request, including the initial load and both pull directions.
	 */
	private static final int PAGECOUNT = 8;

	Context mContext;
	View root, loadingLayout;
	TextView title;
	ImageButton backBtn;
	PullToRefreshListView commentlist;
	LoadingCircle loadingImage;
	CommentAdapter adapter;

	private RequestQueue requestQueue;
	private int articleId;
	/**
	 * Last page loaded. It is 0 until the first page arrives, is set to 1 by the initial load and
	 * by pull-down, and goes up by one with each successful pull-up.
	 */
	private int currentPage;
	private Animation rotate;
	/**
	 * Keeps onResume from fetching the first page again each time the fragment returns to the
	 * foreground.
	 */
	private boolean initFlag;

	public static CommentFragment newInstance(int articleId) {

		Bundle bundle = new Bundle();

		bundle.putInt(ARTICLEID, articleId);

		CommentFragment fragment = new CommentFragment();

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The activity is kept as the context. onCreate needs it for the animation and the request
		// queue, and the back button casts it back to Activity.
		this.mContext = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		articleId = getArguments().getInt(ARTICLEID);
		currentPage = 0;
		initFlag = false;
		rotate = AnimationUtils.loadAnimation(mContext, R.anim.loading_rotate);
		// This queue belongs to the fragment alone; onDestroy cancels everything tagged with it.
		requestQueue = Volley.newRequestQueue(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.comment_fragment, null);
		initview();

		title.setText(mContext.getString(R.string.comment_title));

		// The adapter starts with an empty list; initiateComment or a pull fills it.
		adapter = new CommentAdapter(mContext, new ArrayList<Comment>());

		commentlist.getRefreshableView().setAdapter(adapter);
		commentlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				GetCommentRequest rq = new GetCommentRequest(articleId, 1, PAGECOUNT, new RequestCallBack() {

					@Override
					public void requestResult(Request request) {
						GetCommentRequest res = (GetCommentRequest) request;
						// When there are no comments, only the "no more" toast shows and the list
						// stays as it is. On success the whole list is replaced and paging
						// restarts at page 1.
						if (res.hasNoComments()) {
							handler.sendEmptyMessage(3);
							return;
						} else if (res.isRequestSuccessful()) {
							adapter.replaceData(res.comments);
							currentPage = 1;
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				});
				// Using the queue as the tag is what lets onDestroy's cancelAll(requestQueue) find
				// this request.
				rq.setTag(requestQueue);
				requestQueue.add(rq);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the page after the last one loaded. For example, with currentPage 2 it
				// asks for page 3 of 8 comments.
				GetCommentRequest rq = new GetCommentRequest(articleId, currentPage + 1, PAGECOUNT, new RequestCallBack() {

					@Override
					public void requestResult(Request request) {
						GetCommentRequest res = (GetCommentRequest) request;
						if (res.hasNoComments()) {
							handler.sendEmptyMessage(3);
							return;
						} else if (res.isRequestSuccessful()) {
							adapter.addData(res.comments);
							// currentPage advances only on success, so a failed pull-up asks for
							// the same page again next time.
							currentPage++;
							handler.sendEmptyMessage(1);
						} else {
							// 511 且页码超过末页：没有更多；其他结果为请求失败
							handler.sendEmptyMessage(res.hasComments() ? 3 : 2);
						}
					}
				});
				rq.setTag(requestQueue);
				requestQueue.add(rq);
			}
		});
		return root;
	}

	private void initview() {
		title = (TextView) root.findViewById(R.id.titlebar_title);
		backBtn = (ImageButton) root.findViewById(R.id.titlebar_back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).onBackPressed();
			}
		});
		loadingLayout = root.findViewById(R.id.loading_layout);
		loadingImage = (LoadingCircle) root.findViewById(R.id.loading_iv);
		commentlist = (PullToRefreshListView) root.findViewById(R.id.comment_ptrlv);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!initFlag) {
			initiateComment();
			initFlag = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this queue, so pending results are dropped once the
		// fragment is destroyed.
		requestQueue.cancelAll(requestQueue);
	}

	private void initiateComment() {
		// The spinner keeps rotating until handler code 4 clears it.
		loadingImage.startAnimation(rotate);
		GetCommentRequest rq = new GetCommentRequest(articleId, 1, PAGECOUNT, new RequestCallBack() {

			@Override
			public void requestResult(Request request) {
				GetCommentRequest res = (GetCommentRequest) request;
				// Comments are appended and the page set to 1 only when hasComments is true. Both
				// branches end with code 4, which reveals the list.
				if (res.hasComments()) {
					adapter.addData(res.comments);
					currentPage = 1;
					handler.sendEmptyMessage(4);
					return;
				}
				// 无评论时也收起加载圈、显示列表，否则无法下拉刷新
				handler.sendEmptyMessage(4);
			}
		});
		rq.setTag(requestQueue);
		requestQueue.add(rq);
	}

	/**
	 * Maps result codes to UI updates. Codes 0 and 1 refresh the list after a replace or an
	 * append, 2 shows a server-error toast, 3 shows a no-more-comments toast, 4 ends the initial
	 * load, and 5 shows a newest toast. Every code except 4 also stops the pull-to-refresh
	 * indicator.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// server error
				commentlist.onRefreshComplete();
				CustomToast.showToast(mContext, R.string.server_error, 1000);
				break;
			case 3:// have no comment
				commentlist.onRefreshComplete();
				CustomToast.showToast(mContext, R.string.comment_nomore, 1000);
				break;
			case 4:// init completely
				loadingImage.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				commentlist.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				break;
			case 0:// pull to refresh complete

				adapter.notifyDataSetChanged();
				commentlist.onRefreshComplete();
				break;
			case 1:// loading more complete
				adapter.notifyDataSetChanged();
				commentlist.onRefreshComplete();
				break;
			case 5:// have the newest
				commentlist.onRefreshComplete();
				CustomToast.showToast(mContext, R.string.comment_newest, 1000);
			default:
				break;
			}
			// Returning true marks the message as handled.
			return true;
		}
	});
}
