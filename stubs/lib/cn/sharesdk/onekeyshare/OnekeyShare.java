// Stand-in for ShareSDK's OnekeyShare panel (MobTech, not served by any registry): show() records
// the share in ShareSDK.sharedRecords() and hands title, text and link to Android's own share sheet
// (an ACTION_SEND chooser) instead of the SDK's platform panel; nothing is sent by the stand-in.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final Platform.ShareParams mParams = new Platform.ShareParams();
    private float mLatitude;
    private float mLongitude;
    private boolean mSilent;

    public void setTitle(String title) {
        mParams.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        mParams.setText(text);
    }

    public void setImagePath(String imagePath) {
        mParams.setImagePath(imagePath);
    }

    public void setImageUrl(String imageUrl) {
        mParams.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        mParams.setUrl(url);
    }

    public void setComment(String comment) {
        mParams.setComment(comment);
    }

    public void setSite(String site) {
        mParams.setSite(site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.setSiteUrl(siteUrl);
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    /**
     * Image, site, comment, location and silent settings reach only the recorded line, not the
     * chooser, whereas ShareSDK's panel passes the image on to the platform.
     */
    public void show(Context context) {
        ShareSDK.record("OnekeyShare: " + mParams + " lat=" + mLatitude + " lon=" + mLongitude
                + " silent=" + mSilent);
        StringBuilder text = new StringBuilder();
        if (mParams.getText() != null) {
            text.append(mParams.getText());
        }
        if (mParams.getUrl() != null) {
            text.append(text.length() > 0 ? "\n" : "").append(mParams.getUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mParams.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent chooser = Intent.createChooser(send, mParams.getTitle());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
