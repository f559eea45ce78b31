package com.zaldenix.voa.util;

/**
 * 针对音频播放之间状态切换的接口
 */
public interface OnPlayStateChangedListener {
    /**
     * 播放完毕
     */
    void playCompletion();

    /**
     * 播放失败
     */
    void playFaild();
}
