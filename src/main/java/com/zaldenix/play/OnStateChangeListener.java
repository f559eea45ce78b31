/*
 * Single callback that receives each new player state code.
 */
package com.zaldenix.play;

/**
 * 播放器状态变化回调，状态码见 Player.State
 */
public interface OnStateChangeListener {
    void onStateChange(int newState);
}
