/*
 * Mutable holder with public fields and no checks; either field may be left unset.
 */
package com.zaldenix.discoverlib.subtitle;

/**
 * 一行字幕：内容（英文\n中文）与开始时间（秒）
 */
public class Subtitle {
    public String content;
    public double pointInTime;
}
