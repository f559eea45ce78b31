/*
 * Declares playCompletion and playFaild, two no-argument callbacks for implementers.
 */
package com.zaldenix.discoverlib.callback;

public interface OnPlayStateChangedListener {

	void playCompletion();
	
	void playFaild();
	
}
