/*
 * Plain holder for one vocabulary entry with pronunciation, definition and examples. It keeps both
 * a boolean isDelete and a string delete field.
 */
package com.zaldenix.discoverlib.model;

public class Word {
    public String key = "";
    public String lang = "";
    public String userid;
    public String audioUrl = "";
    public String pron = "";
    public String def = "";
    public String examples = "";
    public String createDate = "";
    //是否已删除
    public boolean isDelete = false;
    //是否被删除
    public String delete;
}
