/*
 * Base for the library's screens: it turns on the action bar's up arrow, routes it to back, and
 * dims the window while night mode is set.
 */
package com.zaldenix.discoverlib;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * discoverlib 各界面的基类：标题栏返回键，以及由 DiscoverFragment.setNightMode 设置的夜间模式（调暗屏幕）
 */
public class BasicActivity extends AppCompatActivity {

    /**
     * Static, so one setting covers every screen. It is applied in onResume, so a change shows on
     * each screen the next time it resumes.
     */
    private static boolean isNight;

    public static void setNight(boolean night) {
        isNight = night;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.1 dims this window; BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system
        // setting.
        lp.screenBrightness = isNight ? 0.1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
