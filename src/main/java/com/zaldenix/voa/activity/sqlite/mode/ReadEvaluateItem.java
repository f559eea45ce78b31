/*
 * Holds one sentence's read-aloud evaluation: its text and translation, its timing, and a score
 * that starts at -1 meaning not yet scored.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import android.text.SpannableStringBuilder;

/**
 * 朗读评测
 */
public class ReadEvaluateItem {

    // 具体文章的ID
    public String indexID;

    public String paraID;
    // 开始时间
    public long startTime;
    // 结束时间
    public long endTime;
    // 评测分数
    public int readScore = -1;
    // 原文
    public String sentence;
    // 翻译
    public String sentenceCN;

    public int order;

    // 发音解析结果
    public SpannableStringBuilder readResult;

    /**
     * Returns 0 unless both times are set and in order; for example, start 1000 and end 3500 give
     * 2500, while end 900 gives 0.
     */
    public long getDuration() {
        if (startTime <= 0) {
            return 0;
        } else if(endTime<=startTime){
            return 0;
        } else {
            return endTime - startTime;
        }
    }

    public boolean isReaded() {
        // 1. 未评测
        // 2. 评测的分数为0
        // 3. 评测中
        return readScore > 0;
    }
}
