/*
 * Plain data holder for one VOA article. Its text and media fields default to empty strings and
 * its picture is held by a soft reference. The fields titleFind through announcer belong to the
 * find page. Check the picture's get() for null before use.
 */
package com.zaldenix.discoverlib.model;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * VOA文章信息
 */
public class Voa {
    public int voaid;
    public String title = "";
    public String desc = "";
    public String category = "";
    public String song = "";
    public String sound = "";
    public String pic = "";
    public SoftReference<Bitmap> picBitmap;
    public String createtime = "";
    public String readCount = "";
    public boolean isDelete = false;

    /*--find页面主页的字段--*/
    public String titleFind;
    public String textFind;
    public String singer;
    public String announcer;
}
