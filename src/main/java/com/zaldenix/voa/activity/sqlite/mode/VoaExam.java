package com.zaldenix.voa.activity.sqlite.mode;

/**
 * 一道测试题（VOA 测试题与 BBC 题共用）
 * testType: "1" 单选, "2" 填空, "3" 选词填空; BBC 题的 testType 为空。
 * answer: 选择题为字母 a-d（大小写不限），填空题为答案单词本身。
 */
public class VoaExam {
	public int voaid;
	public int indexId;
	public String testType;
	public String question;
	public String answer1;
	public String answer2;
	public String answer3;
	public String answer4;
	public String answer;
}
