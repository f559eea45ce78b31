/*
 * Lists top-up packages for the currency named in Subject, one row per entry in image, price and
 * amount resource arrays that the constructor loads once. Each row's button builds a 15-character
 * order number and a purchase description. It hands them, with the fixed subject, amount and
 * price, to the BuyIyubiCallback if one is set. Without a callback a button press does nothing.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ChargeContentAdapter extends BaseAdapter {
	/**
	 * These three arrays are parallel by position. getCount uses prices.length, so imageIds and
	 * amounts must be at least as long.
	 */
	private int[] imageIds;
	private String[] amounts;
	private String[] prices;
	private LayoutInflater mInflater;

	private BuyIyubiCallback mBICB;

	private static final String TAG = ChargeContentAdapter.class
			.getSimpleName();
	private static final String Subject = "爱语币";

	public void setBuyIyubiCallback(BuyIyubiCallback cb) {
		mBICB = cb;
	}

	public ChargeContentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		TypedArray ta = context.getResources().obtainTypedArray(
				R.array.iyubi_images);
		int length = ta.length();
		imageIds = new int[length];
		for (int i = 0; i < length; i++) {
			// A missing resource gives id 0.
			imageIds[i] = ta.getResourceId(i, 0);
		}
		// The TypedArray is recycled only after every id has been copied out.
		ta.recycle();
		prices = context.getResources().getStringArray(R.array.iyubi_prices);
		amounts = context.getResources().getStringArray(R.array.iyubi_amounts);
	}

	@Override
	public int getCount() {
		return prices.length;
	}

	@Override
	public Object getItem(int position) {
		return prices[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This final copy lets the click listener keep the row's position.
		final int curPosition = position;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.iyubi_charge_item, null);
		}
		ImageView priceImage = ViewHolder.get(convertView,
				R.id.iyubi_charge_item_image);
		TextView priceText = ViewHolder
				.get(convertView, R.id.iyubi_charge_item_text);
		Button priceBtn = ViewHolder.get(convertView,
				R.id.iyubi_charge_item_btn);

		priceImage.setImageResource(imageIds[position]);
		priceText.setText(prices[position] + "元");
		// A new listener replaces the old one on every bind, so a reused row always buys the
		// package at its current position.
		priceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String otn = getOutTradeNo();
				String body = "本次花费" + prices[curPosition] + "购买"
						+ amounts[curPosition] + "爱语币";

				if (mBICB != null) {
					mBICB.call(otn, Subject, body, amounts[curPosition],
							prices[curPosition]);
				}
			}

		});

		return convertView;
	}

	/**
	 * 获取商户订单号
	 */
	private String getOutTradeNo() {
		// 形成时间
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		// 数字
		Random r = new Random();
		key = key + Math.abs(r.nextInt());
		// Ten date digits plus the random digits, cut to 15. For example, at 03-05 14:07:09 with a
		// random value of 1234567890, "03051407091234567890" becomes "030514070912345", so only
		// five random digits are kept.
		key = key.substring(0, 15);
		Log.e("Universal Trade No: ", key);
		return key;
	}

	/**
	 * Receives the order number, subject, description, currency amount and price as strings.
	 */
	public interface BuyIyubiCallback {
		public void call(String otn, String subject, String body,
				String amount, String price);
	}

}
