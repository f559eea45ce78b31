/*
 * Builds MusicService's ongoing playback notification and turns taps on its Prev, Next and Stop
 * buttons into EventBus events. Each button carries a broadcast PendingIntent limited to this
 * app's package. startNotification registers this object as the receiver for those actions and
 * puts the service in the foreground. onReceive then posts NextEvent, PrevEvent or StopEvent,
 * which MusicService handles. stopNotification undoes both steps, and tapping the notification
 * body opens StudyNewActivity.
 */
package com.zaldenix.voa.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.StudyNewActivity;
import com.zaldenix.voa.event.NextEvent;
import com.zaldenix.voa.event.PrevEvent;
import com.zaldenix.voa.event.StopEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows the playback notification and keeps the music service in the
 * foreground. Maintaining a visible notification (usually) guarantees that
 * the music service won't be killed during playback.
 */
@SuppressWarnings("deprecation")
public class MusicNotificationManager extends BroadcastReceiver {
    private static final String TAG = MusicNotificationManager.class
            .getSimpleName();

    /**
     * Each action string is used both in its PendingIntent and in the receiver's filter; they must
     * match exactly for a tap to arrive.
     */
    public static final String ACTION_NEXT = "com.example.android.uamp.next";
    public static final String ACTION_PREV = "com.example.android.uamp.prev";
    public static final String ACTION_PAUSE = "com.example.android.uamp.pause";
    public static final String ACTION_PLAY = "com.example.android.uamp.play";
    public static final String ACTION_STOP = "com.example.android.uamp.stop";

    /**
     * The same id is used on every call, so a new startNotification replaces the shown
     * notification rather than adding another.
     */
    private static final int NOTIFICATION_ID = 412;
    /**
     * All PendingIntents share this code. The broadcast ones stay distinct because their actions
     * differ, and the action is part of intent matching.
     */
    private static final int REQUEST_CODE = 100;

    private final MusicService mService;

    private final NotificationManager mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    private final PendingIntent mStopIntent;

    public MusicNotificationManager(MusicService service) {
        mService = service;

        mNotificationManager =
                (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);

        // setPackage limits each broadcast to this app's package, so only its own receivers get
        // the taps.
        String pkg = mService.getPackageName();
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action and code, for
        // example one made by an earlier instance, and creates a new one.
        mPauseIntent =
                PendingIntent.getBroadcast(mService, REQUEST_CODE,
                        new Intent(ACTION_PAUSE).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent =
                PendingIntent.getBroadcast(mService, REQUEST_CODE,
                        new Intent(ACTION_PLAY).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent =
                PendingIntent.getBroadcast(mService, REQUEST_CODE,
                        new Intent(ACTION_PREV).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent =
                PendingIntent.getBroadcast(mService, REQUEST_CODE,
                        new Intent(ACTION_NEXT).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent =
                PendingIntent.getBroadcast(mService, REQUEST_CODE,
                        new Intent(ACTION_STOP).setPackage(pkg),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // Removes every notification this app has posted, including one left from an earlier run.
        mNotificationManager.cancelAll();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification createNotification(String msg) {
        Notification.Builder notificationBuilder =
                new Notification.Builder(mService);

        // Ongoing, so the user cannot swipe it away. msg serves as both the content text and the
        // ticker.
        notificationBuilder
                .setOngoing(true)
                .setContentText(msg)
                .setContentTitle("正在播放")
                .setContentIntent(createContentIntent())
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(msg);

        notificationBuilder.addAction(android.R.drawable.ic_media_previous,
                "Prev", mPreviousIntent);
        notificationBuilder.addAction(android.R.drawable.ic_media_next,
                "Next", mNextIntent);
        notificationBuilder.addAction(android.R.drawable.ic_lock_power_off,
                "Stop", mStopIntent);

        // build() exists from API 16; older systems use getNotification().
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? notificationBuilder.build()
                : notificationBuilder.getNotification();
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(mService, StudyNewActivity.class);
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another
        // copy.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * MusicService calls this with the current item's title on each item switch and when a
     * completed item is toggled again, so the title follows the playing item.
     */
    public void startNotification(String msg) {
        Notification notification = createNotification(msg);
        if (notification != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_NEXT);
            filter.addAction(ACTION_PREV);
            filter.addAction(ACTION_STOP);

            // Registered once: a second registration would deliver each tap twice (Next would skip).
            try {
                mService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // not registered yet
            }
            mService.registerReceiver(this, filter);
            // Because the id is the same, a repeated call updates the foreground notification in
            // place.
            mService.startForeground(NOTIFICATION_ID, notification);
        }
    }

    public void stopNotification() {
        try {
            // Both steps share one try: if the receiver was not registered, the exception is
            // swallowed and stopForeground still runs.
            mNotificationManager.cancel(NOTIFICATION_ID);
            mService.unregisterReceiver(this);
        } catch (IllegalArgumentException ex) {
            // ignore if the receiver is not registered.
        }
        // true removes the notification as the service leaves the foreground.
        mService.stopForeground(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, and EventBus's default posting mode calls MusicService's Next,
        // Prev and Stop handlers on that same thread. Any other action is ignored.
        final String action = intent.getAction();
        if (action.equals(ACTION_NEXT)) {
            EventBus.getDefault().post(new NextEvent());
        } else if (action.equals(ACTION_PREV)) {
            EventBus.getDefault().post(new PrevEvent());
        } else if (action.equals(ACTION_STOP)) {
            EventBus.getDefault().post(new StopEvent());
        }
    }

}
