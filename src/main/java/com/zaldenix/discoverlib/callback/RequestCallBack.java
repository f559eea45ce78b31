/*
 * Single callback taking the finished Volley Request; CommentFragment casts it to
 * GetCommentRequest.
 */
package com.zaldenix.discoverlib.callback;

import com.android.volley.Request;

public interface RequestCallBack {

	void requestResult(Request request);
	
}
