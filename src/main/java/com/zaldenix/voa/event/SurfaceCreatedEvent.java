/*
 * Empty marker event; its class alone carries the signal.
 */
package com.zaldenix.voa.event;

public class SurfaceCreatedEvent {

	/**
	 * 
	 * 当surface创建后，发布
	 * 
	 */
}
