/*
 * Event pairing a list of Playable items with the index of the one played; it keeps the caller's
 * list reference, not a copy.
 */
package com.zaldenix.voa.event;

import com.zaldenix.play.Playable;

import java.util.List;

public class PlayOneInListEvent<T extends Playable> {

	public List<T> currentList;

	public int playedPosition;

	public PlayOneInListEvent(List<T> currentList, int playedPosition) {
		super();
		this.currentList = currentList;
		this.playedPosition = playedPosition;
	}

}
