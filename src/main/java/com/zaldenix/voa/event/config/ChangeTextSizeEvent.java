/*
 * Event carrying a float text size, outside the ChangeConfigEvent hierarchy.
 */
package com.zaldenix.voa.event.config;

public class ChangeTextSizeEvent {
	/*
	 * 更改设置里的字体后通知修改lyric上面的文字大小
	 */
	public float newsize;

	public ChangeTextSizeEvent(float newsize) {
		this.newsize = newsize;
	}
}
