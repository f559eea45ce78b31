/*
 * Wraps one MediaPlayer and keeps its own state number mirroring the MediaPlayer lifecycle, so
 * callers can query a state MediaPlayer does not expose. The constructor registers this object for
 * the MediaPlayer's prepared, buffering, completion and error events. Each handler updates the
 * state, notifies the state listener, then forwards to the listener set on this class. startToPlay
 * resets the player, loads a URL and prepares asynchronously, and onPrepared starts playback
 * itself. playbackPosition carries the resume point between pause, seekTo and restart, and after
 * stopAndRelease the MediaPlayer is gone for good.
 */
package com.zaldenix.play;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private static final String TAG = Player.class.getSimpleName();

    /**
     * The values are ordered so isAlreadyGetPrepared can test a range: PREPARED (3) through
     * COMPLETED (6) are the states where a source is loaded.
     */
    public interface State {
        int ERROR = -1;
        int IDLE = 0;
        int INITIALIZED = 1;
        int PREPARING = 2;
        int PREPARED = 3;
        int PLAYING = 4;
        int PAUSED = 5;
        int COMPLETED = 6;
        int STOPPED = 7;
        int RELEASED = 8;
    }

    /**
     * 0 at idle state
     * 1 at initialized state
     * 2 at preparing state
     * 3 at prepared state
     * 4 at playing state
     * 5 at paused state
     * 6 at completed state
     * 7 at stopped state
     * 8 at released state
     * <p>
     * -1 at error state
     */
    private int mPlayerState;


    private MediaPlayer mediaPlayer = null;
    /**
     * duration and curTime are never assigned in this class, so before preparation getDuration and
     * getCurrentPosition return 0.
     */
    private int duration = 0;
    private int curTime = 0;
    /**
     * Resume point for restart. It is set by pause and seekTo and cleared by stopPlay, initialize
     * and completion.
     */
    private int playbackPosition = 0;

    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MediaPlayer.OnErrorListener mErrorListener;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;
    private OnStateChangeListener mStateChangeListener;

    /**
     * If creating the MediaPlayer fails, the exception is only printed and mediaPlayer stays null.
     * The state field is 0 (IDLE) either way.
     */
    public Player() {
        try {
            mediaPlayer = new MediaPlayer();
            mPlayerState = State.IDLE;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mBufferingUpdateListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mStateChangeListener = l;
    }

    /**
     * 获取可以用于设置的MediaPlayer。
     *
     * @return MediaPlayer
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 设置播放数据
     *
     * @param url 网络地址
     */
    public void initialize(String url) {
        try {
            // reset returns the MediaPlayer to Idle from any state, so setDataSource is legal
            // next. The resume point is cleared because it belonged to the previous source.
            mediaPlayer.reset();
            mPlayerState = State.IDLE;
            playbackPosition = 0;
            notifyStateChange(mPlayerState);

            mediaPlayer.setDataSource(url);
            mPlayerState = State.INITIALIZED;
            notifyStateChange(mPlayerState);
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

    public void prepareAndPlay() {
        // The state stays PREPARING until onPrepared or onError arrives from the MediaPlayer.
        mPlayerState = State.PREPARING;
        notifyStateChange(mPlayerState);
        mediaPlayer.prepareAsync(); // prepare async to not block main thread
    }

    public void startToPlay(String url) {
        Log.e(TAG, "play url : " + url);
        initialize(url);
        // A source that setDataSource refused leaves the state IDLE, where prepareAsync throws.
        if (isInitialized())
            prepareAndPlay();
    }

    /**
     * 暂停或完成时继续播放，正在播放时暂停
     */
    public void toggle() {
        // A completed track resumes from 0 because onCompletion cleared playbackPosition. In
        // PREPARING or PREPARED neither branch matches, so toggle does nothing.
        if (isPausing() || isCompleted()) { // 播放音乐
            restart();
        } else if (isInPlayingBackState()) { // 暂停音乐
            pause();
        }
    }

    /**
     * 暂停音乐
     */
    public void pause() {
        // The position is read before pausing so restart can seek back to it: pausing at 30000 ms
        // makes restart seek to 30000.
        playbackPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        mPlayerState = State.PAUSED;
        notifyStateChange(mPlayerState);
    }

    /**
     * 从上次暂停的位置继续播放
     */
    public void restart() {
        // The seek runs even when playbackPosition is 0, so a restart after completion or stopPlay
        // begins at the start.
        mediaPlayer.seekTo(playbackPosition);
        mediaPlayer.start(); // 播放音乐
        mPlayerState = State.PLAYING;
        notifyStateChange(mPlayerState);
    }

    public void start() {
        // Unlike restart there is no seek. Playback continues from the MediaPlayer's current
        // point, and on a completed track MediaPlayer starts again from the beginning.
        mediaPlayer.start(); // 播放音乐
        mPlayerState = State.PLAYING;
        notifyStateChange(mPlayerState);
    }

    /**
     * <p>
     * 停止播放音乐，回到开头
     */
    public void stopPlay() {
        // Pausing and seeking to 0 instead of calling MediaPlayer.stop keeps the source prepared.
        // The state is set to COMPLETED so toggle or restart can replay from 0, and no state
        // change is sent to the listener here.
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        playbackPosition = 0;
        mPlayerState = State.COMPLETED;
    }

    /**
     * 设置音乐播放到指定位置
     *
     * @param msec 指定播放的位置（以毫秒为单位）
     */
    public void seekTo(int msec) {
        // Outside PREPARED..COMPLETED the call is ignored. Storing msec makes a paused player
        // resume from the new point: pause at 30000, seek to 45000, and restart plays from 45000.
        if (mediaPlayer != null && isAlreadyGetPrepared()) {
            playbackPosition = msec;
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        // playbackPosition is left as it is; initialize clears it when a new source is loaded.
        mediaPlayer.reset();
        mPlayerState = State.IDLE;
        notifyStateChange(mPlayerState);
    }

    /**
     * 停止释放播放器，并将设置为null，停止播放器的状态。
     */
    public void stopAndRelease() {
        if (mediaPlayer != null) {
            // stop is called only in the prepared-range states, while release is called in any
            // state.
            if (isAlreadyGetPrepared()) {
                mediaPlayer.stop();
                mPlayerState = State.STOPPED;
                notifyStateChange(mPlayerState);
            }
            mediaPlayer.release();
            mPlayerState = State.RELEASED;
            notifyStateChange(mPlayerState);

            // A null field marks the player as released. Of the methods here, only seekTo and
            // stopAndRelease test for null, so a second stopAndRelease does nothing.
            mediaPlayer = null;
            Log.e(TAG, "the mediaplayer is released now.");
        }
    }

    /**
     * 设置播放参数，仅在已准备好后生效
     *
     * @param params 播放参数
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setPlaybackParams(PlaybackParams params) {
        // Before preparation the params are dropped, not kept for later.
        if (isAlreadyGetPrepared()) {
            mediaPlayer.setPlaybackParams(params);
        }
    }

    /**
     * 设置音频播放的速度
     *
     * @param speed 音频播放速度
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setPlaySpeed(float speed) {
        // TargetApi only silences the lint check. PlaybackParams exists from API 23, so callers
        // must be on that level or higher.
        PlaybackParams params = new PlaybackParams();
        params.setSpeed(speed);
        setPlaybackParams(params);
    }

    public boolean isError() {
        return mPlayerState == State.ERROR;
    }

    public boolean isIdle() {
        return mPlayerState == State.IDLE;
    }

    public boolean isInitialized() {
        return mPlayerState == State.INITIALIZED;
    }

    public boolean isPreparing() {
        return mPlayerState == State.PREPARING;
    }

    public boolean isPrepared() {
        return mPlayerState == State.PREPARED;
    }

    public boolean isPlaying() {
        // PREPARING and PREPARED count as playing because onPrepared starts playback right away;
        // isInPlayingBackState is true only for PLAYING.
        return mPlayerState == State.PLAYING || mPlayerState == State.PREPARING
                || mPlayerState == State.PREPARED;
    }

    public boolean isPausing() {
        return mPlayerState == State.PAUSED;
    }

    public boolean isInPlayingBackState() {
        return mPlayerState == State.PLAYING;
    }

    public boolean isCompleted() {
        return mPlayerState == State.COMPLETED;
    }

    public boolean isReleased() {
        return mPlayerState == State.RELEASED;
    }

    public boolean isAlreadyGetPrepared() {
        // True for PREPARED, PLAYING, PAUSED and COMPLETED (3..6). STOPPED is excluded, since a
        // stopped MediaPlayer needs preparing again.
        return mPlayerState >= State.PREPARED && mPlayerState <= State.COMPLETED;
    }

    public String getPlayerState() {
        String state = "null";
        switch (mPlayerState) {
            case State.ERROR:
                state = "error";
                break;
            case State.IDLE:
                state = "idle";
                break;
            case State.INITIALIZED:
                state = "initialized";
                break;
            case State.PREPARING:
                state = "preparing";
                break;
            case State.PREPARED:
                state = "prepared";
                break;
            case State.PLAYING:
                state = "playing";
                break;
            case State.PAUSED:
                state = "paused";
                break;
            case State.COMPLETED:
                state = "completed";
                break;
            case State.STOPPED:
                state = "stopped";
                break;
            case State.RELEASED:
                state = "released";
                break;
        }
        return state;
    }

    /**
     * 实现MediaPlayer.OnPreparedListener接口
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The order matters: the outer listener, where ListPlayer clears its retry count, runs
        // while the state is PREPARED and before mp.start. Only after that does the state become
        // PLAYING.
        mPlayerState = State.PREPARED;
        notifyStateChange(mPlayerState);

        if (mPreparedListener != null)
            mPreparedListener.onPrepared(mp);

        mp.start();
        mPlayerState = State.PLAYING;
        notifyStateChange(mPlayerState);

    }

    /**
     * 实现MediaPlayer.OnCompletionListener接口
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // playbackPosition is cleared before forwarding so a later toggle replays from 0. The
        // state is already COMPLETED when the outer listener runs, so that listener may load
        // another item at once.
        mPlayerState = State.COMPLETED;
        playbackPosition = 0;
        notifyStateChange(mPlayerState);

        if (mCompletionListener != null)
            mCompletionListener.onCompletion(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The state becomes ERROR before forwarding. The returned value decides whether
        // MediaPlayer follows with onCompletion (false) or not (true); with no listener set, the
        // error counts as handled.
        mPlayerState = State.ERROR;
        notifyStateChange(mPlayerState);

        if (mErrorListener != null)
            return mErrorListener.onError(mp, what, extra);
        else
            return true;
    }

    /**
     * 实现MediaPlayer.OnBufferingUpdateListener接口
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mBufferingUpdateListener != null)
            mBufferingUpdateListener.onBufferingUpdate(mp, percent);
    }

    /**
     * 得到音乐总长度
     *
     * @return 以毫秒为单位的播放音乐的总时间
     */
    public int getDuration() {
        // The MediaPlayer is queried only in the prepared-range states; otherwise the stored 0 is
        // returned.
        return isAlreadyGetPrepared() ? mediaPlayer.getDuration() : duration;
    }

    /**
     * 得到音乐当前时间
     *
     * @return 当前正在播放位置处的时间（以毫秒为单位）
     */
    public int getCurrentPosition() {
        return isAlreadyGetPrepared() ? mediaPlayer.getCurrentPosition() : curTime;
    }

    private void notifyStateChange(int state) {
        if (mStateChangeListener != null)
            mStateChangeListener.onStateChange(state);
    }
}
