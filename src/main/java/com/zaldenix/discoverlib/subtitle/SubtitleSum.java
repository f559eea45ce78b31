/*
 * Plain data holder; subtitles and lrcs are separate caption lists, and either one stays null
 * until assigned.
 */
package com.zaldenix.discoverlib.subtitle;

import java.util.List;

/**
 * 一篇文章及其字幕
 */
public class SubtitleSum {
    public int voaid;
    public String articleTitle;
    public String articleDesc;
    public String photoUrl;
    public String mp3Url;
    public boolean favorites;
    public List<Subtitle> subtitles;
    public List<Subtitle> lrcs;
}
