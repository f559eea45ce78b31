package com.zaldenix.voa.activity.fragment.strategy.ad;

import com.zaldenix.voa.activity.setting.Constant;

import java.util.Collections;

/**
 * 微课广告，放在第 3 行
 */
public class WeikeAdStrategy extends ServerAdStrategy {
    public WeikeAdStrategy() {
        super(null, Collections.singletonList(3),
                "http://ad.weike.example/api/nativeAd.jsp?format=json&appId=" + Constant.getAppid());
    }
}
