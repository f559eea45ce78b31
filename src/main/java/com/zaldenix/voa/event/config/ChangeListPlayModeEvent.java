/*
 * Play-config event that carries one int list play mode.
 */
package com.zaldenix.voa.event.config;

public class ChangeListPlayModeEvent extends ChangePlayConfigEvent {

	public int newMode;

	public ChangeListPlayModeEvent(int newMode) {
		this.newMode = newMode;
	}

}
