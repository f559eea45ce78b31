/*
 * An ImageView subclass with only the code constructor and the constructor that layout inflation
 * calls with XML attributes.
 */
package com.zaldenix.discoverlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 加载中转动的圆圈（动画由调用者 startAnimation 设置）
 */
public class LoadingCircle extends ImageView {

    public LoadingCircle(Context context) {
        super(context);
    }

    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
