/*
 * Backs a list view of comments: it keeps the caller's list, lets the owner append to it or
 * replace its contents, and binds each comment's user name, send time, text and avatar into a
 * recycled row. The adapter never calls notifyDataSetChanged itself. After addData or replaceData,
 * the owner must notify the list, as CommentFragment does through its handler.
 */
package com.zaldenix.discoverlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenix.discoverlib.R;
import com.zaldenix.discoverlib.adapter.viewholder.ViewHolder;
import com.zaldenix.discoverlib.model.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private static final String TAG = CommentAdapter.class.getSimpleName();

	/**
	 * This is the same list instance the constructor receives. addData and replaceData change it
	 * in place, so the caller's list changes too.
	 */
	private List<Comment> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;

	public CommentAdapter(Context context, List<Comment> data) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = data;
	}

	public void addData(List<Comment> newDatas) {
		mDatas.addAll(newDatas);
	}

	public void replaceData(List<Comment> newDatas) {
		mDatas.clear();
		mDatas.addAll(newDatas);
	}
	
	/**
	 * On an empty list this returns a fresh Comment instead of null, so callers can read its
	 * fields without a null check.
	 */
	public Comment getFirstItem(){
		return getCount()>0 ? mDatas.get(0) : new Comment();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the comment, after
		// data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered. Each child view is then fetched
		// by id through ViewHolder.get.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
		}
		CircleImageView userimage = ViewHolder.get(convertView, R.id.comment_item_user_image);
		TextView username = ViewHolder.get(convertView, R.id.comment_item_username);
		TextView commentTime = ViewHolder.get(convertView, R.id.comment_item_sendtime);
		TextView commentContent = ViewHolder.get(convertView, R.id.comment_item_content);

		Comment curComment = (Comment) getItem(position);
		username.setText(curComment.getUserName());
		commentTime.setText(curComment.getCreateDate());
		commentContent.setText(curComment.getShuoShuo());
		// Universal Image Loader fetches the avatar asynchronously from the comment's image URL
		// into the circular view.
		ImageLoader.getInstance().displayImage(curComment.getImgSrc(), userimage);
		return convertView;
	}

}
