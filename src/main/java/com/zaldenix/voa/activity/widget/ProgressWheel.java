/*
 * Draws a circular progress indicator: a light gray full ring, a blue arc of mProgress degrees
 * that starts at the top and runs clockwise, and a line of text centred inside. setProgress and
 * setText only store the value and invalidate, and onDraw reads both fields on the next frame.
 * Stroke width and text size are multiplied by the display density, so they stay at 3 dp and 10 dp
 * on any screen.
 */
package com.zaldenix.voa.activity.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度：灰色底环上画出 progress 度（0..360）的弧，中间是一段文字
 */
public class ProgressWheel extends View {
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress = 0;
    private String mText = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(3 * density);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(3 * density);
        mBarPaint.setColor(0xFF2196F3);
        mTextPaint.setColor(0xFF2196F3);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * density);
    }

    /** @param progress 角度，0..360 */
    public void setProgress(int progress) {
        // The value is not clamped: drawArc draws a full ring for 360 or more, and a negative
        // value sweeps counter-clockwise.
        mProgress = progress;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setText(String text) {
        // Null is turned into "" so onDraw never passes null to drawText.
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRimPaint.getStrokeWidth();
        // The ring is inset by the padding plus the stroke width so the stroke is not cut off at
        // the edges; the bounds are not squared, so a non-square view draws an ellipse.
        mBounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke,
                getWidth() - getPaddingRight() - stroke, getHeight() - getPaddingBottom() - stroke);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        // -90 degrees is 12 o'clock because Android's 0 degrees is at 3 o'clock; for example,
        // progress 90 draws a quarter arc from the top to the right.
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
        // ascent is negative, so subtracting half of descent plus ascent puts the text's visual
        // middle on the centre; for example, ascent -10 and descent 3 give a baseline 3.5 px below
        // centerY.
        float y = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mText, mBounds.centerX(), y, mTextPaint);
    }
}
