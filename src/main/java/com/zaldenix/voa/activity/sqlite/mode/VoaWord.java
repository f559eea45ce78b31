package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 文章生词。audio、pron、example 在查词典之前为空。
 */
public class VoaWord {
	public String voaid;
	public int indexId;
	public String word;
	public String def;
	public String audio;
	public String pron;
	public String example;
}
