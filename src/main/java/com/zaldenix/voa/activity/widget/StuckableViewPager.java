/*
 * A ViewPager whose swiping can be switched off: while stuck, both touch handling and interception
 * return false, so swipes go to other views, though pages can still be changed from code.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以设置是否可滑动的ViewPager
 * 
 */
public class StuckableViewPager extends ViewPager {

	/**
	 * Starts true, so a new pager ignores swipes until setScrollable(true) is called.
	 */
	private boolean isStuck = true;

	public StuckableViewPager(Context context) {
		super(context);
	}

	public StuckableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		isStuck = !scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return isStuck ? false : super.onTouchEvent(e);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return isStuck ? false : super.onInterceptTouchEvent(e);
	}
}
