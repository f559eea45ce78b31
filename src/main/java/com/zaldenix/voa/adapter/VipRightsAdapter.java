/*
 * Shows a fixed list of VIP rights, each row an icon and a text, with both read once from array
 * resources in the constructor. The row count comes from the text array, and getView indexes the
 * image array by the same position, so the image array needs at least as many entries.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;

public class VipRightsAdapter extends BaseAdapter {

	private int[] rightImageIds;// 功能图片
	private String[] rightTexts; // 功能文字
	private LayoutInflater mInflater;

	public VipRightsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);

		// Each typed-array entry is resolved to a drawable id, with 0 as the fallback for entries
		// that are not resources; recycle frees the array after reading.
		TypedArray ar = context.getResources().obtainTypedArray(
				R.array.vip_rights_images);
		int len = ar.length();
		rightImageIds = new int[len];
		for (int i = 0; i < len; i++) {
			rightImageIds[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();

		rightTexts = context.getResources().getStringArray(
				R.array.vip_rights_description);
	}

	@Override
	public int getCount() {
		return rightTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return rightTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout params of the row's root element are not
			// applied.
			convertView = mInflater.inflate(R.layout.vipright_item, null);
		}
		ImageView rightImage = ViewHolder.get(convertView,
				R.id.vipright_icon);
		TextView rightText = ViewHolder.get(convertView,
				R.id.vipright_text);
		ImageView stub = ViewHolder.get(convertView,
				R.id.vipright_stub);

		rightImage.setImageResource(rightImageIds[position]);
		rightText.setText(rightTexts[position]);
		// INVISIBLE hides the stub but keeps its space in the row layout.
		stub.setVisibility(View.INVISIBLE);
		return convertView;
	}

}
