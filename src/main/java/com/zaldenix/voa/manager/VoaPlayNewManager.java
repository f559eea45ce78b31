/*
 * Drives playback of one sentence by posting EventBus events (an A–B range, pause, restart, stop
 * and a state query) and by keeping its own elapsed-time counter. A Handler ticks every 100 ms,
 * adding 100 to curTime until it reaches the item's duration, then posts StopEvent and resets the
 * counter. playItem and rePlaySen remove pending ticks before starting a new chain, so at most one
 * chain runs.
 */
package com.zaldenix.voa.manager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zaldenix.voa.activity.sqlite.mode.ReadEvaluateItem;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.PauseEvent;
import com.zaldenix.voa.event.QueryPlayerStateEvent;
import com.zaldenix.voa.event.RestartEvent;
import com.zaldenix.voa.event.StopEvent;

import org.greenrobot.eventbus.EventBus;

public class VoaPlayNewManager {

    private static final String TAG = VoaPlayNewManager.class.getSimpleName();

    private long durTime, curTime;

    private static VoaPlayNewManager instance = new VoaPlayNewManager();

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, which is
     * where the eager instance is created.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first tick runs at once, so curTime leads real time by 100. With a
                    // duration of 250 it reads 100, 200, 300 and stops after about 200 ms.
                    curTime += 100;
                    if (curTime < durTime) {
                        handler.sendEmptyMessageDelayed(1, 100);
                    } else {
                        doStopAction();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public static VoaPlayNewManager getInstance() {
        return instance;
    }

    private VoaPlayNewManager() {
    }

    public void playItem(ReadEvaluateItem item) {
        // Reset before the first tick so a new item always counts from zero; a tick still pending
        // from the previous item is dropped, so only one tick chain runs.
        handler.removeMessages(1);
        curTime = 0;
        durTime = item.getDuration();
        Log.e(TAG, "in playItem curTime : " + curTime + " durTime : " + durTime);
        ABPlayEvent event = new ABPlayEvent(false);
        event.aPosition = (int) item.startTime;
        event.bPosition = (int) item.endTime;
        EventBus.getDefault().post(event);
        handler.sendEmptyMessage(1);
    }

    public void pausePlaySen() {
        handler.removeMessages(1);
        EventBus.getDefault().post(new PauseEvent());
    }

    /**
     * curTime is not reset, so counting resumes from where pausePlaySen left it.
     */
    public void rePlaySen() {
        EventBus.getDefault().post(new RestartEvent());
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void stopPlaySen() {
        handler.removeMessages(1);
        doStopAction();
    }

    /**
     * Shared by the natural end and by stopPlaySen; resetting curTime makes getCurTime report 0
     * after either.
     */
    private void doStopAction() {
        EventBus.getDefault().post(new StopEvent());
        curTime = 0;
    }

    public long getCurTime() {
        return curTime;
    }

    public long getDuration() {
        return durTime;
    }

    public void doStateQueryAction(QueryPlayerStateEvent.StatePlayingCallback spcb,
            QueryPlayerStateEvent.StatePausingCallback spacb, QueryPlayerStateEvent.StateCompletedCallback sccb) {
        QueryPlayerStateEvent event = new QueryPlayerStateEvent();
        event.mSPlayCB = spcb;
        event.mSPauseCB = spacb;
        event.mSCCB = sccb;
        EventBus.getDefault().post(event);
    }

}
