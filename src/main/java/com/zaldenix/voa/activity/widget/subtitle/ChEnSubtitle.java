package com.zaldenix.voa.activity.widget.subtitle;

import com.zaldenix.subtitlesyncview.Subtitleable;

/**
 * One subtitle line with English and Chinese text. The mode picks what getContent shows:
 * 0 = English only, 1 = Chinese only, 2 = English with the Chinese below it.
 */
public class ChEnSubtitle implements Subtitleable {
    public static final int MODE_EN = 0;
    public static final int MODE_CH = 1;
    public static final int MODE_EN_CH = 2;

    public String mChContent;
    public String mEnContent;
    // 开始时间，毫秒
    public long mStartTime;

    private int mMode = MODE_EN;

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public String getContent() {
        String en = mEnContent == null ? "" : mEnContent;
        String ch = mChContent == null ? "" : mChContent;
        switch (mMode) {
            case MODE_CH:
                return ch;
            case MODE_EN_CH:
                return ch.length() > 0 ? en + "\n" + ch : en;
            default:
                return en;
        }
    }
}
