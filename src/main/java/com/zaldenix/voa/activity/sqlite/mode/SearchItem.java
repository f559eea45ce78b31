/*
 * Plain holder for one search result: user id, name, activity text and avatar.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import android.graphics.Bitmap;

/**
 * 搜索结果列表项
 */
public class SearchItem {

    public String similar;

    public String uid;

    public String username;

    public String doing;

    public Bitmap userBitmap;
}
