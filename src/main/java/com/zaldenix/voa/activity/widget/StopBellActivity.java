/*
 * A screen for a ringing alarm that shows over the lock screen, turns the display on and keeps it
 * on. Its Stop button sends an implicit "killbell" broadcast and then closes the screen.
 */
package com.zaldenix.voa.activity.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zaldenix.voa.R;

/**
 * 闹铃响起时的界面：点“停止”发出 "killbell" 广播，BellService 收到后停止响铃。
 */
public class StopBellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 锁屏时也显示，并点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_stop_bell);
        findViewById(R.id.stopbell_stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen finishes whether or not any receiver picks up the broadcast.
                sendBroadcast(new Intent("killbell"));
                finish();
            }
        });
    }
}
