/*
 * Event carrying a single int duration, set once in its constructor.
 */
package com.zaldenix.voa.event;

public class StreamPreparedEvent {

	public int duration;

	public StreamPreparedEvent(int duration) {
		this.duration = duration;
	}

}
