package com.zaldenix.voa.event.config;

/*
 * 是关于播放的配置的改变
 * 如：listmode的改变
 * 高亮颜色
 */
public abstract class ChangePlayConfigEvent extends ChangeConfigEvent {

}
