// Stand-in for Yalantis Context-Menu (com.yalantis:contextmenu, not served by any registry): one
// row of the menu (title, optional icon resource, colours).
package com.yalantis.contextmenu.lib;

import android.graphics.Color;

public class MenuObject {

    private String mTitle;
    private int mResource;
    private int mBgColor = Color.WHITE;
    private int mTextColor = Color.DKGRAY;

    public MenuObject() {
        this("");
    }

    public MenuObject(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getResource() {
        return mResource;
    }

    /** Icon drawable resource shown beside the title; 0 for none. */
    public void setResource(int resource) {
        mResource = resource;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int bgColor) {
        mBgColor = bgColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }
}
