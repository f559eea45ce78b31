/*
 * STAND-IN: plain replacement for the speech-scoring engine (iFlytek ISE) that
 * com.zaldenix.voa.manager.IseManager uses in the real app. That SDK is not served by any registry, so
 * this scores a recording by simple signal measures only: it finds the voiced frames, compares the
 * spoken length with the length the sentence should take, and gives each word a score from how much
 * of its share of the speech is voiced. No speech recognition is done.
 */
package standin.ise;

public final class SentenceEvaluator {

	/** The result of one evaluation. */
	public static final class Result {
		/** 0..100 */
		public final int totalScore;
		/** true when no usable speech was found (silence, or too short) */
		public final boolean rejected;
		/** the sentence's words, in order, as written in the sentence */
		public final String[] words;
		/** 0..100 for each word */
		public final int[] wordScores;

		Result(int totalScore, boolean rejected, String[] words, int[] wordScores) {
			this.totalScore = totalScore;
			this.rejected = rejected;
			this.words = words;
			this.wordScores = wordScores;
		}
	}

	private static final int FRAME_MS = 20;
	/** RMS below this (about -40 dBFS) counts as silence */
	private static final double VOICE_RMS = 330;
	private static final int MIN_VOICED_MS = 200;

	private SentenceEvaluator() {
	}

	public static Result evaluate(String sentence, short[] pcm, int sampleRate) {
		String[] words = sentence == null ? new String[0] : sentence.trim().split("\\s+");
		if (words.length == 1 && words[0].isEmpty()) {
			words = new String[0];
		}
		int[] wordScores = new int[words.length];
		int frameLen = Math.max(1, sampleRate * FRAME_MS / 1000);
		int frames = pcm == null ? 0 : pcm.length / frameLen;
		boolean[] voiced = new boolean[frames];
		int first = -1, last = -1, voicedCount = 0;
		for (int f = 0; f < frames; f++) {
			double sum = 0;
			for (int i = f * frameLen; i < (f + 1) * frameLen; i++) {
				sum += (double) pcm[i] * pcm[i];
			}
			voiced[f] = Math.sqrt(sum / frameLen) >= VOICE_RMS;
			if (voiced[f]) {
				voicedCount++;
				if (first < 0) {
					first = f;
				}
				last = f;
			}
		}
		if (words.length == 0 || voicedCount * FRAME_MS < MIN_VOICED_MS) {
			return new Result(0, true, words, wordScores);
		}

		// letters per word decide each word's share of the spoken span
		int[] letters = new int[words.length];
		int totalLetters = 0;
		for (int w = 0; w < words.length; w++) {
			letters[w] = Math.max(1, words[w].replaceAll("[^A-Za-z0-9]", "").length());
			totalLetters += letters[w];
		}
		double expectedMs = words.length * 80 + totalLetters * 60;
		double spokenMs = (last - first + 1) * FRAME_MS;
		double fluency = Math.min(spokenMs, expectedMs) / Math.max(spokenMs, expectedMs);

		int span = last - first + 1;
		int pos = 0;
		int sum = 0;
		for (int w = 0; w < words.length; w++) {
			int from = first + (int) Math.round((double) span * pos / totalLetters);
			pos += letters[w];
			int to = first + (int) Math.round((double) span * pos / totalLetters);
			if (to <= from) {
				to = from + 1;
			}
			int v = 0;
			for (int f = from; f < to && f < frames; f++) {
				if (voiced[f]) {
					v++;
				}
			}
			double voicedShare = (double) v / (to - from);
			int score = (int) Math.round(100 * (0.15 + 0.85 * voicedShare) * Math.sqrt(fluency));
			wordScores[w] = Math.max(0, Math.min(100, score));
			sum += wordScores[w];
		}
		return new Result(Math.round((float) sum / words.length), false, words, wordScores);
	}
}
