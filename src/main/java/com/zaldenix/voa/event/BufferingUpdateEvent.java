/*
 * Event carrying one int buffering percentage, set by its constructor.
 */
package com.zaldenix.voa.event;

public class BufferingUpdateEvent {
	public int percent;

	public BufferingUpdateEvent(int percent) {
		this.percent = percent;
	}

}
