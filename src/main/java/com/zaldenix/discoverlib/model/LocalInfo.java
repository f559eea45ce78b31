/*
 * Local flags for one article's favourite, download and read state, stored as strings.
 */
package com.zaldenix.discoverlib.model;

/**
 * 记录页面点击 收藏预加载 下载预加载 标识
 */
public class LocalInfo {
    public int voaid;
    public String favourite;
    public String download;
    public String isread;

    public LocalInfo() {

    }

    /**
     * A new article id starts with all three flags set to "0".
     */
    public LocalInfo(int voaid) {
        this.voaid = voaid;
        this.favourite = "0";
        this.download = "0";
        this.isread = "0";
    }
}
