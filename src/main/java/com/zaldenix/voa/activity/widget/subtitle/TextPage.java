package com.zaldenix.voa.activity.widget.subtitle;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A text line in which the user picks a word by tapping it. The word around the tapped
 * character (letters, digits, apostrophes and hyphens) is handed to the callback; a tap on a
 * space or a punctuation mark hands over that character. A long press is left to the owner
 * (SubtitleSyncView uses it to choose the whole line).
 */
public class TextPage extends TextView {
    private TextPageSelectTextCallBack tpstcb;
    private float mLastTouchX = -1;
    private float mLastTouchY = -1;

    public TextPage(Context context) {
        super(context);
        init();
    }

    public TextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tpstcb == null || mLastTouchX < 0) {
                    return;
                }
                String word = getWordAt(getOffsetAt(mLastTouchX, mLastTouchY));
                if (word != null) {
                    tpstcb.selectTextEvent(word);
                }
            }
        });
    }

    public void setTextpageSelectTextCallBack(TextPageSelectTextCallBack tpstcb) {
        this.tpstcb = tpstcb;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastTouchX = event.getX();
            mLastTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Character offset under a point of this view, or -1 when there is no laid-out text.
     */
    private int getOffsetAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null) {
            return -1;
        }
        int line = layout.getLineForVertical((int) (y - getTotalPaddingTop() + getScrollY()));
        return layout.getOffsetForHorizontal(line, x - getTotalPaddingLeft() + getScrollX());
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '-' || c == '\u2019';
    }

    /**
     * The word that holds the character at offset (or the character just before it when the
     * offset is at the end of a word), or null when the offset is outside the text.
     */
    private String getWordAt(int offset) {
        CharSequence text = getText();
        if (offset < 0 || text == null || text.length() == 0) {
            return null;
        }
        if (offset >= text.length()) {
            offset = text.length() - 1;
        }
        if (!isWordChar(text.charAt(offset)) && offset > 0 && isWordChar(text.charAt(offset - 1))) {
            offset--;
        }
        if (!isWordChar(text.charAt(offset))) {
            return String.valueOf(text.charAt(offset));
        }
        int start = offset;
        int end = offset;
        while (start > 0 && isWordChar(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isWordChar(text.charAt(end))) {
            end++;
        }
        return text.subSequence(start, end).toString();
    }
}
