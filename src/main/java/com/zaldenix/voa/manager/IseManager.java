/*
 * Records one spoken sentence and scores it. startEvaluate starts RecordUtil writing to that
 * sentence's file. Each level callback reports the volume and ends the recording by itself after
 * END_SILENCE_MS of quiet following speech, or once maxRecordMs has passed. stopEvaluating stops
 * the recorder, reads the WAV samples back, scores them with SentenceEvaluator and keeps a
 * coloured copy of the sentence for getSenStyle. The evaluating flag makes stop and cancel act
 * only once per recording.
 */
package com.zaldenix.voa.manager;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.util.RecordUtil;

import java.io.File;

import standin.ise.SentenceEvaluator;

/**
 * 跟读评测：录下句子的朗读(Constant.getRecordAddr()+index+Constant.getRecordTag())，交给评测引擎打分。
 * 通过 handler 通知：2 = 音量(arg1 0..100)；3 = 录音自行结束；6 = 评测结果(arg1 分数, arg2 句子序号,
 * obj Boolean 是否语音异常)。
 */
public class IseManager {
	private static final String TAG = IseManager.class.getSimpleName();
	/** Recording ends by itself after this much silence following speech. */
	private static final long END_SILENCE_MS = 1500;
	/**
	 * A level callback at or above this value counts as speech and resets the silence timer.
	 */
	private static final int VOICE_LEVEL = 33;

	private static IseManager instance;

	private Handler mHandler;
	private RecordUtil recorder;
	private boolean evaluating;
	private String curSentence;
	private int curIndex;
	private long maxRecordMs;
	private long startTime;
	private long lastVoiceTime;
	private SpannableStringBuilder senStyle;

	public static synchronized IseManager getInstance(Context context, Handler handler) {
		if (instance == null) {
			instance = new IseManager();
		}
		// The last caller wins: messages go to the most recently given handler, even for a
		// recording started through an earlier one.
		instance.mHandler = handler;
		return instance;
	}

	private IseManager() {
	}

	public boolean isEvaluating() {
		return evaluating;
	}

	public static File getRecordFile(int index) {
		return new File(Constant.getRecordAddr() + index + Constant.getRecordTag());
	}

	public void startEvaluate(String sentence, int index) {
		if (evaluating) {
			// Starting a new sentence while another is recording stops the old one without a score
			// and keeps its file.
			cancelEvaluate(false);
		}
		curSentence = sentence;
		curIndex = index;
		int words = sentence == null ? 0 : sentence.trim().split("\\s+").length;
		maxRecordMs = Math.max(5000, words * 1000L);
		// nanoTime is monotonic, so changing the wall clock cannot shorten or stretch the limit.
		startTime = System.nanoTime() / 1000000;
		// -1 means no speech has been heard yet, so the silence rule cannot end the recording
		// before the user starts speaking.
		lastVoiceTime = -1;
		evaluating = true;
		recorder = new RecordUtil(getRecordFile(index), new RecordUtil.LevelListener() {
			@Override
			public void onLevel(int level) {
				// Level callbacks can still arrive after a stop or cancel. Returning here avoids
				// extra volume messages and a second stop.
				if (!evaluating) {
					return;
				}
				Message.obtain(mHandler, 2, level, 0).sendToTarget();
				long now = System.nanoTime() / 1000000;
				if (level >= VOICE_LEVEL) {
					lastVoiceTime = now;
				}
				// Example: voice was last heard at 4000 ms, and a quiet callback arrives at 5500
				// ms. 5500 - 4000 = 1500, which reaches END_SILENCE_MS, so the recording ends.
				boolean endOfSpeech = lastVoiceTime > 0 && now - lastVoiceTime >= END_SILENCE_MS;
				if (endOfSpeech || now - startTime >= maxRecordMs) {
					Log.i(TAG, "recording ends by itself");
					// stopEvaluating queues message 6 before this line queues message 3, so the
					// handler receives the result before the auto-end notice.
					stopEvaluating();
					mHandler.sendEmptyMessage(3);
				}
			}
		});
		recorder.startRecord();
	}

	/** Ends the recording and scores it; the result comes as message 6. */
	public void stopEvaluating() {
		if (!evaluating) {
			return;
		}
		// The flag is cleared before the slow stop and scoring steps, so level callbacks arriving
		// in the meantime return early.
		evaluating = false;
		recorder.stopRecord();
		short[] pcm = RecordUtil.readWavSamples(getRecordFile(curIndex));
		SentenceEvaluator.Result result = SentenceEvaluator.evaluate(curSentence, pcm, RecordUtil.SAMPLE_RATE);
		// A rejected result leaves senStyle as the colouring of the previous scored sentence.
		if (!result.rejected) {
			senStyle = buildSenStyle(curSentence, result);
		}
		Log.i(TAG, "sentence " + curIndex + " score " + result.totalScore + " rejected " + result.rejected);
		Message msg = mHandler.obtainMessage(6, result.totalScore, curIndex, Boolean.valueOf(result.rejected));
		mHandler.sendMessage(msg);
	}

	/** Ends the recording without a result; with discardRecord the recorded file is deleted. */
	public void cancelEvaluate(boolean discardRecord) {
		if (!evaluating) {
			return;
		}
		evaluating = false;
		recorder.stopRecord();
		if (discardRecord) {
			getRecordFile(curIndex).delete();
		}
	}

	/** The last scored sentence, each word coloured by its score. */
	public SpannableStringBuilder getSenStyle() {
		return senStyle;
	}

	private static SpannableStringBuilder buildSenStyle(String sentence, SentenceEvaluator.Result result) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(sentence);
		int from = 0;
		// Words are matched left to right, and from moves past each match, so a repeated word
		// colours its next occurrence. A word that is not found is skipped and leaves from
		// unchanged.
		for (int w = 0; w < result.words.length; w++) {
			int start = sentence.indexOf(result.words[w], from);
			if (start < 0) {
				continue;
			}
			int end = start + result.words[w].length();
			from = end;
			int score = result.wordScores[w];
			// Scores of 80 and up are green, 60 to 79 black, and below 60 red; for example, 75 is
			// black.
			int color = score >= 80 ? 0xFF2E9E3E : (score >= 60 ? Color.BLACK : 0xFFE53935);
			ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
}
