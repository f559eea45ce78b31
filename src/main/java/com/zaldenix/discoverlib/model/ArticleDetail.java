package com.zaldenix.discoverlib.model;

/**
 * 文章正文的一句（字段名与 getText 的 JSON 键相同，由 Gson 填充）
 */
public class ArticleDetail {
    public int NewsId;
    public String ParaId = "";
    public String IdIndex = "";
    public String Sentence = "";
    public String Sentence_cn = "";
    public double Timing;
    public double EndTiming;
}
