/*
 * Lists quiz answers, one numbered row per string in answerList. The type given at construction
 * decides the styling. MY_ANSWER gives a wrong-answer background to rows whose entry in resultList
 * is 0. RIGHT_ANSWER recolors the answer text and never reads resultList.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldenix.voa.R;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> answerList;
	private List<Integer> resultList;
	private int type;
	public static final int MY_ANSWER = 1;
	public static final int RIGHT_ANSWER = 2;
	
	public AnswerAdapter(Context context, List<String> alist, List<Integer> rlist, int type) {
		this.answerList = alist;
		this.resultList = rlist;
		this.type = type;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return answerList.size();
	}

	@Override
	public Object getItem(int position) {
		return answerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (inflater != null) {
			// A new row is inflated on every call instead of reusing convertView, so a background
			// set for one position never carries over to another.
			view = inflater.inflate(R.layout.answer_item, null);
	        View answer_bg = view.findViewById(R.id.answer_background);
	        TextView answer_number = (TextView) view.findViewById(R.id.answer_number);
	        TextView answer_result = (TextView) view.findViewById(R.id.answer_result);
	        // Rows are numbered from 1, so position 0 shows "1".
	        answer_number.setText(String.valueOf(position + 1));
	        answer_result.setText(answerList.get(position));
	        
	        switch (type) {
			case MY_ANSWER : {
				// In MY_ANSWER mode resultList needs an entry for every answer. A 0 marks a wrong
				// answer; any other value keeps the default background.
				if (resultList.get(position) == 0) {
					answer_bg.setBackgroundResource(R.drawable.result_wrong);
				}
				break;
			}
			case RIGHT_ANSWER : {
				answer_result.setTextColor(0xFF5F8F05);
			}
			}
		}
		return view;
	}

}
