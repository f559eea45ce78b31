package com.zaldenix.subtitlesyncview;

//字幕对象的抽象接口
public interface Subtitleable {
	// 在哪里开始显示
	public long getStartTime();

	// 显示的内容
	public String getContent();
}
