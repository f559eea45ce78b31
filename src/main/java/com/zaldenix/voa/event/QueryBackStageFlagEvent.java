/*
 * Query event with two no-argument callback slots. Each slot is null until its setter assigns it,
 * so a caller must check for null before invoking it.
 */
package com.zaldenix.voa.event;

public class QueryBackStageFlagEvent {

	public static interface OnlyBSCallback {
		public void call();
	}

	public static interface NonBSCallback {
		public void call();
	}

	public OnlyBSCallback mBSCB;
	public NonBSCallback mNBSCB;

	public void setOnlyBSCallback(OnlyBSCallback cb) {
		mBSCB = cb;
	}

	public void setNonBSCallback(NonBSCallback cb) {
		mNBSCB = cb;
	}
}
