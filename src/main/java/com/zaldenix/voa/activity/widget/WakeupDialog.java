/*
 * A dialog-style activity that lets the user pick a time on a 24-hour picker, starting from the
 * stored "wakeup_hour" and "wakeup_minute" values. OK returns RESULT_TIME_SET with "hour" and
 * "minute" int extras, and Cancel returns RESULT_CANCELED. Nothing here writes the chosen time
 * back, so the caller has to handle it in onActivityResult.
 */
package com.zaldenix.voa.activity.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.zaldenix.voa.R;
import com.zaldenix.voa.frame.components.ConfigManager;

/**
 * 叫醒时间选择（对话框样式的 Activity）。确定时返回结果码 2，附带 "hour" 和 "minute"。
 */
public class WakeupDialog extends Activity {

    /**
     * 2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so callers must compare against
     * this constant and not against RESULT_OK.
     */
    public static final int RESULT_TIME_SET = 2;

    private TimePicker mTimePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wakeup);
        setTitle(R.string.setting_wakeup_time);
        mTimePicker = (TimePicker) findViewById(R.id.wakeup_timepicker);
        mTimePicker.setIs24HourView(true);
        // 从上次保存的时间开始
        ConfigManager config = ConfigManager.getInstance(this);
        mTimePicker.setCurrentHour(config.loadInt("wakeup_hour"));
        mTimePicker.setCurrentMinute(config.loadInt("wakeup_minute"));

        findViewById(R.id.wakeup_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The Integer is unboxed so the extras are stored as ints and can be read with
                // getIntExtra.
                data.putExtra("hour", mTimePicker.getCurrentHour().intValue());
                data.putExtra("minute", mTimePicker.getCurrentMinute().intValue());
                setResult(RESULT_TIME_SET, data);
                finish();
            }
        });
        findViewById(R.id.wakeup_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving with the back key gives the same result, because an activity's result
                // defaults to RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
