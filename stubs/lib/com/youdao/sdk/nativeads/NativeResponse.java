// Stand-in for the Youdao native-ad SDK (com.youdao.sdk.nativeads, not served by any registry): one
// loaded ad. Impressions and clicks are only counted; nothing is reported to an ad service.
package com.youdao.sdk.nativeads;

import android.view.View;

public class NativeResponse {
    private final String mTitle;
    private final String mText;
    private final String mMainImageUrl;
    private int mImpressions;
    private int mClicks;

    NativeResponse(String title, String text, String mainImageUrl) {
        mTitle = title;
        mText = text;
        mMainImageUrl = mainImageUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public void recordImpression(View view) {
        mImpressions++;
    }

    public void handleClick(View view) {
        mClicks++;
    }
}
