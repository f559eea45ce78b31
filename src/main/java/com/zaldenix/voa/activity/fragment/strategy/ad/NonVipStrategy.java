/*
 * Inserts ad rows into the news list for non-VIP users by wrapping the article adapter.
 * buildWorkAdapter() wraps the NewCardListAdapter in AdInsertAdapter, and init() installs the
 * wrapper on the ListView. Subclasses fetch ads in loadAd() and draw them in getAdView(); until
 * isAdReady() is true the wrapper shows articles only. Positions from clicks must go through
 * getOriginalAdapterPosition() to reach the article adapter.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldenix.voa.adapter.NewCardListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 非 VIP：在列表的指定位置插入广告行。广告加载成功后才出现广告行；广告行不可点选，
 * 点击由广告自己处理
 */
public abstract class NonVipStrategy implements ShowNewsListContentStrategy {
    protected Context mContext;
    /** 广告行在列表中的位置（从小到大） */
    protected List<Integer> mAdPositions;

    public NonVipStrategy(Context context, List<Integer> adPositions) {
        mContext = context;
        // The list is copied, so later changes to the caller's list do not move the ad rows.
        mAdPositions = new ArrayList<>(adPositions);
    }

    /** 请求广告，成功后刷新 workAdapter */
    public abstract void loadAd(BaseAdapter workAdapter);

    /** 再次回到列表时换一批广告 */
    public void refreshAd(ListView list, BaseAdapter workAdapter) {
        loadAd(workAdapter);
    }

    /** 是否已有可显示的广告 */
    protected abstract boolean isAdReady();

    /** 第 adIndex 个广告行的视图 */
    protected abstract View getAdView(int adIndex, View convertView, ViewGroup parent);

    @Override
    public BaseAdapter buildWorkAdapter(NewCardListAdapter nla) {
        return new AdInsertAdapter(nla);
    }

    @Override
    public void init(ListView list, BaseAdapter workAdapter) {
        // A null context from the constructor is filled in from the list.
        if (mContext == null) {
            mContext = list.getContext();
        }
        list.setAdapter(workAdapter);
    }

    @Override
    public int getOriginalAdapterPosition(BaseAdapter workAdapter, int position) {
        // Only valid for adapters made by buildWorkAdapter(), because it casts to AdInsertAdapter.
        return ((AdInsertAdapter) workAdapter).getOriginalPosition(position);
    }

    /**
     * 文章 adapter 的包装：位置 p 是广告行时，文章数量足以排到它之前才显示
     */
    class AdInsertAdapter extends BaseAdapter {
        private final BaseAdapter mInner;

        AdInsertAdapter(BaseAdapter inner) {
            mInner = inner;
            // Forwards the inner adapter's change and invalidation events, so the list recounts
            // its rows when the articles change.
            mInner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** 当前显示的广告行位置 */
        private List<Integer> shownAdPositions() {
            List<Integer> shown = new ArrayList<>();
            if (!isAdReady()) {
                return shown;
            }
            int innerCount = mInner.getCount();
            for (int p : mAdPositions) {
                // p 之前的行里有 shown.size() 个广告，其余须是文章
                if (p - shown.size() <= innerCount && p - shown.size() > 0) {
                    shown.add(p);
                }
            }
            return shown;
        }

        /**
         * Subtracts the shown ad rows at or before the position, so in the example above row 4
         * maps to article 3. The result is clamped to the article range, and to 0 for an empty
         * adapter.
         */
        int getOriginalPosition(int position) {
            List<Integer> shown = shownAdPositions();
            int ads = 0;
            for (int p : shown) {
                if (p <= position) {
                    ads++;
                }
            }
            int original = position - ads;
            return Math.max(0, Math.min(original, mInner.getCount() - 1));
        }

        private int adIndex(int position) {
            // Returns the index among the shown ad rows, or -1 for an article row.
            return shownAdPositions().indexOf(position);
        }

        @Override
        public int getCount() {
            return mInner.getCount() + shownAdPositions().size();
        }

        @Override
        public Object getItem(int position) {
            int ad = adIndex(position);
            return ad >= 0 ? null : mInner.getItem(getOriginalPosition(position));
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when ad rows appear or vanish.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 1 is used for ads, so the list never recycles an article row into an ad
            // slot or an ad row into an article slot.
            return adIndex(position) >= 0 ? 1 : 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return adIndex(position) < 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int ad = adIndex(position);
            if (ad >= 0) {
                return getAdView(ad, convertView, parent);
            }
            return mInner.getView(getOriginalPosition(position), convertView, parent);
        }
    }
}
