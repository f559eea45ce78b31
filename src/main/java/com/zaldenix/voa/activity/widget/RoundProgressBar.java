/*
 * Draws only a round-capped progress arc over the view's background, starting at the top and
 * running clockwise. The sweep is 360 * progress / max. setMax keeps max at 1 or more, and
 * setProgress clamps progress to 0..max.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：在背景图标(setBackgroundResource)外沿画出进度
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int cricleProgressColor = 0xFF66A6E8;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setCricleProgressColor(int color) {
		cricleProgressColor = color;
		invalidate();
	}

	public synchronized void setMax(int max) {
		// Zero or negative becomes 1, so onDraw never divides by zero; progress that is already
		// stored is not re-clamped against the new max.
		this.max = max > 0 ? max : 1;
		invalidate();
	}

	public synchronized void setProgress(int progress) {
		// postInvalidate lets this be called off the UI thread; for example, setProgress(150) with
		// max 100 stores 100 and setProgress(-5) stores 0.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Zero progress draws nothing at all, not even a dot from the round caps.
		if (progress <= 0) {
			return;
		}
		// The stroke is one twelfth of the smaller side and at least 3 px; a 120 px view gets a 10
		// px stroke, and the oval is inset by half of it, 5 px.
		float stroke = Math.max(3f, Math.min(getWidth(), getHeight()) / 12f);
		float half = stroke / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStrokeWidth(stroke);
		paint.setColor(cricleProgressColor);
		// For example, progress 25 of max 100 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
