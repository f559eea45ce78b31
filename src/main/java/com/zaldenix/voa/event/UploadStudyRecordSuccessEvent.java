/*
 * Event carrying an int credit; the constructor always replaces the -1 initializer.
 */
package com.zaldenix.voa.event;

public class UploadStudyRecordSuccessEvent {
	public int credit = -1;

	public UploadStudyRecordSuccessEvent(int credit) {
		super();
		this.credit = credit;
	}

}
