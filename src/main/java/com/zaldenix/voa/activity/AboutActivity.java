/*
 * Shows the app name and the build's version name in a formatted string, with an up arrow that
 * closes the screen.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaldenix.voa.BuildConfig;
import com.zaldenix.voa.R;

/**
 * 关于：应用名与版本号（BuildConfig）
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.menu_about);
		// Null when the theme supplies no action bar, in which case no up arrow is shown.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.about_version_text)).setText(getString(R.string.about_version,
				BuildConfig.VERSION_NAME));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes, returning to whatever screen opened this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
