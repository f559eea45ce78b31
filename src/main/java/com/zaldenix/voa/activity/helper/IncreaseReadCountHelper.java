/*
 * Queues a request on the application's shared queue to add one read to an article, passing the id
 * as text.
 */
package com.zaldenix.voa.activity.helper;

import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.ReadCountUpdateRequest;

/**
 * 增加阅读计数
 * 
 * @name IncreaseReadCountHelper
 * 
 */
public class IncreaseReadCountHelper {

	public static void increaseReadCount(int voaid) {
		CrashApplication.getInstance().getQueue().add(new ReadCountUpdateRequest("" + voaid, "1", null));
	}
}
