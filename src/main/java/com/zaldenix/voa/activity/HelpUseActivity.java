/*
 * Shows the help screen, whose single button either just closes it when it was opened from the
 * menu, or first starts the main screen on first launch.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaldenix.voa.R;

/**
 * 使用帮助。extra "isFirstInfo"：1 = 从菜单打开（看完返回）；0 = 首次启动时显示（看完进入主界面）
 */
public class HelpUseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTitle(R.string.menu_help);
		// A missing extra reads as 0, so callers that omit it get the first-launch behaviour.
		final boolean fromMenu = getIntent().getIntExtra("isFirstInfo", 0) == 1;
		findViewById(R.id.help_enter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!fromMenu) {
					startActivity(new Intent(HelpUseActivity.this, MainActivity.class));
				}
				finish();
			}
		});
	}
}
