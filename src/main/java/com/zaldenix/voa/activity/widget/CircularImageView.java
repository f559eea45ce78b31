/*
 * Thin subclass of the hdodenhof CircleImageView that only forwards the three standard View
 * constructors, so it can be created in code or inflated from XML with or without a style.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 圆形头像（CircleImageView 画成圆形）
 */
public class CircularImageView extends CircleImageView {

	public CircularImageView(Context context) {
		super(context);
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
