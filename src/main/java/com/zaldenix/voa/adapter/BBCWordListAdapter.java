/*
 * Shows a word list in which each row holds a word and its definition in two TextPage views that
 * share one selection callback. Selecting text in either view opens a WordDialog that looks up the
 * selection if it is made only of ASCII letters; any other selection shows a toast. The list is
 * held by reference. setList swaps it, while addList and clearList change the list object itself,
 * so the caller's list changes too.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.VoaWord;
import com.zaldenix.voa.activity.widget.WordDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.subtitle.TextPage;
import com.zaldenix.voa.activity.widget.subtitle.TextPageSelectTextCallBack;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;

import java.util.List;

public class BBCWordListAdapter extends BaseAdapter {
    private static final String TAG = BBCWordListAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private List<VoaWord> mList;
    private Context mContext;

    /**
     * One instance is shared by every row. selectParagraph is empty, so only word selection has an
     * effect here.
     */
    TextPageSelectTextCallBack tp = new TextPageSelectTextCallBack() {

        @Override
        public void selectTextEvent(String text) {
            Log.e(TAG, "tp selectText : " + text);
            // matches() must cover the whole string, so "news" passes but "news," and "a b" fail.
            // An empty selection also passes.
            if (text.matches("^[a-zA-Z]*")) {
                WordDialog wordDialog = new WordDialog(mContext, R.style.MyDialogStyle);
                wordDialog.searchWord(text);
                wordDialog.show();
            } else {
                CustomToast.showToast(mContext, R.string.play_please_take_the_word, 1000);
            }
        }

        @Override
        public void selectParagraph(int px) {
        }

    };

    public BBCWordListAdapter(Context context, List<VoaWord> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mList = list;
    }

    public void setList(List<VoaWord> list) {
        this.mList = list;
    }

    public void addList(List<VoaWord> list) {
        // Needs a non-null list that supports addAll. Neither this method nor clearList notifies
        // the view, so the caller must call notifyDataSetChanged.
        this.mList.addAll(list);
    }

    public void clearList() {
        this.mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public VoaWord getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoaWord curItem = mList.get(position);
        // Rows are reused. Every text, background and callback below is set on each call, so
        // nothing from the earlier item stays.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_bbcword, null);
        }
        TextPage word = ViewHolder.get(convertView, R.id.bbcword_word);
        TextPage def = ViewHolder.get(convertView, R.id.newword_def);
        word.setText(curItem.word);
        def.setText(curItem.def);

        word.setBackgroundColor(Color.TRANSPARENT);
        def.setBackgroundColor(Color.TRANSPARENT);

        word.setTextpageSelectTextCallBack(tp);
        def.setTextpageSelectTextCallBack(tp);

        return convertView;
    }

}
