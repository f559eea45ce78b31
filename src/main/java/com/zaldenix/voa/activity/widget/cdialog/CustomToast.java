/*
 * Shows a single toast at a time and can be called from any thread: a call made off the main
 * thread is re-posted to the main looper, and once on it any earlier toast is cancelled before the
 * new one is shown.
 */
package com.zaldenix.voa.activity.widget.cdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 指定显示时长（毫秒）的提示，可在任意线程调用
 */
public class CustomToast {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(final Context context, final String text, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text, duration);
				}
			});
			return;
		}
		if (toast != null) {
			// Cancelling the previous toast makes rapid calls replace each other instead of
			// queueing up.
			toast.cancel();
		}
		// Using the application context keeps the static toast field from holding on to an
		// Activity.
		toast = Toast.makeText(context.getApplicationContext(), text,
				duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}
}
