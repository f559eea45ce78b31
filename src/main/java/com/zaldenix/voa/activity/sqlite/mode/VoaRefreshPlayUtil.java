/*
 * Picks the audio source for an article: the local file path when its download task is completed
 * and the file still exists, otherwise the remote URL chosen by the user's VIP status.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;

/**
 * 类描述：刷新播放地址
 * 
 */

class VoaRefreshPlayUtil {

	public static String refresh(Voa voa) {
		String tag = voa.getDownloadTag();
		DLTaskInfo info = DLManager.getInstance(CrashApplication.getInstance())
				.getDLTaskInfo(tag);
		String u;
		if (info != null && info.isCompleted() && info.isFileExist()) {
			u = info.getDownloadFile().getAbsolutePath();
		} else {
			boolean isvip = AccountManager.getInstance().isVip(
					CrashApplication.getInstance());
			u = voa.getAudioUrl(isvip);
		}
		return u;
	}
}
