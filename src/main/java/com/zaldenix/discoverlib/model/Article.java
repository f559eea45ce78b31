/*
 * One list entry; each string field starts as "", so a key absent from the data leaves an empty
 * string.
 */
package com.zaldenix.discoverlib.model;

/**
 * 头条新闻列表中的一篇文章（字段名与 getNewsList 的 JSON 键相同，由 Gson 填充）
 */
public class Article {
    public int NewsId;
    public String Title = "";
    public String TitleCn = "";
    public String DescCn = "";
    public String Pic = "";
    public String Sound = "";
    public String CreatTime = "";
    public String Source = "";
    public int ReadCount;
}
