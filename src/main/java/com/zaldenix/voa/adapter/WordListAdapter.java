/*
 * Lists a caller-supplied set of Word entries, each showing its key, a pronunciation, a fixed
 * definition string and a speaker icon that plays the word's audio through one Player owned by
 * this adapter. The public modeDelete flag switches rows between study mode and delete mode, where
 * a check box reflects each word's isDelete flag. Changes to that flag or to the list show only
 * after the list is redrawn. releasePlayer stops and releases the Player.
 */
package com.zaldenix.voa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.play.Player;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;

import java.util.ArrayList;

/**
 * 陌生词汇的数据适配器
 */

public class WordListAdapter extends BaseAdapter {

    private ArrayList<Word> mList = new ArrayList<Word>();
    public boolean modeDelete = false;

    private LayoutInflater mInflater;
    private String mNotRememberStr;

    private Player mPlayer;

    public WordListAdapter(Context context, ArrayList<Word> list) {
        mInflater = LayoutInflater.from(context);
        mNotRememberStr = context.getResources().getString(R.string.wladapter_info1);
        mPlayer = new Player();
        // The caller's list is kept by reference and replaces the empty initial list, so later
        // edits to it appear after a refresh.
        this.mList = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Word word = mList.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_word, null);
        }
        TextView key = ViewHolder.get(convertView, R.id.word_key);
        // The color is set on every bind so that a recycled row never carries a different color.
        key.setTextColor(Color.BLACK);
        TextView pron = ViewHolder.get(convertView, R.id.word_pron);
        TextView def = ViewHolder.get(convertView, R.id.word_def);
        ImageView checkBox = ViewHolder.get(convertView, R.id.checkBox_isDelete);
        final ImageView speaker = ViewHolder.get(convertView, R.id.word_speaker);

        if (modeDelete) { // 删除模式
            checkBox.setVisibility(View.VISIBLE);
        } else { // 学习模式
            checkBox.setVisibility(View.GONE);
        }

        // Both branches set an image, so a recycled row never shows a previous word's check state.
        if (mList.get(position).isDelete) { // 勾选删除
            checkBox.setImageResource(R.drawable.check_box_checked);

        } else {
            checkBox.setImageResource(R.drawable.check_box);

        }

        key.setText(word.key);

        // null, empty and the literal text "null" all count as no pronunciation; a pron of "null"
        // shows as empty rather than "[null]".
        if (word.pron == null || word.pron.length() == 0 || word.pron.equals("null")) {

            pron.setText("");

        } else {
            // Passed through Html.fromHtml so that entities in pron render; the brackets wrap it,
            // so "abc" shows as "[abc]".
            pron.setText(Html.fromHtml("[" + word.pron + "]"));

        }

        // The definition column always shows the same resource string, never the word's own
        // definition.
        def.setText(mNotRememberStr);

        if (word.audioUrl == null || word.audioUrl.length() == 0) {

            speaker.setVisibility(View.INVISIBLE);
            // The listener is cleared so that a recycled row cannot play the previous word's
            // audio.
            speaker.setOnClickListener(null);

        } else {

            speaker.setVisibility(View.VISIBLE);

            // The listener captures the final word bound at this moment, not the row position.
            speaker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.startToPlay(word.audioUrl);
                }
            });
        }

        return convertView;
    }

    public void releasePlayer() {
        mPlayer.stopAndRelease();
    }
}
