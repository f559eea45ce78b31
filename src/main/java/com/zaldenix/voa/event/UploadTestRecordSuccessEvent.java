/*
 * Event carrying an int credit value, assigned once by its constructor.
 */
package com.zaldenix.voa.event;

public class UploadTestRecordSuccessEvent {

	public int credit;

	public UploadTestRecordSuccessEvent(int credit) {
		this.credit = credit;
	}

}
