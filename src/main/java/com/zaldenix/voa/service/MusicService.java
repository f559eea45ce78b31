/*
 * Keeps one ListPlayer of Voa items alive in a background service and drives it from EventBus
 * commands posted by pages, the notification and broadcasts. State goes back out the same way. The
 * StopToPlayEvent / PlayToStopEvent pair and the current item are posted sticky so a page
 * registered later sees them, while progress and buffering events are not. A Timer thread reports
 * progress every 200 ms and enforces A-B looping from mABPlayEvent. The isOnlyBackStage flag, set
 * by RunOnlyBackStageEvent and cleared by each start command, makes completion, retry failure and
 * a stop while playing or paused end the whole service.
 */
package com.zaldenix.voa.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zaldenix.discoverlib.event.DiscoverStopEvent;
import com.zaldenix.play.ListPlayer;
import com.zaldenix.play.OnStateChangeListener;
import com.zaldenix.play.Player;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.event.ABCancelEvent;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.BufferingUpdateEvent;
import com.zaldenix.voa.event.MusicProgressEvent;
import com.zaldenix.voa.event.NextEvent;
import com.zaldenix.voa.event.PauseEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.event.PlayToStopEvent;
import com.zaldenix.voa.event.PlayerErrorStopEvent;
import com.zaldenix.voa.event.PrevEvent;
import com.zaldenix.voa.event.QueryBackStageFlagEvent;
import com.zaldenix.voa.event.QueryPlayerStateEvent;
import com.zaldenix.voa.event.RestartEvent;
import com.zaldenix.voa.event.RunOnlyBackStageEvent;
import com.zaldenix.voa.event.SeekToEvent;
import com.zaldenix.voa.event.StopEvent;
import com.zaldenix.voa.event.StopToPlayEvent;
import com.zaldenix.voa.event.StreamPreparedEvent;
import com.zaldenix.voa.event.SurfaceDestoryedEvent;
import com.zaldenix.voa.event.SurfaceReadyEvent;
import com.zaldenix.voa.event.ToggleEvent;
import com.zaldenix.voa.event.UploadStudyRecordSuccessEvent;
import com.zaldenix.voa.event.config.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.config.ChangePlaySpeedEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.VoaStudyRecordManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicService extends Service {
    private static final String TAG = MusicService.class.getSimpleName();

    /**
     * Shared by event handlers, broadcast receivers and the timer thread; created in onCreate and
     * released in onDestroy.
     */
    ListPlayer<Voa> mListPlayer;
    MusicNotificationManager mMusicNotificationManager;
    Timer mTimer;

    private OnStateChangeListener mStateChangeListener = new OnStateChangeListener() {
        @Override
        public void onStateChange(int newState) {
            switch (newState) {
                // The duration is posted sticky so a screen opened after preparation can still
                // read it. The saved speed is applied only on API 23 and up.
                case Player.State.PREPARED: {
                    StreamPreparedEvent event = new StreamPreparedEvent(mListPlayer.getDuration());
                    EventBus.getDefault().postSticky(event);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        float playspeed = ConfigManager.getInstance(MusicService.this).loadFloat("playSpeed");
                        mListPlayer.setPlaySpeed(playspeed);
                    }
                }
                break;
                case Player.State.PLAYING:
                    // Sticky both ways, so a page built later shows the state the player is in.
                    EventBus.getDefault().removeStickyEvent(PlayToStopEvent.class);
                    EventBus.getDefault().postSticky(new StopToPlayEvent());
                    // Each entry to PLAYING starts a study record for the current item's voaid.
                    // PAUSED then passes 0 to accomplish, and COMPLETED passes 1.
                    VoaStudyRecordManager.getInstance().initialize(mListPlayer.getCurrentItem().voaid);
                    break;
                case Player.State.PAUSED:
                    EventBus.getDefault().removeStickyEvent(StopToPlayEvent.class);
                    EventBus.getDefault().postSticky(new PlayToStopEvent());
                    VoaStudyRecordManager.getInstance().accomplish(0);
                    break;
                case Player.State.COMPLETED:
                    EventBus.getDefault().removeStickyEvent(StopToPlayEvent.class);
                    EventBus.getDefault().postSticky(new PlayToStopEvent());
                    VoaStudyRecordManager.getInstance().accomplish(1);
                    break;
                default:

            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Not sticky: only pages registered at that moment get the percentage.
            EventBus.getDefault().post(new BufferingUpdateEvent(percent));
        }
    };

    private ListPlayer.OnPlayItemSwitchCallback mPlayItemSwitchCB = new ListPlayer.OnPlayItemSwitchCallback() {

        @Override
        public void call() {
            mABPlayEvent = null;    //在切换前将他置空，如果他不为空则会影响播放的结束
            EventBus.getDefault().removeStickyEvent(PlayToStopEvent.class);
            EventBus.getDefault().postSticky(new StopToPlayEvent());

            Voa curItem = mListPlayer.getCurrentItem();

            // Posting the new item sticky lets a page opened later find out which item is current.
            // The notification title is then set to that item.
            PlayItemEvent<Voa> playItemEvent = new PlayItemEvent<Voa>(curItem);
            EventBus.getDefault().postSticky(playItemEvent);

            mMusicNotificationManager.startNotification(curItem.title);
        }
    };

    private ListPlayer.OnPlayCompleteCallback mPlayCompleteCB = new ListPlayer.OnPlayCompleteCallback() {
        @Override
        public void call() {
            // Outside background-only mode the service stays alive after completion, and the
            // player stays available to the pages.
            if (isOnlyBackStage)
                stopSelf();
        }
    };

    private ListPlayer.OnRetryFailCallback mRetryFailCB = new ListPlayer.OnRetryFailCallback() {

        @Override
        public void call() {
            // In background-only mode, stopping the service lets onDestroy release the player and
            // the notification. Otherwise only the notification goes, and the pages are told that
            // playback failed.
            if (isOnlyBackStage)
                stopSelf();
            else {
                mMusicNotificationManager.stopNotification();
                EventBus.getDefault().post(new PlayerErrorStopEvent());
            }

        }
    };

    // 对应耳机的广播接收器
    private BroadcastReceiver mHeadsetEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a state extra are ignored. Each branch acts only when its setting
            // is on and the player is in the matching state, so plugging in never interrupts
            // playback and unplugging never touches a paused item.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 1) {// 插入耳机
                    boolean isAutoPlay = ConfigManager.getInstance(context).loadBoolean("autoplay");
                    if (isAutoPlay) {// 已经选择为自动播放
                        if (mListPlayer.isPausing() || mListPlayer.isCompleted()) {// 当前暂停或播放结束
                            CustomToast.showToast(context, "耳机已插入", 1000);
                            mListPlayer.start();
                        }
                    }
                } else if (intent.getIntExtra("state", 0) == 0) {// 拔出耳机
                    boolean isAutoStop = ConfigManager.getInstance(context).loadBoolean("autostop");
                    if (isAutoStop) {// 已经选择为自动暂停
                        if (mListPlayer.isInPlayingBackState()) {// 当前正在播放
                            CustomToast.showToast(context, "耳机已拔出", 1000);
                            mListPlayer.pause();
                        }
                    }
                }
            }
        }
    };

    // 定时关闭：SoftwareSettingActivity 的 "gotosleep" 广播停止播放
    private BroadcastReceiver mSleepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Routing through StopEvent gives the sleep timer the same effect as the
            // notification's Stop button, including stopSelf in background-only mode.
            EventBus.getDefault().post(new StopEvent());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);

        mListPlayer = new ListPlayer<Voa>();
        mListPlayer.setOnPlaySwitchCallback(mPlayItemSwitchCB);
        mListPlayer.setOnPlayCompleteCallback(mPlayCompleteCB);
        mListPlayer.setOnRetryFailCallback(mRetryFailCB);
        mListPlayer.setOnBufferingUpdateListener(mBufferUpdateListener);
        mListPlayer.setOnStateChangeListener(mStateChangeListener);
        // Play mode falls back to 1 when reading "mode" throws.
        int playmode = 1;
        try {
            playmode = ConfigManager.getInstance(this).loadInt("mode");
        } catch (Exception e) {
        }
        mListPlayer.setPlayMode(playmode);

        mTimer = new Timer();
        // Runs on the Timer's own thread, first at once and then every 200 ms, so progress events
        // are posted from that thread rather than the main one.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (mListPlayer.isInPlayingBackState()) {
                    int current = mListPlayer.getCurrentPosition();
                    int duration = mListPlayer.getDuration();
                    MusicProgressEvent event = new MusicProgressEvent(current, duration);
                    EventBus.getDefault().post(event);
                    // Read once: a cancel or an item switch may clear the field meanwhile.
                    ABPlayEvent ab = mABPlayEvent;
                    if (ab != null) {
                        // Worked example: A = 5000 and B = 8000 with repeat on. The first tick
                        // that reads a position at or past 8000 seeks back to 5000. Because ticks
                        // are 200 ms apart, playback can pass B by up to one tick's worth. Without
                        // repeat, the player stops, the stopped state is posted sticky and the
                        // segment is dropped.
                        if (current >= ab.bPosition) {
                            if (ab.isRepeat) {
                                mListPlayer.seekTo(ab.aPosition);
                            } else {
                                mListPlayer.stopPlay();
                                EventBus.getDefault().removeStickyEvent(StopToPlayEvent.class);
                                EventBus.getDefault().postSticky(new PlayToStopEvent());
                                mABPlayEvent = null;
                            }
                        }
                    }
                }
            }
        }, 0, 200);

        // Its constructor clears notifications left from an earlier run; the notification itself
        // first appears on an item switch.
        mMusicNotificationManager = new MusicNotificationManager(this);

        IntentFilter mif = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // HEADSET_PLUG is a sticky system broadcast, so the receiver also runs once with the
        // current state right after it is registered.
        registerReceiver(mHeadsetEventReceiver, mif);
        registerReceiver(mSleepReceiver, new IntentFilter("gotosleep"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including one while the service is already running, returns it to
        // normal mode until the next RunOnlyBackStageEvent.
        isOnlyBackStage = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps new commands away from a player that is about to be released.
        // Cancelling the timer stops further progress ticks before stopAndRelease.
        EventBus.getDefault().unregister(this);

        mTimer.cancel();
        mListPlayer.stopAndRelease();
        mMusicNotificationManager.stopNotification();
        unregisterReceiver(mHeadsetEventReceiver);
        unregisterReceiver(mSleepReceiver);
    }

    @Subscribe
    public void onEvent(PlayOneInListEvent<Voa> event) {
        Log.e(TAG, "" + event.currentList.equals(mListPlayer.getPlayList()));
        Log.e(TAG, event.playedPosition + " " + mListPlayer.getCurrentListPosition());

        // Lists are compared with equals rather than by identity, so a separate list object with
        // equal content takes the same-list path.
        if (event.currentList.equals(mListPlayer.getPlayList())) {
            Log.e(TAG, "list same branch");
            // Same list at another position plays that item. At the same position, playback
            // resumes only if paused or completed, so a tap on the item already playing does
            // nothing.
            if (event.playedPosition != mListPlayer.getCurrentListPosition()) {
                Log.e(TAG, "position different branch");
                mListPlayer.playItem(event.playedPosition);
            } else {
                Log.e(TAG, "position same branch");
                if (mListPlayer.isPausing() || mListPlayer.isCompleted()) {
                    mListPlayer.start();
                }
            }
        } else {
            Log.e(TAG, "list different branch");
            Voa newlistvoa = event.currentList.get(event.playedPosition);
            Voa oldlistvoa = mListPlayer.getCurrentItem();

            // A new list that holds the current item (same voaid) is swapped in without restarting
            // playback. Example: the playing article sits at index 3 of the new list, so the audio
            // continues and 3 becomes the position for next and previous.
            if (oldlistvoa != null && oldlistvoa.voaid == newlistvoa.voaid) {
                Log.e(TAG, "item same branch");
                mListPlayer.setPlayList(event.currentList);
                mListPlayer.setCurrentListPosition(event.playedPosition);
            } else {
                Log.e(TAG, "item different branch");
                mListPlayer.setPlayList(event.currentList);
                mListPlayer.playItem(event.playedPosition);
            }
        }
    }

    @Subscribe
    public void onEvnet(ToggleEvent event) {
        if (mListPlayer.isCompleted()) {
            //播放已结束，重新开始播放前再次显示通知
            Voa curItem = mListPlayer.getCurrentItem();
            mMusicNotificationManager.startNotification(curItem.title);
        }
        mListPlayer.toggle();
    }

    @Subscribe
    public void onEvent(PauseEvent event) {
        if (mListPlayer.isInPlayingBackState()) {
            mListPlayer.pause();
        }
    }

    @Subscribe
    public void onEvent(RestartEvent event) {
        // Restart acts only while paused, just as PauseEvent acts only while playing, so a
        // repeated event does nothing.
        if (mListPlayer.isPausing()) {
            mListPlayer.restart();
        }
    }

    @Subscribe
    public void onEvent(StopEvent event) {
        // Acts only while playing or paused. From idle or completed nothing happens, not even the
        // background-only stopSelf.
        if (mListPlayer.isInPlayingBackState() || mListPlayer.isPausing()) {
            mListPlayer.stopPlay();
            EventBus.getDefault().removeStickyEvent(StopToPlayEvent.class);
            EventBus.getDefault().postSticky(new PlayToStopEvent());
            mMusicNotificationManager.stopNotification();
            if (isOnlyBackStage)
                stopSelf();
        }
    }

    @Subscribe
    public void onEvent(DiscoverStopEvent event) {
        // Same as StopEvent, but the service is never stopped, whatever the background-only flag
        // says.
        if (mListPlayer.isInPlayingBackState() || mListPlayer.isPausing()) {
            mListPlayer.stopPlay();
            EventBus.getDefault().removeStickyEvent(StopToPlayEvent.class);
            EventBus.getDefault().postSticky(new PlayToStopEvent());
            mMusicNotificationManager.stopNotification();
        }
    }

    @Subscribe
    public void onEvent(NextEvent event) {
        // Notification Next and Prev arrive here. The item-switch callback then updates the sticky
        // state and the notification title.
        mListPlayer.playNextOne();
    }

    @Subscribe
    public void onEvent(PrevEvent event) {
        mListPlayer.playPriorOne();
    }

    @Subscribe
    public void onEvent(SeekToEvent event) {
        mListPlayer.seekTo(event.progress);
    }

    @Subscribe
    public void onEvent(ChangeListPlayModeEvent event) {
        // The new mode is not stored here; onCreate reads the saved "mode".
        mListPlayer.setPlayMode(event.newMode);
    }

    /**
     * Written by event handlers and read by the timer thread. volatile makes a segment that was
     * set or cleared visible to the next tick.
     */
    volatile ABPlayEvent mABPlayEvent;

    @Subscribe
    public void onEvent(ABPlayEvent event) {
        // Stored before seeking, so the timer checks B from the first tick after the jump to A.
        mABPlayEvent = event;
        mListPlayer.seekTo(event.aPosition);
        mListPlayer.start();
    }

    @Subscribe
    public void onEvent(ABCancelEvent event) {
        // Playback goes on; only the B check stops.
        mABPlayEvent = null;
    }

    @Subscribe
    public void onEvent(SurfaceReadyEvent event) {
        // The surface is attached only once the player is prepared; a surface that became ready
        // earlier is not attached by this handler.
        if (mListPlayer.isAlreadyGetPrepared()) {
            mListPlayer.getMediaPlayer().setDisplay(event.holder);
        }
    }

    @Subscribe
    public void onEvent(SurfaceDestoryedEvent event) {
        mListPlayer.getMediaPlayer().setDisplay(null);
    }

    @Subscribe
    public void onEvent(QueryPlayerStateEvent event) {
        // At most one callback runs, checked in the order playing, paused, completed, idle, error.
        // A null callback or any other state calls nothing.
        if (mListPlayer.isInPlayingBackState()) {
            if (event.mSPlayCB != null)
                event.mSPlayCB.call();
        } else if (mListPlayer.isPausing()) {
            if (event.mSPauseCB != null)
                event.mSPauseCB.call();
        } else if (mListPlayer.isCompleted()) {
            if (event.mSCCB != null)
                event.mSCCB.call();
        } else if (mListPlayer.isIdle()) {
            if (event.mSICB != null)
                event.mSICB.call();
        } else if (mListPlayer.isError()) {
            if (event.mSECB != null)
                event.mSECB.call();
        }
    }

    /**
     * Set only by RunOnlyBackStageEvent and cleared in onStartCommand; read by the completion,
     * retry-failure and StopEvent handling.
     */
    boolean isOnlyBackStage = false;

    @Subscribe
    public void onEvent(RunOnlyBackStageEvent event) {
        isOnlyBackStage = true;
    }

    @Subscribe
    public void onEvent(QueryBackStageFlagEvent event) {
        if (isOnlyBackStage) {
            if (event.mBSCB != null)
                event.mBSCB.call();
        } else {
            if (event.mNBSCB != null)
                event.mNBSCB.call();
        }
    }

    /**
     * MAIN because the toast must be shown on the main thread. A credit of zero or less shows
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadStudyRecordSuccessEvent event) {
        if (event.credit > 0) {
            CustomToast.showToast(this, "你获得了" + event.credit + "积分", 1000);
        }
    }

    @Subscribe
    public void onEvent(ChangePlaySpeedEvent event) {
        // Before preparation the new speed is not applied here; on API 23 and up, the PREPARED
        // handler applies the stored "playSpeed" instead.
        if (mListPlayer.isAlreadyGetPrepared()) {
            mListPlayer.setPlaySpeed(event.newSpeed);
        }
    }

}
