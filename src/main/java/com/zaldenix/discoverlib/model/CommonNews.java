/*
 * Serializable news item with text fields, an id, a music link and a softly referenced Bitmap that
 * the system may reclaim under memory pressure.
 */
package com.zaldenix.discoverlib.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

public class CommonNews implements Serializable {
    public String title;
    public String time;
    public String content;
    public String picUrl;
    public SoftReference<Bitmap> pic;
    public int id;
    public String musicUrl;
}
