package com.zaldenix.voa.event;

/*
 * 将当前播放停止掉。
 * 相对于Pause强调的是停
 */
public class StopEvent {

}
