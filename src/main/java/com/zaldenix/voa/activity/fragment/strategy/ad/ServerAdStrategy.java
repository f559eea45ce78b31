/*
 * Fills NonVipStrategy's ad rows with image-and-text ads fetched from a server URL. loadAd()
 * queues a ListAdRequest; a successful reply replaces the ad list, advances the rotation counter
 * and refreshes the list. getAdView() then binds one ad per row and opens that ad's link on tap.
 */
package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.ListAdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 从广告服务器取图文广告，依次放入各广告行，点击打开广告链接
 */
abstract class ServerAdStrategy extends NonVipStrategy {
    private final String mAdUrl;
    private List<ListAdRequest.ListAd> mAds = new ArrayList<>();
    /** 每次刷新换一个起始广告 */
    private int mRound = 0;

    ServerAdStrategy(Context context, List<Integer> adPositions, String adUrl) {
        super(context, adPositions);
        mAdUrl = adUrl;
    }

    @Override
    public void loadAd(final BaseAdapter workAdapter) {
        ListAdRequest request = new ListAdRequest(mAdUrl, null, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                ListAdRequest r = (ListAdRequest) result;
                if (r.isRequestSuccessful()) {
                    mAds = r.ads;
                    // Advanced on each successful load, so the first load already starts at offset
                    // 1; a failed reply keeps the previous ads and offset.
                    mRound++;
                    workAdapter.notifyDataSetChanged();
                }
            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }

    @Override
    protected boolean isAdReady() {
        // An empty list from a successful reply also hides every ad row.
        return mAds.size() > 0;
    }

    @Override
    protected View getAdView(int adIndex, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_ad, parent, false);
        }
        // Rotates through the ads: with 3 ads and round 1, ad row 0 shows ads[1], row 1 shows
        // ads[2] and row 2 shows ads[0].
        final ListAdRequest.ListAd ad = mAds.get((adIndex + mRound) % mAds.size());
        TextView title = ViewHolder.get(convertView, R.id.ad_title);
        TextView text = ViewHolder.get(convertView, R.id.ad_text);
        ImageView image = ViewHolder.get(convertView, R.id.ad_image);
        title.setText(ad.title);
        text.setText(ad.text);
        ImageLoader.getInstance().displayImage(ad.pic, image);
        // The listener is set on every bind because a recycled row may carry a listener for a
        // different ad.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.link != null && ad.link.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link));
                    // The flag is needed when the view's context is not an Activity; an empty or
                    // missing link does nothing.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
