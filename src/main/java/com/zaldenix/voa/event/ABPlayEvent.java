/*
 * Carries A-B repeat marks, where -1 means unset; checkAB accepts the pair only when both are set
 * and A comes before B.
 */
package com.zaldenix.voa.event;

public class ABPlayEvent {
	public int aPosition = -1;
	public int bPosition = -1;
	public boolean isRepeat;

	public ABPlayEvent(boolean isRepeat) {
		super();
		this.isRepeat = isRepeat;
	}

	public boolean checkB(int bpos) {
		return this.aPosition < bpos;
	}

	public boolean checkAB() {
		return aPosition < bPosition && aPosition >= 0 && bPosition >= 0;
	}
}
