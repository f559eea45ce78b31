// Stand-in for Umeng analytics (not served by any registry): records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
