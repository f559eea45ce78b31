/*
 * One timed lyric sentence with its English text and Chinese translation. The string fields
 * default to empty.
 */
package com.zaldenix.discoverlib.model;

public class LrcDetail {
    //句子分类
    public String paraid = "";
    //句子id
    public String idindex = "";
    //开始时间
    public double startTime;
    //结束时间
    public double endTime;
    //英文句子
    public String sentence = "";
    //中文翻译
    public String sentence_cn = "";
    public int voaid;
}
