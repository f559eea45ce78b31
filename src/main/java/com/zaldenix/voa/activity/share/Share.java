/*
 * Opens the one-key share dialog for a note, using the app's launcher icon as the image and the
 * configured app name and share URL as title, link and site. prepareMessage builds the icon's
 * android.resource URI and looks up the URL and title, then hands them to shareMessage, which
 * fills the share form and shows it.
 */
package com.zaldenix.voa.activity.share;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zaldenix.discoverlib.util.GetLocation;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;

public class Share {


    private static void shareMessage(Context parent,String imagePath,String message,String url, String title) {

        OnekeyShare oks = new OnekeyShare();

        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(message);
        oks.setImagePath(imagePath);
        oks.setImageUrl(url);
        oks.setUrl(url);
        oks.setComment("示例学堂的这款应用"+Constant.getAppname()+"真的很不错啊~推荐！");
        oks.setSite(Constant.getAppname());
        oks.setSiteUrl(url);

        // The location array holds latitude then longitude as strings; coordinates are attached
        // only when neither is "0", so an unknown position shares without them.
        String location[] = GetLocation.getInstance(parent).getLocation();
        if (!location[1].equals("0")&&!location[0].equals("0")){
            oks.setLatitude(Float.parseFloat(location[0]));
            oks.setLongitude(Float.parseFloat(location[1]));
        }

        // A non-silent share lets the user see and edit the content before sending.
        oks.setSilent(false);

        oks.show(parent);
    }

    public static void prepareMessage(Context parent,String note){

        Resources r = parent.getResources();
        String imagePath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                r.getResourcePackageName(R.drawable.ic_launcher) + "/" +
                r.getResourceTypeName(R.drawable.ic_launcher) + "/" +
                r.getResourceEntryName(R.drawable.ic_launcher);

        Log.e("imagePath",imagePath);

        String url = Constant.getAppshareurl();
        String title = Constant.getAppname();

        shareMessage(parent,imagePath,note,url,title);
    }
}
