package com.zaldenix.discoverlib.model;

/**
 * description:第三部分试题
 */
public class CetFillInBlank {
    //题号
    public String id;
    //问题
    public String question;
    //音频目录地址
    public String allSound;
    //答案
    public String answer;
    //当前填写答案
    public String yourAnswer;
    //文章音频
    public String sound;

}
