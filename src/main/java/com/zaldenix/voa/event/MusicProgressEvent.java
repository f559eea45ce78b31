/*
 * Event carrying a playback position together with its int maximum.
 */
package com.zaldenix.voa.event;

public class MusicProgressEvent {
	public int progress;
	public int max;

	public MusicProgressEvent(int progress, int max) {
		this.progress = progress;
		this.max = max;
	}

}
