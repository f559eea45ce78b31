package com.zaldenix.discoverlib.model;

/**
 * VOA原文信息
 */
public class VoaDetail {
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
    /**
     * Links each sentence to its Voa; startTime becomes the subtitle's pointInTime.
     */
    public int voaid;
}
