package com.zaldenix.discoverlib.model;

/**
 * 包含了答案和听力详情
 */
public class CetAnswer {
    //题号
    public String id;
    //问题
    public String question;
    //a、b、c、d选项
    public String a1;
    /**
     * Options b, c and d are held in a2, a3 and a4 in that order.
     */
    public String a2;
    public String a3;
    public String a4;
    //问题音频
    public String qsound;
    //单题正确答案
    public String rightAnswer;
    //当前选择答案
    public String yourAnswer;
    //文章音频
    public String sound;
    //标识
    public String flag;

}
