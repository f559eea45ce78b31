/*
 * Supplies the title, texts, image, page and audio URLs used when sharing.
 */
package com.zaldenix.voa.activity.sqlite.mode;

public interface Shareable {

	String getShareTitle();
	
	String getShareShortText();

	String getShareLongText();

	String getShareImageUrl();
	
	String getShareUrl();
	
	String getShareAudioUrl();
}
