/*
 * Overrides setSupportActionBar so any toolbar installed as action bar shows the up arrow; screens
 * that keep the theme's bar must enable it themselves.
 */
package com.zaldenix.voa.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

/**
 * 账户相关界面的基类：设置工具栏后显示返回按钮（子类在 onOptionsItemSelected 中处理 android.R.id.home）
 */
public class BasicActivity extends AppCompatActivity {

	@Override
	public void setSupportActionBar(Toolbar toolbar) {
		super.setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
