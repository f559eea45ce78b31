/*
 * Event carrying a SurfaceHolder reference, passed on unchanged from its constructor.
 */
package com.zaldenix.voa.event;

import android.view.SurfaceHolder;

public class SurfaceReadyEvent {

	public SurfaceHolder holder;

	public SurfaceReadyEvent(SurfaceHolder holder) {
		this.holder = holder;
	}

}
