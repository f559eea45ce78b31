/*
 * One comment, read through getters only. Every field starts as "", so a key absent from the data
 * yields an empty string.
 */
package com.zaldenix.discoverlib.model;

/**
 * 一条评论（字段名与协议 60001 的 JSON 键相同，由 Gson 填充）
 */
public class Comment {
    private String UserName = "";
    private String CreateDate = "";
    private String ShuoShuo = "";
    private String ImgSrc = "";

    public String getUserName() {
        return UserName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getShuoShuo() {
        return ShuoShuo;
    }

    public String getImgSrc() {
        return ImgSrc;
    }
}
