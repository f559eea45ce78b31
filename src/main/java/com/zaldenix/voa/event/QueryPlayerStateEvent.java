/*
 * Query event with five no-argument callback slots, one each for playing, pausing, completed, idle
 * and error. Each slot starts null and is filled only through its own setter. Any slot left unset
 * must be checked for null before it is called.
 */
package com.zaldenix.voa.event;

public class QueryPlayerStateEvent {
	
	public static interface StatePlayingCallback {
		public void call();
	}
	public static interface StatePausingCallback {
		public void call();
	}
	
	public static interface StateCompletedCallback {
		public void call();
	}
	
	public static interface StateIdleCallback {
		public void call();
	}
	
	public static interface StateErrorCallback {
		public void call();
	}
	
	/**
	 * These fields are public as well as settable; each setter simply overwrites whatever callback
	 * was there before.
	 */
	public StatePlayingCallback mSPlayCB;
	public StatePausingCallback mSPauseCB;
	public StateCompletedCallback mSCCB;
	public StateIdleCallback mSICB;
	public StateErrorCallback mSECB;
	
	public void setStatePlayingCallback(StatePlayingCallback cb) {
		mSPlayCB = cb;
	}
	
	public void setStatePausingCallback(StatePausingCallback cb) {
		mSPauseCB = cb;
	}
	
	public void setStateCompletedCallback(StateCompletedCallback cb) {
		mSCCB = cb;
	}
	
	public void setStateIdleCallback(StateIdleCallback cb) {
		mSICB = cb;
	}

	public void setStateErrorCallback(StateErrorCallback cb) {
		mSECB = cb;
	}

}
