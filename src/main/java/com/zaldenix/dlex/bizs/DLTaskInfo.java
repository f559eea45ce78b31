/*
 * Holds one download's location, URLs, state and byte counts; DLManager's worker threads write
 * state and counts while other threads read them, hence the volatile fields.
 */
package com.zaldenix.dlex.bizs;

import com.zaldenix.dlex.interfaces.IDListener;

import java.io.File;

/**
 * 一个下载任务。state：-1 出错，0 初始化，1 等待，2 连接中，3 下载中，4 已停止，5 已完成
 */
public class DLTaskInfo {
    public static final int STATE_ERROR = -1;
    public static final int STATE_INIT = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_COMPLETED = 5;

    public String tag;
    public String filePath;
    public String fileName;
    public String category;
    public volatile int state = STATE_INIT;
    public volatile int totalBytes;
    public volatile int currentBytes;

    /**
     * Set through initalizeUrl; realUrl is overwritten with the redirected address once a download
     * connects.
     */
    String baseUrl;
    String realUrl;
    volatile boolean stopRequested;
    volatile IDListener listener;

    public void initalizeUrl(String url) {
        baseUrl = url;
        realUrl = url;
    }

    public void setDListener(IDListener listener) {
        this.listener = listener;
    }

    public int getCurrentPercentage() {
        // An unknown total of -1 or a zero total gives 0 rather than dividing.
        if (totalBytes <= 0) {
            return 0;
        }
        // Multiplying as long avoids int overflow: 2500 of 5000 bytes gives 250000 / 5000 = 50.
        return (int) (currentBytes * 100L / totalBytes);
    }

    public File getDownloadFile() {
        return new File(filePath, fileName);
    }

    public boolean isFileExist() {
        return getDownloadFile().isFile();
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }
}
