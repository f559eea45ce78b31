/*
 * Dims one window by adding a full-size, translucent black view through the given WindowManager.
 * mAdded records whether the view is attached: night() adds it at most once, and remove() removes
 * only what was added. The same view object is reused across adds. checkMode reads the "nightmode"
 * flag, which ConfigManager returns as false when it is unset, so the default is day.
 */
package com.zaldenix.voa.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

import com.zaldenix.voa.frame.components.ConfigManager;

/**
 * 夜间模式：在窗口上盖一层半透明的黑色遮罩，遮罩不接收触摸。
 * One manager per screen: checkMode() in onResume follows the "nightmode" setting, remove() when
 * the screen finishes.
 */
public class NightModeManager {

    /** Colour of the dimming layer (about 55 % black). */
    private static final int NIGHT_COLOR = Color.argb(0x8c, 0, 0, 0);

    private WindowManager mWindowManager;
    private Context mContext;
    private View mNightView;
    private boolean mAdded = false;

    public NightModeManager(WindowManager windowManager, Context context) {
        mWindowManager = windowManager;
        mContext = context;
    }

    /**
     * 按照设置显示或去掉遮罩
     */
    public void checkMode() {
        if (ConfigManager.getInstance(mContext).loadBoolean("nightmode")) {
            night();
        } else {
            day();
        }
    }

    /**
     * 夜间模式：加上遮罩
     */
    public void night() {
        if (mAdded) {
            return;
        }
        if (mNightView == null) {
            mNightView = new View(mContext);
            mNightView.setBackgroundColor(NIGHT_COLOR);
        }
        // FLAG_NOT_TOUCHABLE lets taps pass through to the screen underneath. FLAG_NOT_FOCUSABLE
        // leaves focus and key input with the activity. FLAG_LAYOUT_IN_SCREEN lets the layer cover
        // the whole screen area.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Adding a view that is already attached throws IllegalStateException, which the mAdded
        // check above prevents.
        mWindowManager.addView(mNightView, params);
        mAdded = true;
    }

    /**
     * 日间模式：去掉遮罩
     */
    public void day() {
        remove();
    }

    /**
     * 去掉遮罩（界面关闭时调用）
     */
    public void remove() {
        if (mAdded) {
            mWindowManager.removeView(mNightView);
            mAdded = false;
        }
    }
}
