/*
 * Play-config event under ChangePlayConfigEvent that carries one boolean sync-scroll flag.
 */
package com.zaldenix.voa.event.config;

//判断字幕界面的滚动是否是关联scroll的
public class ChangeSubtitleSyncScrollEvent extends ChangePlayConfigEvent {

	public boolean isSyncScroll;

	public ChangeSubtitleSyncScrollEvent(boolean isSyncScroll) {
		super();
		this.isSyncScroll = isSyncScroll;
	}
}
