package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldenix.voa.adapter.NewCardListAdapter;

/**
 * VIP：没有广告，列表直接使用文章 adapter
 */
public class VipStrategy implements ShowNewsListContentStrategy {
    @Override
    public BaseAdapter buildWorkAdapter(NewCardListAdapter nla) {
        return nla;
    }

    @Override
    public void init(ListView list, BaseAdapter workAdapter) {
        list.setAdapter(workAdapter);
    }

    @Override
    public int getOriginalAdapterPosition(BaseAdapter workAdapter, int position) {
        return position;
    }
}
