/*
 * Runs short tasks one at a time, in queue order, on a single background HandlerThread started
 * once at class load. A second Handler delivers work back to the main thread. Every post variant
 * shares the one background queue, so a slow task delays all later ones.
 */
package com.zaldenix.voa.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/*
 * 用于避免事件交错导致最终状态的不同。把事件以队列的形式，让他按顺序处理。
 */
public class LightTaskManager {

	private final static String TAG = LightTaskManager.class.getSimpleName();

	private static LightTaskManager sInstance = new LightTaskManager();

	private Handler mHandler;

	private Handler mDelivery;

	public static LightTaskManager getInstance() {
		return sInstance;
	}

	private LightTaskManager() {
		HandlerThread ht = new HandlerThread(TAG + "Thread");
		ht.start();
		mHandler = new Handler(ht.getLooper());
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * 在工作线程中按入队顺序执行
	 */
	public void post(Runnable r) {
		mHandler.post(r);
	}

	/**
	 * 放在消息队列头部执行，但如果有正在执行的回调操作将无法抢占
	 */
	public void postAtFrontOfQueue(Runnable r) {
		mHandler.postAtFrontOfQueue(r);
	}

	/**
	 * 延迟一段时间执行
	 */
	public void postDelayed(Runnable r, long delay) {
		mHandler.postDelayed(r, delay);
	}

	/**
	 * 在指定时间执行（基于SystemClock）
	 */
	public void postAtTime(Runnable r, long time) {
		// time is measured on the SystemClock.uptimeMillis clock; for example, uptimeMillis() +
		// 500 runs about half a second later.
		mHandler.postAtTime(r, time);
	}

	/**
	 * 执行回调在Main线程中
	 */
	public void postToMain(Runnable r) {
		mDelivery.post(r);
	}

}
