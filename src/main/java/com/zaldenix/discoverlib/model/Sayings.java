/*
 * Plain holder for one daily saying in English and Chinese.
 */
package com.zaldenix.discoverlib.model;

/**
 * description:每日一句列表
 */

public class Sayings {
    public int id;
    public String english;
    public String chinese;
}
