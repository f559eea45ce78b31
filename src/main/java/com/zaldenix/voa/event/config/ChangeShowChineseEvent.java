/*
 * Event carrying one boolean flag, outside the ChangeConfigEvent hierarchy.
 */
package com.zaldenix.voa.event.config;

public class ChangeShowChineseEvent {

	/*
	 * 当为true时，显示汉字
	 */
	public boolean isShowChinese;

	public ChangeShowChineseEvent(boolean isShowChinese) {
		this.isShowChinese = isShowChinese;
	}

}
