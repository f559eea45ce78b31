/*
 * Downloads one image in the background and saves it as a JPEG in the app's ad directory.
 * params[0] is the image URL and params[1] is the file name without an extension.
 */
package com.zaldenix.voa.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zaldenix.voa.activity.setting.Constant;

import java.io.InputStream;
import java.net.URL;

public class DownLoadAd extends AsyncTask<String, String, Void> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... params) {
        String pic = params[0];
        String filename = params[1];
        // The download happens only when getAPNType returns WIFI. Any other value skips it without
        // notice.
        if (NetWorkStateUtil.getAPNType() == NetWorkStateUtil.WIFI) {
            try {
                URL picurl = new URL(pic);
                InputStream is = picurl.openStream();
                Bitmap bm = ReadBitmap.readBitmap(is);
                // For a filename of "splash", the image is written as splash.jpg under
                // Constant.getEnvir() + "/ad". Any failure is printed and dropped.
                SaveImage.saveImage(Constant.getEnvir() + "/ad", bm, filename + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
