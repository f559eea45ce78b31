/*
 * Records microphone audio on a worker thread into a WAV file and reports a 0..100 input level to
 * the main thread. startRecord spawns the worker running record(), which reserves 44 zero header
 * bytes, appends little-endian 16-bit samples in 100 ms reads and, once the shared volatile
 * recording flag clears, seeks back to write the real header. stopRecord clears that flag and
 * joins the worker for at most 2 seconds. readWavSamples reads such a file back by skipping the
 * fixed 44-byte header.
 */
package com.zaldenix.voa.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 麦克风录音：16 kHz 单声道 16 位 PCM，写成 WAV 文件；录音时把音量(0..100)显示在 levelView 上
 * (setImageLevel(音量*100)，配合 clip 图)或交给 LevelListener。
 */
public class RecordUtil {
	private static final String TAG = RecordUtil.class.getSimpleName();
	public static final int SAMPLE_RATE = 16000;
	private static final int WAV_HEADER_SIZE = 44;

	public interface LevelListener {
		/** Called on the main thread with the input level, 0..100. */
		void onLevel(int level);
	}

	private final File outFile;
	private final ImageView levelView;
	private final LevelListener levelListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by the caller's thread and by the worker and read in the loop; volatile so the loop sees
	 * stopRecord's false.
	 */
	private volatile boolean recording;
	private Thread worker;

	public RecordUtil(File outFile, ImageView levelView) {
		this.outFile = outFile;
		this.levelView = levelView;
		this.levelListener = null;
	}

	public RecordUtil(File outFile, LevelListener levelListener) {
		this.outFile = outFile;
		this.levelView = null;
		this.levelListener = levelListener;
	}

	public void startRecord() {
		// A second start while recording is ignored, so only one worker writes the file.
		if (recording) {
			return;
		}
		recording = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, "RecordUtil");
		worker.start();
	}

	/** Stops and waits until the WAV file is complete. */
	public void stopRecord() {
		recording = false;
		Thread t = worker;
		if (t != null) {
			try {
				// Waits at most 2 s for the worker to write the header and close the file.
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		worker = null;
	}

	private void record() {
		int minBuf = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// At least 6400 bytes, i.e. 3200 samples or 200 ms at 16 kHz mono 16-bit, twice the 100 ms
		// chunk read below.
		int bufSize = Math.max(minBuf, SAMPLE_RATE / 5 * 2);
		AudioRecord audioRecord = null;
		RandomAccessFile out = null;
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
			// Without microphone access the worker clears the flag and ends; the finally block
			// still releases the recorder.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				Log.e(TAG, "microphone not available");
				recording = false;
				return;
			}
			File dir = outFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new RandomAccessFile(outFile, "rw");
			// Truncates any earlier recording before writing the 44 zero bytes reserved for the
			// header.
			out.setLength(0);
			out.write(new byte[WAV_HEADER_SIZE]);
			audioRecord.startRecording();
			long start = System.nanoTime();
			long recordedSamples = 0;
			// 100 ms a read
			short[] buf = new short[SAMPLE_RATE / 10];
			byte[] bytes = new byte[buf.length * 2];
			while (recording) {
				int n = audioRecord.read(buf, 0, buf.length);
				if (n < 0) {
					Log.e(TAG, "read error " + n);
					break;
				}
				long sumSq = 0;
				for (int i = 0; i < n; i++) {
					// Little-endian: sample -2 (0xFFFE) becomes bytes 0xFE, 0xFF.
					bytes[2 * i] = (byte) (buf[i] & 0xff);
					bytes[2 * i + 1] = (byte) ((buf[i] >> 8) & 0xff);
					// Squared in long, so 1600 samples of at most 32768 squared stay far below
					// overflow.
					sumSq += (long) buf[i] * buf[i];
				}
				out.write(bytes, 0, n * 2);
				recordedSamples += n;
				// Level comes from the chunk's RMS; a zero-sample read reports 0 instead of
				// dividing by zero.
				postLevel(n == 0 ? 0 : levelOf(Math.sqrt((double) sumSq / n)));
				// A device read blocks for the audio; keep to real time where it does not.
				long wait = (start + recordedSamples * 1000000000L / SAMPLE_RATE - System.nanoTime()) / 1000000;
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException e) {
						// An interrupt ends recording but still falls through to write the header.
						break;
					}
				}
			}
			// The header goes in only after the loop, when the data length is known; a thrown
			// exception skips it.
			writeWavHeader(out, recordedSamples * 2);
		} catch (IOException e) {
			Log.e(TAG, "record failed", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "record failed", e);
		} finally {
			// Clears the flag so a later startRecord can begin, then stops the recorder only if it
			// is actually recording before releasing it.
			recording = false;
			if (audioRecord != null) {
				try {
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
						audioRecord.stop();
					}
				} catch (IllegalStateException e) {
					Log.e(TAG, "stop failed", e);
				}
				audioRecord.release();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed", e);
				}
			}
			// Resets the shown level to 0 once recording ends.
			postLevel(0);
		}
	}

	/** RMS amplitude to 0..100 over a 60 dB range. */
	static int levelOf(double rms) {
		// Below 1 the logarithm heads toward minus infinity, so this counts as silence.
		if (rms < 1) {
			return 0;
		}
		double db = 20 * Math.log10(rms / 32768.0);
		// Maps -60..0 dBFS onto 0..100: rms 32768 gives 0 dB and 100, rms about 328 gives -40 dB
		// and 33, and rms under about 33 clamps to 0.
		int level = (int) Math.round((db + 60) * 100 / 60);
		return Math.max(0, Math.min(100, level));
	}

	private void postLevel(final int level) {
		// With neither a view nor a listener there is nothing to post.
		if (levelView == null && levelListener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (levelView != null) {
					// Drawable levels run 0..10000, so level 50 reveals half of a clip drawable.
					levelView.setImageLevel(level * 100);
				}
				if (levelListener != null) {
					levelListener.onLevel(level);
				}
			}
		});
	}

	private static void writeWavHeader(RandomAccessFile out, long dataLen) throws IOException {
		int byteRate = SAMPLE_RATE * 2;
		byte[] h = new byte[WAV_HEADER_SIZE];
		putAscii(h, 0, "RIFF");
		// RIFF size counts the 36 header bytes after this field plus the data: 1 s of audio, 32000
		// bytes, gives 32036.
		putIntLE(h, 4, (int) (dataLen + 36));
		putAscii(h, 8, "WAVE");
		putAscii(h, 12, "fmt ");
		putIntLE(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // mono
		putIntLE(h, 24, SAMPLE_RATE);
		// 32000 bytes per second for 16 kHz mono 16-bit.
		putIntLE(h, 28, byteRate);
		h[32] = 2; // block align
		h[34] = 16; // bits per sample
		putAscii(h, 36, "data");
		putIntLE(h, 40, (int) dataLen);
		// Overwrites the zero placeholder at the start of the file.
		out.seek(0);
		out.write(h);
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putIntLE(byte[] b, int off, int v) {
		// Lowest byte first: 32036 (0x7D24) is stored as 0x24, 0x7D, 0, 0.
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	/** Reads the 16-bit samples of a WAV file written by this class (empty if unreadable). */
	public static short[] readWavSamples(File file) {
		// A null or missing file, or one holding only a header or less, gives an empty array.
		if (file == null || !file.exists() || file.length() <= WAV_HEADER_SIZE) {
			return new short[0];
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			// Takes the header to be exactly 44 bytes, as this class writes it; an odd trailing
			// byte is dropped by the halving below.
			int len = (int) (file.length() - WAV_HEADER_SIZE);
			byte[] bytes = new byte[len];
			in.seek(WAV_HEADER_SIZE);
			in.readFully(bytes);
			short[] samples = new short[len / 2];
			for (int i = 0; i < samples.length; i++) {
				// The low byte is masked and the high byte kept signed so the sign carries: bytes
				// 0x00, 0xFF give -256.
				samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
			}
			return samples;
		} catch (IOException e) {
			Log.e(TAG, "read wav failed", e);
			return new short[0];
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed", e);
				}
			}
		}
	}
}
