/*
 * Application subclass that builds the process-wide services at startup and exposes itself through
 * a static getter. onCreate first sets the instance and the Volley queue that request classes
 * reach through getQueue(). It then runs auto-login, retries pending test uploads, configures the
 * image loader, settles the audio folder and starts the music service.
 */
package com.zaldenix.voa.frame.crash;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.UserInfoManager;
import com.zaldenix.voa.manager.VoaTestManager;
import com.zaldenix.voa.service.MusicService;
import com.zaldenix.voa.task.UpdateDownloadDBTask;

import java.io.File;

/**
 * 应用对象：Volley 请求队列、图片加载器与广告级别
 */
public class CrashApplication extends Application {
	private static CrashApplication instance;
	private RequestQueue queue;
	/** 广告提供方级别：1 自有广告，3 Google，4 微课，其他有道 */
	public String firstLevel = "1";

	public static CrashApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() and getQueue() return null until these two lines have run, so any code
		// that sends a request must run after them.
		instance = this;
		queue = Volley.newRequestQueue(this);
		UserInfoManager.loginSavedUser(this); // 开启自动登录时，用保存的账户重新登录
		VoaTestManager.getInstance().tryUploadTestRecords(); // 补传上次上传失败、暂存在本地的测试记录
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(Constant.getPicAddr())))
				.defaultDisplayImageOptions(getDefaultDisplayImageOptionsBuilder().build())
				.build();
		ImageLoader.getInstance().init(config);

		String audioDir = ConfigManager.getInstance(this).loadString("media_saving_path");
		// On first run, or when the setting is empty, the default folder is saved so later runs
		// and other screens read the same path.
		if (audioDir.length() == 0) {
			audioDir = Constant.getEnvir() + "/audio";
			ConfigManager.getInstance(this).putString("media_saving_path", audioDir);
		}
		new UpdateDownloadDBTask(this, audioDir, audioDir).execute();
		startService(new Intent(this, MusicService.class));
	}

	public RequestQueue getQueue() {
		return queue;
	}

	public DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves bitmap
		// memory but drops transparency.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
