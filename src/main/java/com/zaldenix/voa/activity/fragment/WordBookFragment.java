/*
 * Shows the current user's saved words from the local word table in a list with an empty view. The
 * same ArrayList instance is handed to WordListAdapter and refilled on every onResume, so
 * notifying the adapter is enough to show the fresh data. The adapter's player is released when
 * the view is destroyed.
 */
package com.zaldenix.voa.activity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.sqlite.mode.Word;
import com.zaldenix.voa.activity.sqlite.op.WordOp;
import com.zaldenix.voa.adapter.WordListAdapter;
import com.zaldenix.voa.manager.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 生词本：当前用户收藏的生词（学习页“加入生词本”保存到本地的单词），点击喇叭播放发音
 */
public class WordBookFragment extends Fragment {
    private static final String TAG = WordBookFragment.class.getSimpleName();

    private ListView wordList;
    private View emptyView;
    private WordListAdapter adapter;
    /**
     * This list is passed to the adapter and is only ever cleared and refilled in place, never
     * reassigned.
     */
    private final ArrayList<Word> words = new ArrayList<Word>();

    public static WordBookFragment newInstance() {
        return new WordBookFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wordbook, container, false);
        wordList = (ListView) root.findViewById(R.id.wordbook_list);
        emptyView = root.findViewById(R.id.wordbook_empty);
        adapter = new WordListAdapter(getActivity(), words);
        wordList.setAdapter(adapter);
        wordList.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG);
        // 每次回到页面都重新读取，学习页新加的单词随即出现
        words.clear();
        words.addAll(new WordOp().findDataByUser(AccountManager.getInstance().userId));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs here because the next onCreateView builds a new adapter.
        adapter.releasePlayer();
    }
}
