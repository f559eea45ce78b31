package com.zaldenix.discoverlib.model;

/**
 * Filled by both CetRequest and CetSectionCRequest; index and time stay raw strings.
 */
public class CetText {
    //题号
    public String id;
    //索引号、顺序号
    public String index;
    //时间
    public String time;
    //原文
    public String sentence;
    //重点词标号
    public String qwords;
    //性别
    public String sex;
}
