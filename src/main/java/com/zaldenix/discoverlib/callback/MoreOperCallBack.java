/*
 * Declares two no-argument callbacks, share and error, for implementers.
 */
package com.zaldenix.discoverlib.callback;

public interface MoreOperCallBack {

	void share();
	
	void error();
	
}
