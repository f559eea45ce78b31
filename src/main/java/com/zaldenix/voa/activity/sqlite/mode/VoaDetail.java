/*
 * One sentence of an article with its timing, image, translation and read-aloud result; the score
 * is held privately behind accessors and starts at 0.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import android.text.SpannableStringBuilder;

public class VoaDetail {

	public int voaid;
	public String paraid = "";
	public String idindex = "";
	public String sentence = "";
	public double startTime = 0.00f;
	public double endTime = 0.00f;
	public String imgpath = "";
	public String sentence_cn = "";
	public String imgwords = "";
	public boolean isRead = false;

	// 评测结果
	public SpannableStringBuilder readResult;

	private int readScore = 0;

	public void setReadScore(int score) {
		readScore = score;
	}

	public int getReadScore() {
		return readScore;
	}
}
