package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldenix.voa.adapter.NewCardListAdapter;

/**
 * 新闻列表的显示方式（有无广告行）
 */
public interface ShowNewsListContentStrategy {
    /** 列表实际使用的 adapter，包装文章 adapter */
    BaseAdapter buildWorkAdapter(NewCardListAdapter nla);

    /** 把 workAdapter 装到列表上 */
    void init(ListView list, BaseAdapter workAdapter);

    /** workAdapter 中的位置对应的文章位置 */
    int getOriginalAdapterPosition(BaseAdapter workAdapter, int position);
}
