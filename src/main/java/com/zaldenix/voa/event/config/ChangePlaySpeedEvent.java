/*
 * Event carrying a float speed; it does not extend ChangeConfigEvent.
 */
package com.zaldenix.voa.event.config;

public class ChangePlaySpeedEvent {

	public float newSpeed;

	public ChangePlaySpeedEvent(float newSpeed) {
		this.newSpeed = newSpeed;
	}
}
