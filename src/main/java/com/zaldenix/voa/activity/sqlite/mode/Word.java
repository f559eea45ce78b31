package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 生词本中的一个单词
 */
public class Word {
	public int userid;
	public String key = "";
	public String audioUrl = "";
	public String pron = "";
	public String def = "";
	public String examples = "";
	//是否勾选删除
	public boolean isDelete = false;
}
