/*
 * Shows a list of Comment objects, one CommentItemView per row, and reuses recycled rows. Every
 * row gets the same Player, so all voice comments in the list play through one player. getView
 * rebinds the comment data and the reply click handler on every call. The handler sends an
 * app-local "toreply" broadcast carrying the author's name.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldenix.play.Player;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.Comment;
import com.zaldenix.voa.adapter.itemview.CommentItemView;

import java.util.ArrayList;

/**
 * 评论列表：每行一个 CommentItemView(文字或语音评论)，所有行共用一个 Player 播放语音评论。
 * 回复按钮发出 "toreply" 广播(extra "username")，评论页据此预填 "回复 用户名:"。
 */
public class CommentListBetaAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<Comment> mList;
	/**
	 * One player for the whole adapter. It is handed to a row only when the row is first inflated,
	 * because a recycled row already holds it.
	 */
	private final Player mPlayer = new Player();

	public CommentListBetaAdapter(Context context, ArrayList<Comment> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemView itemView;
		if (convertView == null) {
			// Inflated from XML so that CommentItemView.onFinishInflate finds its children.
			itemView = (CommentItemView) LayoutInflater.from(mContext).inflate(R.layout.listitem_comment_row,
					parent, false);
			itemView.setPlayer(mPlayer);
		} else {
			itemView = (CommentItemView) convertView;
		}
		final Comment comment = mList.get(position);
		itemView.setData(comment);
		// The listener is replaced on each bind, so a recycled row replies to the comment it now
		// shows and not to the one it held before.
		itemView.findViewById(R.id.reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("toreply");
				intent.putExtra("username", comment.username);
				// Restricting the intent to this app's own package keeps the broadcast from
				// reaching receivers in other apps.
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			}
		});
		return itemView;
	}
}
