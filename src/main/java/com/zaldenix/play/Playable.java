/*
 * An item whose playable URL can be refreshed before it is read.
 */
package com.zaldenix.play;

/**
 * 可放入播放列表的条目
 */
public interface Playable {
    void refreshPlayableUrl();

    String getPlayableUrl();
}
