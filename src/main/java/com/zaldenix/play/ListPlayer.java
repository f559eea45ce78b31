/*
 * Drives a playlist on top of one Player and chooses what plays next when a track ends, according
 * to the play mode. The constructor registers this object as the Player's prepared, completion and
 * error listener, so the Player forwards those MediaPlayer events here. onError counts retries and
 * returns false while retries remain, which makes MediaPlayer report completion. onCompletion then
 * reloads or advances, and onPrepared clears the retry count once a source is ready. Playback
 * controls and state queries pass straight through to the Player, and callbacks report item
 * switches, the end of the list and exhausted retries.
 */
package com.zaldenix.play;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * T is bound to Playable because playItem asks each item for a refreshed URL before playing it.
 */
public class ListPlayer<T extends Playable> implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = ListPlayer.class.getSimpleName();

    /**
     * These are plain int constants, so setPlayMode accepts any int; a value outside these five
     * makes getPlayModeName return "null" and onCompletion do nothing.
     */
    public interface PlayMode {
        int SINGLE_LOOP = 0;
        int SEQUENCE = 1;
        int RANDOM = 2;
        int SEQUENCE_LOOP = 3;
        int SINGLE = 4;
    }

    public interface OnPlayItemSwitchCallback {
        void call();
    }

    public interface OnPlayCompleteCallback {
        void call();
    }

    public interface OnRetryFailCallback {
        void call();
    }

    private List<T> mPlaylist;
    /**
     * -1 means no item has been chosen. setPlayList resets to it, getCurrentItem returns null for
     * it, and playNextOne from -1 plays index 0.
     */
    private int mCurrentListPosition = -1;

    private int mPlayMode = PlayMode.SEQUENCE;

    private static final int RETRY_MAX = 3;
    /**
     * Counts consecutive errors since the last successful prepare. It is reset only in onPrepared,
     * not when retries run out.
     */
    private int mRetryCount;

    private Player mPlayer;

    private OnPlayItemSwitchCallback mPlayItemSwitchCB;
    private OnPlayCompleteCallback mPlayCompleteCB;
    private OnRetryFailCallback mRetryFailCB;

    /**
     * The list is kept by reference, so later changes made to it through the caller's reference
     * are seen here.
     */
    public ListPlayer(List<T> playlist) {
        mPlayer = new Player();

        mPlaylist = playlist;
        mRetryCount = 0;
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
    }

    public ListPlayer() {
        this(new ArrayList<T>());
    }

    public void setOnPlaySwitchCallback(OnPlayItemSwitchCallback cb) {
        mPlayItemSwitchCB = cb;
    }

    public void setOnPlayCompleteCallback(OnPlayCompleteCallback cb) {
        mPlayCompleteCB = cb;
    }

    public void setOnRetryFailCallback(OnRetryFailCallback cb) {
        mRetryFailCB = cb;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mPlayer.setOnStateChangeListener(l);
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mPlayer.setOnBufferingUpdateListener(l);
    }

    /**
     * 重新设置播放列表
     *
     * @param list 播放列表
     */
    public void setPlayList(List<T> list) {
        mPlaylist = list;
        // Only the index is reset; the item already playing keeps playing until playItem is
        // called.
        mCurrentListPosition = -1;
    }

    public List<T> getPlayList() {
        return this.mPlaylist;
    }

    /**
     * 获取当前播放项
     *
     * @return 正在播放的项
     */
    public T getCurrentItem() {
        // Guards against both a null list and an index outside 0..size-1, such as -1 before
        // anything was played.
        if (mPlaylist != null && (mCurrentListPosition >= 0 && mCurrentListPosition <= mPlaylist.size() - 1))
            return mPlaylist.get(mCurrentListPosition);
        else
            return null;
    }

    /**
     * 获取当前播放项在播放队列中的索引
     *
     * @return 正在播放项在播放队列中的索引
     */
    public int getCurrentListPosition() {
        return mCurrentListPosition;
    }

    public void setCurrentListPosition(int position) {
        // No range check is done here; getCurrentItem returns null for an out-of-range index.
        mCurrentListPosition = position;
    }

    /**
     * 设置播放模式
     *
     * @param mode 播放模式
     * @see ListPlayer.PlayMode
     */
    public void setPlayMode(int mode) {
        this.mPlayMode = mode;
        Log.e(TAG, getPlayModeName());
    }

    public String getPlayModeName() {
        String name = "null";
        switch (mPlayMode) {
            case PlayMode.SINGLE_LOOP:
                name = "single loop";
                break;
            case PlayMode.SEQUENCE:
                name = "sequence";
                break;
            case PlayMode.RANDOM:
                name = "random";
                break;
            case PlayMode.SEQUENCE_LOOP:
                name = "sequence loop";
                break;
            case PlayMode.SINGLE:
                name = "single";
                break;
        }
        return name;
    }

    /**
     * 播放播放列表中指定项
     *
     * @param position 播放列表中对应项在列表中的索引
     */
    public void playItem(int position) {
        // The switch callback fires only when the index changes. Replaying the same item, as in a
        // single-loop retry or when random picks the current index, does not report a switch.
        if (mCurrentListPosition != position) {
            mCurrentListPosition = position;
            if (mPlayItemSwitchCB != null)
                mPlayItemSwitchCB.call();
        }

        Log.e(TAG, "Playing list item in position : " + position);
        // The item is asked to refresh its URL before every attempt, including retries. position
        // must be a valid index of the list.
        mPlaylist.get(position).refreshPlayableUrl();
        mPlayer.startToPlay(mPlaylist.get(position).getPlayableUrl());
    }

    public void playPriorOne() {
        // At index 0 or -1 nothing happens; there is no wrap-around to the end.
        if (mCurrentListPosition > 0) {
            playItem(mCurrentListPosition - 1);
        }
    }

    public void playNextOne() {
        // From the last index nothing happens: with 3 items at index 2, 2 < 2 fails. From -1 it
        // plays index 0.
        if (mCurrentListPosition < mPlaylist.size() - 1) {
            playItem(mCurrentListPosition + 1);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Player calls this before it starts playback, so each successful prepare gives later
        // errors a full set of retries again.
        mRetryCount = 0;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // This runs for normal track ends, and also for errors that onError returned false for,
        // because MediaPlayer reports completion when its error listener does not handle the
        // error.
        switch (mPlayMode) {
            case PlayMode.SINGLE_LOOP:
                // A count of 0 means a normal end, so start() replays the already prepared source
                // from the beginning. A nonzero count means the completion came from an error, so
                // the item is reloaded through playItem.
                if (mRetryCount == 0)
                    mPlayer.start();
                else
                    playItem(mCurrentListPosition);
                break;
            case PlayMode.SEQUENCE:
                // An error completion in this mode, and in RANDOM and SEQUENCE_LOOP, advances like
                // a normal end rather than reloading the same item.
                if (mCurrentListPosition < mPlaylist.size() - 1)
                    playItem(mCurrentListPosition + 1);
                else if (mPlayCompleteCB != null)
                    mPlayCompleteCB.call();
                break;
            case PlayMode.RANDOM:
                // A new generator is seeded from the clock on each completion. nextInt(size) picks
                // 0..size-1 and can pick the current index again; the list must not be empty.
                Random random = new Random(System.currentTimeMillis());
                playItem(random.nextInt(mPlaylist.size()));
                break;
            case PlayMode.SEQUENCE_LOOP:
                // Wraps from the last index to 0, so 3 items play 0, 1, 2, 0, and so on.
                if (mCurrentListPosition < mPlaylist.size() - 1)
                    playItem(mCurrentListPosition + 1);
                else
                    playItem(0);
                break;
            case PlayMode.SINGLE:
                if (mPlayCompleteCB != null)
                    mPlayCompleteCB.call();
                break;
        }
    }

    /**
     * 在播放过程中出现错误，记录重试次数，超过上限后通知重试失败
     *
     * @param mp    正在播放的MediaPlayer
     * @param what  错误类型
     * @param extra 额外错误信息
     * @return 是否已处理该错误（重试次数用尽时为true）
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        boolean handled = false;

        // With RETRY_MAX 3, errors one to three raise the count to 1, 2 and 3 and return false, so
        // completion follows and onCompletion retries. The fourth error returns true, so no
        // completion follows, and the fail callback runs instead.
        if (mRetryCount < RETRY_MAX) {
            mRetryCount++;
            handled = false;
        } else {
            handled = true;
            if (mRetryFailCB != null)
                mRetryFailCB.call();
        }

        return handled;
    }

    public String getPlayerState() {
        return mPlayer.getPlayerState();
    }

    public int getDuration() {
        return mPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isError() {
        return mPlayer.isError();
    }

    public boolean isIdle() {
        return mPlayer.isIdle();
    }

    public boolean isInitialized() {
        return mPlayer.isInitialized();
    }

    public boolean isPreparing() {
        return mPlayer.isPreparing();
    }

    public boolean isPrepared() {
        return mPlayer.isPrepared();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isPausing() {
        return mPlayer.isPausing();
    }

    public boolean isInPlayingBackState() {
        return mPlayer.isInPlayingBackState();
    }

    public boolean isCompleted() {
        return mPlayer.isCompleted();
    }

    public boolean isReleased() {
        return mPlayer.isReleased();
    }

    public boolean isAlreadyGetPrepared() {
        return mPlayer.isAlreadyGetPrepared();
    }

    /**
     * 暂停或完成时继续播放，正在播放时暂停
     */
    public void toggle() {
        mPlayer.toggle();
    }

    /**
     * 暂停音乐
     */
    public void pause() {
        mPlayer.pause();
    }

    /**
     * 从上次暂停的位置继续播放
     */
    public void restart() {
        mPlayer.restart();
    }

    public void start() {
        mPlayer.start();
    }

    public void stopPlay() {
        mPlayer.stopPlay();
    }

    /**
     * 重置播放器
     */
    public void reset() {
        mPlayer.reset();
    }

    /**
     * 停止释放播放器，并将设置为null，停止播放器的状态。
     */
    public void stopAndRelease() {
        mPlayer.stopAndRelease();
    }

    /**
     * 设置音乐播放到指定位置
     *
     * @param msec 指定播放的位置（以毫秒为单位）
     */
    public void seekTo(int msec) {
        mPlayer.seekTo(msec);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void setPlaySpeed(float speed) {
        mPlayer.setPlaySpeed(speed);
    }

    /**
     * 为了保证解耦，正常情况下不应该调用这个方法
     *
     * @return MediaPlayer
     */
    public MediaPlayer getMediaPlayer() {
        return mPlayer.getMediaPlayer();
    }
}
