/*
 * Shows a long toast at once, then cancels it on the main looper after durationMs; a duration
 * longer than the long toast does not keep it on screen.
 */
package com.zaldenix.discoverlib.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示指定毫秒数的提示
 */
public class CustomToast {

    public static void showToast(Context context, int resId, int durationMs) {
        final Toast toast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
        toast.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
