/*
 * Holds one subtitle line as public fields, exposed through the Subtitleable getters.
 */
package com.zaldenix.subtitlesyncview;

public class SimpleSubtitle implements Subtitleable {
	public String content;
	public long startTime;

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public String getContent() {
		return content;
	}
}
