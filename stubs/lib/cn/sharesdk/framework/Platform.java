// Stand-in for ShareSDK (MobTech, not served by any registry): a share platform. share() sends
// nothing over the network: it records the share in ShareSDK.sharedRecords() and then reports
// onComplete(platform, ACTION_SHARE, {}) to the listener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_MUSIC = 5;
    public static final int ACTION_SHARE = 9;

    private final Context mContext;
    private PlatformActionListener mListener;

    protected Platform(Context context) {
        mContext = context;
    }

    public abstract String getName();

    public Context getContext() {
        return mContext;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return mListener;
    }

    /**
     * Unlike ShareSDK's share, which hands the content to the platform and can report onError or
     * onCancel, this one never fails: a set listener always gets onComplete with an empty map,
     * posted to the main looper.
     */
    public void share(ShareParams params) {
        ShareSDK.record(getName() + ": " + params);
        final PlatformActionListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }

    public static class ShareParams {
        private String mTitle, mTitleUrl, mText, mImagePath, mImageUrl, mUrl, mSite, mSiteUrl, mComment,
                mMusicUrl;
        private int mShareType = SHARE_TEXT;

        public void setTitle(String title) { mTitle = title; }
        public String getTitle() { return mTitle; }
        public void setTitleUrl(String titleUrl) { mTitleUrl = titleUrl; }
        public String getTitleUrl() { return mTitleUrl; }
        public void setText(String text) { mText = text; }
        public String getText() { return mText; }
        public void setImagePath(String imagePath) { mImagePath = imagePath; }
        public String getImagePath() { return mImagePath; }
        public void setImageUrl(String imageUrl) { mImageUrl = imageUrl; }
        public String getImageUrl() { return mImageUrl; }
        public void setUrl(String url) { mUrl = url; }
        public String getUrl() { return mUrl; }
        public void setSite(String site) { mSite = site; }
        public String getSite() { return mSite; }
        public void setSiteUrl(String siteUrl) { mSiteUrl = siteUrl; }
        public String getSiteUrl() { return mSiteUrl; }
        public void setComment(String comment) { mComment = comment; }
        public String getComment() { return mComment; }
        public void setMusicUrl(String musicUrl) { mMusicUrl = musicUrl; }
        public String getMusicUrl() { return mMusicUrl; }
        public void setShareType(int shareType) { mShareType = shareType; }
        public int getShareType() { return mShareType; }

        @Override
        public String toString() {
            return "type=" + mShareType + " title=" + mTitle + " text=" + mText + " url=" + mUrl
                    + " titleUrl=" + mTitleUrl + " imageUrl=" + mImageUrl + " musicUrl=" + mMusicUrl;
        }
    }
}
