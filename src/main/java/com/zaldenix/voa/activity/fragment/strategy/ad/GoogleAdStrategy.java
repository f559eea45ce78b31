/*
 * Supplies one banner ad for NonVipStrategy's inserted row. The constructor passes no context, so
 * init() must run first to take the list's context before loadAd() builds the AdView. The row
 * appears only after onAdLoaded sets the loaded flag and refreshes the adapter.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Collections;

/**
 * Google 横幅广告，放在第 3 行
 */
public class GoogleAdStrategy extends NonVipStrategy {
    private static final String AD_UNIT_ID = "ca-app-pub-voa-news-list";

    private AdView mAdView;
    private boolean mLoaded = false;

    public GoogleAdStrategy() {
        super(null, Collections.singletonList(3));
    }

    @Override
    public void loadAd(final BaseAdapter workAdapter) {
        // The AdView is built once and reused, so later refreshes reload the same view.
        if (mAdView == null) {
            mAdView = new AdView(mContext);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(AD_UNIT_ID);
            mAdView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mLoaded = true;
                workAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected boolean isAdReady() {
        return mLoaded;
    }

    @Override
    protected View getAdView(int adIndex, View convertView, ViewGroup parent) {
        return mAdView;
    }
}
