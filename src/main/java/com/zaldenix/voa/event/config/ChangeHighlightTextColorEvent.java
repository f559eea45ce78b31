/*
 * Play-config event under ChangePlayConfigEvent that carries one int color value.
 */
package com.zaldenix.voa.event.config;

public class ChangeHighlightTextColorEvent extends ChangePlayConfigEvent {
	/*
	 * 更改设置里的高亮颜色后通知修改lyric上面的文字高亮颜色
	 */
	public int color;

	public ChangeHighlightTextColorEvent(int color) {
		this.color = color;
	}
	
	
}
