/*
 * Rebuilds or cancels a daily repeating alarm that starts BellService at the wake-up time kept in
 * the "config" preferences. onReceive reads the hour and minute into fields that registBell then
 * uses, so onReceive must run first. The alarm is registered only when bell_is_on is true and
 * belladdress is non-empty. In every other case that gets past the wake-up check, the alarm is
 * cancelled.
 */
package com.zaldenix.voa.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaldenix.voa.service.BellService;

import java.util.Calendar;

public class BellReceiver extends BroadcastReceiver {
	private final static String TAG = BellReceiver.class.getSimpleName();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	int wakeup_hour;
	int wakeup_minute;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "BellReceiver received broadcast");
		preferences = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// The same keys SoftwareSettingActivity writes.
		wakeup_hour = preferences.getInt("wakeup_hour", -1);
		wakeup_minute = preferences.getInt("wakeup_minute", -1);
		// If either value is missing (-1), the method returns and leaves any existing alarm as it
		// was.
		if (wakeup_hour == -1 || wakeup_minute == -1) {
			return;
		} else {
			Log.e(TAG, "wakeup time => " + wakeup_hour + ":" + wakeup_minute);
			if (preferences.getBoolean("bell_is_on", false)) {
				// Only the bell file is needed ("bellurl" is written by nothing).
				if (preferences.getString("belladdress", "").equals("")) {
					// 没有设置铃声时不注册闹钟
					Log.e(TAG, "bell is null");
				} else {
					editor.putBoolean("bell_is_on", true);
					// Cancelling and then registering leaves exactly one alarm, set to the new
					// time.
					unregistBell(context);
					registBell(context);
				}
			} else {
				editor.putBoolean("bell_is_on", false);
				unregistBell(context);
			}
		}
	}

	private void unregistBell(Context context) {
		Intent intent = new Intent(context, BellService.class);
		intent.putExtra("from", "wakeup");
		// Extras are ignored when PendingIntents are matched, so this cancels the alarm that
		// registBell registers without the extra.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	private void registBell(Context context) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.set(Calendar.HOUR_OF_DAY, wakeup_hour);
		mCalendar.set(Calendar.MINUTE, wakeup_minute);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);

		// Example: at 08:30 with a 07:00 wake-up, today's 07:00 has passed, so the first alarm
		// moves to 07:00 tomorrow. Seconds are zeroed, so a broadcast at 07:00:30 also rolls over
		// to the next day.
		if (mCalendar.getTimeInMillis() < System.currentTimeMillis()) {
			// 当设置的时间在当前时间前，就把alarm设在第二天
			mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
		}
		Intent intent = new Intent(context, BellService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
