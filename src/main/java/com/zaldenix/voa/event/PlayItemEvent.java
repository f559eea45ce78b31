/*
 * Generic event that wraps one Playable item of type T.
 */
package com.zaldenix.voa.event;

import com.zaldenix.play.Playable;

public class PlayItemEvent<T extends Playable> {

	public T item;

	public PlayItemEvent(T item) {
		this.item = item;
	}
}
