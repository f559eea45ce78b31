// Stand-in for the Youdao native-ad SDK (com.youdao.sdk.nativeads, not served by any registry): a
// plain stand-in. makeRequest() answers on the main thread with one fixed test ad; no ad service
// is contacted.
package com.youdao.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YouDaoNative {

    public interface YouDaoNativeNetworkListener {
        void onNativeLoad(NativeResponse response);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private YouDaoNativeNetworkListener mListener;
    private int mServed;

    public YouDaoNative(Context context, String placementId, YouDaoNativeNetworkListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    public void makeRequest() {
        final int n = ++mServed;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onNativeLoad(new NativeResponse("Youdao test ad " + n,
                            "Stand-in ad for placement " + mPlacementId, ""));
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
