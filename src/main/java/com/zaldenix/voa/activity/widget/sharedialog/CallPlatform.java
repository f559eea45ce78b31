/*
 * Shares content as soon as it is constructed. It looks up the ShareSDK platform named in the
 * ShareDialog item, fills ShareParams from the Shareable, registers the listener on the platform
 * and starts the share, so the outcome reaches the caller only through the listener.
 */
package com.zaldenix.voa.activity.widget.sharedialog;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Shareable;

import java.util.HashMap;

/**
 * 把内容分享到 ShareDialog 选中的平台(构造即分享)，结果交给 PlatformActionListener
 */
public class CallPlatform {
	private static final String TAG = CallPlatform.class.getSimpleName();

	public CallPlatform(HashMap<String, Object> item, Shareable content, PlatformActionListener listener) {
		String name = (String) item.get(ShareDialog.PLATFORM_NAME);
		Platform platform = ShareSDK.getPlatform(name);
		// For an unknown name, the listener's onError is called with a null platform and action 0,
		// so listeners must allow a null platform.
		if (platform == null) {
			Log.e(TAG, "unknown platform " + name);
			listener.onError(null, 0, new IllegalArgumentException("unknown platform " + name));
			return;
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(content.getShareTitle());
		sp.setTitleUrl(content.getShareUrl());
		// Weibo gets the short text with the URL appended after a space, while other platforms get
		// the long text.
		if (SinaWeibo.NAME.equals(name)) {
			// Weibo takes no link field: the link goes into the text.
			sp.setText(content.getShareShortText() + " " + content.getShareUrl());
		} else {
			sp.setText(content.getShareLongText());
		}
		sp.setImageUrl(content.getShareImageUrl());
		sp.setUrl(content.getShareUrl());
		sp.setMusicUrl(content.getShareAudioUrl());
		// Every platform is sent the music share type, with the audio URL set above.
		sp.setShareType(Platform.SHARE_MUSIC);
		sp.setSite(Constant.getAppname());
		sp.setSiteUrl(Constant.getAppshareurl());
		platform.setPlatformActionListener(listener);
		platform.share(sp);
	}
}
