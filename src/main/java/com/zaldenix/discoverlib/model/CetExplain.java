/*
 * Plain holder for one question's explanation, keys and knowledge text.
 */
package com.zaldenix.discoverlib.model;

/**
 * description:解析数据对象
 */
public class CetExplain {
    //题号
    public String id;
    public String explain;
    public String keys;
    public String knowledge;
}
