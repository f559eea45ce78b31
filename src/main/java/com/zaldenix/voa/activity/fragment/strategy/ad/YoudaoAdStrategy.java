package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youdao.sdk.nativeads.NativeErrorCode;
import com.youdao.sdk.nativeads.NativeResponse;
import com.youdao.sdk.nativeads.YouDaoNative;
import com.zaldenix.voa.R;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 有道信息流广告：每个广告行请求一条
 */
public class YoudaoAdStrategy extends NonVipStrategy {
    private static final String PLACEMENT_ID = "voa_news_list";

    private final List<NativeResponse> mAds = new ArrayList<>();
    private YouDaoNative mYouDaoNative;

    public YoudaoAdStrategy(Context context, List<Integer> adPositions) {
        super(context, adPositions);
    }

    @Override
    public void loadAd(final BaseAdapter workAdapter) {
        if (mYouDaoNative != null) {
            mYouDaoNative.destroy();
        }
        final List<NativeResponse> loaded = new ArrayList<>();
        mYouDaoNative = new YouDaoNative(mContext, PLACEMENT_ID, new YouDaoNative.YouDaoNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeResponse response) {
                loaded.add(response);
                if (loaded.size() < mAdPositions.size()) {
                    mYouDaoNative.makeRequest();
                } else {
                    show(loaded, workAdapter);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode code) {
                // 已取到的几条照常显示
                show(loaded, workAdapter);
            }
        });
        mYouDaoNative.makeRequest();
    }

    private void show(List<NativeResponse> loaded, BaseAdapter workAdapter) {
        if (loaded.isEmpty()) {
            return;
        }
        mAds.clear();
        mAds.addAll(loaded);
        workAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isAdReady() {
        return mAds.size() > 0;
    }

    @Override
    protected View getAdView(int adIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_ad, parent, false);
        }
        final NativeResponse ad = mAds.get(adIndex % mAds.size());
        TextView title = ViewHolder.get(convertView, R.id.ad_title);
        TextView text = ViewHolder.get(convertView, R.id.ad_text);
        ImageView image = ViewHolder.get(convertView, R.id.ad_image);
        title.setText(ad.getTitle());
        text.setText(ad.getText());
        ImageLoader.getInstance().displayImage(ad.getMainImageUrl(), image);
        ad.recordImpression(convertView);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.handleClick(v);
            }
        });
        return convertView;
    }
}
