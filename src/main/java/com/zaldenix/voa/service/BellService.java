/*
 * Rings an alarm. Each start wakes and brightens the screen, opens StopBellActivity, and plays
 * either the configured bell file or the system default alarm tone on the alarm stream. For the
 * bell file, the alarm volume is first set to 3, and the handler then raises it one step every 10
 * seconds until it is back at the level read before ringing. A "killbell" broadcast stops the
 * service. onDestroy undoes what onStartCommand set up (wake lock, stream volume, receiver and
 * player) and then opens WelcomeActivity.
 */
package com.zaldenix.voa.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.activity.widget.StopBellActivity;
import com.zaldenix.voa.frame.components.ConfigManager;

import java.io.File;
import java.io.IOException;

public class BellService extends Service {

    /**
     * Non-null from the first start until onDestroy, and onStartCommand uses it to tell a repeated
     * start from the first one.
     */
    private MediaPlayer mediaPlayer;
    private SharedPreferences preferences;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    private KillBellReceiver killBellReceiver;
    private Uri mUri;
    private File bellFile;
    /**
     * Alarm-stream level that the gradual raise aims for and that onDestroy restores.
     */
    private int volumeOriginal;
    AudioManager amAudioManager;
    /**
     * Built with the no-argument constructor, so its messages run on the looper of the thread
     * creating the service, which is the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Worked example: original 7, lowered to 3. The ticks at 0, 10, 20 and 30 s
                    // raise it to 4, 5, 6 and 7, and the tick at 40 s finds 7, which is not below
                    // 7, so the loop ends. If the original was 3 or less, the first tick already
                    // ends it and the stream plays at 3 until onDestroy.
                    if (amAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) < volumeOriginal) {
                        amAudioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE,
                                0);
                        // Each tick schedules only the next one, so at most one message 0 is
                        // pending.
                        handler.sendEmptyMessageDelayed(0, 1000 * 10);
                    } else {
                        handler.removeMessages(0);
                    }


                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here too, so onDestroy can restore the volume whichever branch rang.
        amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volumeOriginal = amAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Already ringing: the lock, receiver and player in hand stay, and are released in onDestroy.
        if (mediaPlayer != null)
            return super.onStartCommand(intent, flags, startId);
        // Taken before the activity starts so the screen is on when it appears.
        lightScreen();
        Intent mIntent = new Intent(getApplicationContext(), StopBellActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        killBellReceiver = new KillBellReceiver();
        // Registered before any player exists, so onDestroy can unregister it whichever branch
        // runs below.
        registerReceiver(killBellReceiver, new IntentFilter("killbell"));

        // A stored "belladdress" path that does not exist on disk sends control to the default
        // alarm tone branch.
        bellFile = new File(ConfigManager.getInstance(getApplicationContext()).loadString("belladdress"));
        if (bellFile.exists()) {
            amAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // 当前闹铃铃声音量
            volumeOriginal = amAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            // 先调低闹铃音量，再逐步升回原音量
            amAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
            handler.sendEmptyMessage(0);
            // Parsed from the plain path string, so the URI carries no scheme.
            mUri = Uri.parse(bellFile.toString());
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), mUri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // Prepared without blocking the main thread; playback begins only in onPrepared.
                // A source that could not be set (unreadable or unsupported) is never prepared.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                // Failures are only logged: the player stays unprepared and silent, while the wake
                // lock, activity and receiver stay until the service is stopped.
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // The bell file is gone ("bellurl" is written by nothing): ring the default alarm tone.
            mUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            // Unlike the bell-file branch, the volume is not lowered here, so onDestroy restores
            // the value read in onCreate.
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(getApplicationContext(), mUri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The default return keeps the service sticky, so the system may restart it after killing
        // it.
        return super.onStartCommand(intent, flags, startId);
    }


    private void lightScreen() {
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        // Acquired without a timeout, so it is held until onDestroy releases it.
        wl.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only a lock that is still held.
        if (wl.isHeld()) {
            wl.release();
        }
        // Undoes the lowered start and any partial raise: the level comes from onStartCommand
        // (bell file) or onCreate (default tone).
        amAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeOriginal, 0);
        unregisterReceiver(killBellReceiver);
        if (mediaPlayer != null) {
            // Reset and then release free the player whether it is playing, still preparing or
            // never prepared.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Opened in a new task because a service has no task of its own.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    class KillBellReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // stopSelf ends the service, and onDestroy then does all the cleanup.
            stopSelf();
        }
    }
}
