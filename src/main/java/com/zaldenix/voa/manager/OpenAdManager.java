/*
 * Fetches the launch ad entry through the shared Volley queue and, once its start date has
 * arrived, records the picture name, link and start date in ConfigManager and starts a DownLoadAd
 * for the picture. The picture name taken from the response must resolve to a .jpg inside the ad
 * folder before anything is stored. When the same name comes back with a different start date, the
 * cached file is deleted first so the new download replaces it.
 */
package com.zaldenix.voa.manager;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.AdEntryRequest;
import com.zaldenix.voa.util.DownLoadAd;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OpenAdManager {
    private static final String TAG = OpenAdManager.class.getSimpleName();
    private Context mContext;

    /**
     * Day precision only: a start date of today parses to midnight, so it already counts as
     * started.
     */
    private static DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public OpenAdManager(Context mContext) {
        this.mContext = mContext;
    }

    public void changeWelcome() {
        AdEntryRequest request = new AdEntryRequest(new RequestCallBack() {

            @Override
            public void requestResult(Request result) {
                AdEntryRequest rp = ((AdEntryRequest) result);
                Date now = new Date();
                try {
                    if (rp.isRequestSuccessful()) {
                        Date startDate = sdf.parse(rp.startDate);
                        // A start date still in the future leaves the stored ad settings untouched
                        // until a later call finds the date reached.
                        if (startDate.getTime() > now.getTime()) {
                            return;
                        }
                        // Drops the first 8 and last 4 characters, so adPicUrl must be at least 12
                        // characters long; for example "abcdefghpic1.jpg" yields "pic1".
                        String filename = rp.adPicUrl.substring(8, rp.adPicUrl.length() - 4);
                        if (!isInsideAdFolder(filename)) {
                            return;
                        }
                        if (filename.equals(ConfigManager.getInstance(mContext).loadString("adAddr"))) {
                            // same picture name but a new start time: drop the stale cached file
                            if (!ConfigManager.getInstance(mContext).loadString("adStartTime").equals(rp
                                    .startDate)) {
                                File file = new File(Constant.getEnvir() + "/ad" + "/" + filename + ".jpg");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                        ConfigManager.getInstance(mContext).putString("adAddr", filename);
                        ConfigManager.getInstance(mContext).putString("startAdLink", rp.linkUrl);
                        ConfigManager.getInstance(mContext).putString("adStartTime", rp.startDate);
                        // The download address uses the full adPicUrl, while filename, the trimmed
                        // form, is passed alongside it to DownLoadAd.
                        String downloadUrl = "http://app.adserver.example/dev/" + rp.adPicUrl;
                        Log.e(TAG, downloadUrl);
                        new DownLoadAd().execute(downloadUrl, filename);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }

    /**
     * Resolves both paths canonically so ".." segments are collapsed before comparing, and
     * appending the separator keeps a sibling folder such as ad2 from matching. An IOException
     * counts as outside.
     */
    private static boolean isInsideAdFolder(String filename) {
        try {
            String base = new File(Constant.getEnvir() + "/ad").getCanonicalPath();
            String target = new File(Constant.getEnvir() + "/ad" + "/" + filename + ".jpg").getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
