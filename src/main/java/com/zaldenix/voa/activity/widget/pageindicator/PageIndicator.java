/*
 * Draws a row of count dots with a radius of 4 dp and 8 dp gaps, centred in the view. The dot at
 * current is blue and the others are gray. onMeasure asks for exactly the row's width and one
 * dot's height plus padding.
 */
package com.zaldenix.voa.activity.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一排圆点，每页（题）一个，当前页高亮
 */
public class PageIndicator extends View {
	private int count;
	private int current;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float spacing;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 4 * density;
		spacing = 8 * density;
	}

	/**
	 * 设置圆点个数，当前页回到第一个
	 */
	public void setIndicator(int count) {
		// requestLayout is needed because the measured width depends on count.
		this.count = count;
		this.current = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrIndicator(int position) {
		// Only a redraw is needed since the size does not change; a position outside 0..count-1
		// leaves every dot gray.
		this.current = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, at density 2 with 3 dots, the radius is 8 and the spacing is 16, so the
		// width is 3*16 + 2*16 = 80 px plus padding.
		int w = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float total = count * 2 * radius + Math.max(0, count - 1) * spacing;
		// drawCircle takes a centre point, so the first x is the left edge of the centred row plus
		// one radius.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? 0xFF3F8FD2 : Color.LTGRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + spacing;
		}
	}
}
