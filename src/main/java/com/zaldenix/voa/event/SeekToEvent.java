/*
 * Event carrying a single int progress value to seek to.
 */
package com.zaldenix.voa.event;

public class SeekToEvent {

	public int progress;

	public SeekToEvent(int progress) {
		this.progress = progress;
	}
}
