package com.zaldenix.voa.activity.fragment.strategy.ad;

import android.content.Context;

import com.zaldenix.voa.activity.setting.Constant;

import java.util.List;

/**
 * 自有广告
 */
public class ZaldenixAdStrategy extends ServerAdStrategy {
    public ZaldenixAdStrategy(Context context, List<Integer> adPositions) {
        super(context, adPositions,
                "http://app.adserver.example/dev/getListAd.jsp?format=json&appId=" + Constant.getAppid());
    }
}
