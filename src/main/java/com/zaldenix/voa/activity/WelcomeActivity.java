/*
 * Shows the launch screen for 1 second, or for 3 seconds when a saved start-up ad image exists,
 * then opens the main screen through goMain(). Meanwhile it asks OpenAdManager to update the
 * welcome ad. Tapping an ad that has a link opens the main screen with the link in a web page on
 * top.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zaldenix.discoverlib.Web;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.OpenAdManager;

import java.io.File;

/**
 * 启动界面：显示上次保存的开屏广告图片（若有），然后进入主界面；同时更新开屏广告
 */
public class WelcomeActivity extends AppCompatActivity {
	private static final int PLAIN_DELAY = 1000;
	private static final int AD_DELAY = 3000;
	private final Handler handler = new Handler();
	private boolean leaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ImageView adView = (ImageView) findViewById(R.id.welcome_ad);
		ConfigManager config = ConfigManager.getInstance(this);
		File ad = new File(Constant.getEnvir() + "/ad/" + config.loadString("adAddr") + ".jpg");
		final String link = config.loadString("startAdLink");
		int delay = PLAIN_DELAY;
		// The ad shows only when an ad name is saved and its .jpg file is present in the ad
		// folder.
		if (!config.loadString("adAddr").equals("") && ad.exists()) {
			adView.setImageBitmap(BitmapFactory.decodeFile(ad.getAbsolutePath()));
			adView.setVisibility(View.VISIBLE);
			delay = AD_DELAY;
			if (!link.equals("")) {
				adView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// MainActivity starts first and the web page goes on top of it, so backing
						// out of the web page lands on the main screen.
						goMain();
						startActivity(new Intent(WelcomeActivity.this, Web.class)
								.putExtra("url", link).putExtra("title", getString(R.string.app_name)));
					}
				});
			}
		}
		new OpenAdManager(this).changeWelcome();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goMain();
			}
		}, delay);
	}

	private void goMain() {
		// The tap and the timer can both call this method; the flag lets only the first call start
		// MainActivity.
		if (leaving) {
			return;
		}
		leaving = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
