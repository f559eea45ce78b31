/*
 * Plays back sentence recordings with one shared MediaPlayer. It tracks the player's state in its
 * own field, because MediaPlayer does not report its state. initPlayer creates or resets the
 * player, and playRecord2 loads a file and starts it. pause, replay and stop each act only from
 * the states they accept. stopAndReleasePlayer frees the player, and a later playRecord2 creates a
 * new one. Playback completion and player errors both set the state back to stopped.
 */
package com.zaldenix.voa.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * 播放跟读录音(IseManager 录下的 Constant.getRecordAddr()+index+Constant.getRecordTag())
 */
public class RecordManager {
	private static final String TAG = RecordManager.class.getSimpleName();

	/**
	 * STATE_RELEASED means there is no player object. isPlaying and the other queries read this
	 * field, not the player.
	 */
	private static final int STATE_RELEASED = -1;
	private static final int STATE_STOPPED = 0; // 可以开始播放
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;

	private static RecordManager instance;

	private MediaPlayer player;
	private int state = STATE_RELEASED;

	public static synchronized RecordManager getInstance(Context context) {
		if (instance == null) {
			instance = new RecordManager();
		}
		return instance;
	}

	private RecordManager() {
	}

	/** Makes the player ready for a first play, after a new recording or after a release. */
	public void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					state = STATE_STOPPED;
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.e(TAG, "player error " + what + "/" + extra);
					// After an error the player must be reset before it can take a new source.
					// Returning true marks the error as handled, so the completion listener is not
					// called for it.
					mp.reset();
					state = STATE_STOPPED;
					return true;
				}
			});
		} else if (state != STATE_STOPPED) {
			// A player already in STATE_STOPPED is left as it is, because playRecord2 resets it
			// before every use.
			player.reset();
		}
		state = STATE_STOPPED;
	}

	public boolean isPlaying() {
		return state == STATE_PLAYING;
	}

	public boolean isPausing() {
		return state == STATE_PAUSED;
	}

	public boolean isStoppedAndCouldPlay() {
		return state == STATE_STOPPED;
	}

	/** Plays the recording of sentence index from the start. */
	public void playRecord2(int index) {
		if (player == null) {
			initPlayer();
		}
		try {
			// Resetting first lets a new file be set whatever the previous state, including after
			// playback has finished.
			player.reset();
			player.setDataSource(IseManager.getRecordFile(index).getAbsolutePath());
			player.prepare();
			player.start();
			state = STATE_PLAYING;
		} catch (IOException | IllegalStateException | IllegalArgumentException e) {
			Log.e(TAG, "cannot play recording " + index, e);
			player.reset();
			state = STATE_STOPPED;
		}
	}

	public void pausePlayRecord() {
		if (state == STATE_PLAYING) {
			player.pause();
			state = STATE_PAUSED;
		}
	}

	public void rePlayRecord() {
		if (state == STATE_PAUSED) {
			player.start();
			state = STATE_PLAYING;
		}
	}

	public void stopPlayRecord2() {
		if (state == STATE_PLAYING || state == STATE_PAUSED) {
			// stop followed by reset puts the player back to idle, so the next playRecord2 can set
			// a source.
			player.stop();
			player.reset();
			state = STATE_STOPPED;
		}
	}

	/** Drops a paused recording, so the next play starts from the beginning. */
	public void resetPlayRecord() {
		stopPlayRecord2();
	}

	public void stopAndReleasePlayer() {
		if (player != null) {
			stopPlayRecord2();
			player.release();
			player = null;
		}
		state = STATE_RELEASED;
	}

	/** ms */
	public int getDuration() {
		// Outside playing or paused this returns 0, so an idle or released player is never
		// queried.
		return (state == STATE_PLAYING || state == STATE_PAUSED) ? player.getDuration() : 0;
	}

	/** ms */
	public int getCurrentTime() {
		return (state == STATE_PLAYING || state == STATE_PAUSED) ? player.getCurrentPosition() : 0;
	}

	public String showPlayerState() {
		switch (state) {
			case STATE_STOPPED:
				return "stopped";
			case STATE_PLAYING:
				return "playing";
			case STATE_PAUSED:
				return "paused";
			default:
				return "released";
		}
	}
}
