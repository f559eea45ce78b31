/*
 * Lists private-message threads. Each row shows the sender's avatar, name, message count, a
 * formatted time and the last message rendered from HTML. Image src paths in the message are given
 * the portal prefix. The ImageGetter then loads each image from a local cache folder, using only
 * the file name. setList replaces the backing list, while addList appends to the current one.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.MessageLetter;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.util.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageLetterListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so an adapter built without a list shows nothing until setList or addList is
	 * called.
	 */
	private ArrayList<MessageLetter> mList = new ArrayList<MessageLetter>();
	private LayoutInflater mInflater;
	/**
	 * Built once per adapter from the application's default options, showing the default avatar
	 * while a portrait loads.
	 */
	private DisplayImageOptions mDisplayImageOptions = CrashApplication
			.getInstance().getDefaultDisplayImageOptionsBuilder()
			.showImageOnLoading(R.drawable.defaultavatar).build();

	public MessageLetterListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public MessageLetterListAdapter(Context context,
			ArrayList<MessageLetter> list) {
		mInflater = LayoutInflater.from(context);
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

	public void setList(ArrayList<MessageLetter> list) {
		this.mList = list;
	}

	public void addList(ArrayList<MessageLetter> list) {
		this.mList.addAll(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageLetter messageLetter = mList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.messageletter_item, null);
		}
		ImageView portrait = ViewHolder.get(convertView,
				R.id.messageletter_portrait);
		TextView username = ViewHolder.get(convertView,
				R.id.messageletter_username);
		TextView pmnum = ViewHolder.get(convertView, R.id.messageletter_pmnum);
		TextView dateline = ViewHolder.get(convertView,
				R.id.messageletter_dateline);
		TextView lastmessage = ViewHolder.get(convertView,
				R.id.messageletter_lastmessage);
		ImageView isNew = ViewHolder.get(convertView, R.id.isNew);

		// Message HTML goes through replaceExpressPath first, so the img tags reach imageGetter
		// with full URLs.
		lastmessage.setText(Html.fromHtml(replaceExpressPath(messageLetter.lastmessage),
				imageGetter, null));
		username.setText(messageLetter.name);
		CharSequence date;
		// 當年的消息不需要顯示年
		if (TimeUtil.isSameYear(
				Long.parseLong(messageLetter.dateline) * 1000L,
				System.currentTimeMillis())) {
			date = DateFormat.format("MM-dd kk:mm",
					Long.parseLong(messageLetter.dateline) * 1000L);
		} else {
			date = DateFormat.format("yyyy-MM-dd kk:mm",
					Long.parseLong(messageLetter.dateline) * 1000L);
		}
		dateline.setText(date);
		// For example, a pmnum of 3 shows as "[3]".
		pmnum.setText("[" + messageLetter.pmnum + "]");
		// 設置圖像
		ImageLoader.getInstance().displayImage(
				Constant.getUserimage() + messageLetter.friendid + "&size="
						+ "middle", portrait, mDisplayImageOptions);
		// Only "1" and "0" change the visibility. Any other value leaves whatever the reused row
		// last had.
		if (messageLetter.isnew.equals("1")) {
			isNew.setVisibility(View.VISIBLE);
		} else if (messageLetter.isnew.equals("0")) {
			isNew.setVisibility(View.GONE);
		}

		return convertView;
	}

	private String replaceExpressPath(String str) {
		// Each lazy match ends right after a src=" and inserts the prefix there. For example, <img
		// src="face/1.gif"> becomes <img src="PREFIX/face/1.gif">, where PREFIX is the portal base
		// in the replacement string.
		return str.replaceAll("(.*?)src=\"(.*?)", "$1src=\"http://portal.example/$2");
	}

	final Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// Only the last path segment is kept, so a source ending in "/face/12.gif" is looked
			// up as "12.gif" in the cache folder.
			drawable = Drawable.createFromPath("/mnt/sdcard/com.zaldenix.iyubaclient/comcom/"
					+ source.substring(source.lastIndexOf("/") + 1));

			// the file may not be cached locally
			if (drawable != null) {
				// Html.fromHtml needs bounds to lay out an image, so every image is drawn at 30 by
				// 30 pixels whatever its real size.
				drawable.setBounds(0, 0, 30, 30);
			}
			return drawable;
		}
	};
}
