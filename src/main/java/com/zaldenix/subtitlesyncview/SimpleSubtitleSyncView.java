/*
 * A ready-to-use subtitle view that shows each SimpleSubtitle in a plain TextView. Everything
 * else, including building, highlighting and scrolling, comes from the generic base class.
 */
package com.zaldenix.subtitlesyncview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SimpleSubtitleSyncView extends
		SubtitleSynGenericView<TextView, SimpleSubtitle> {

	public SimpleSubtitleSyncView(Context context) {
		super(context);
	}

	public SimpleSubtitleSyncView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleSubtitleSyncView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called once per subtitle by refreshContentViews; a new view must be returned each time,
	 * because each is added as a separate child.
	 */
	@Override
	protected TextView buildUnitView(Context context) {
		return new TextView(context);
	}

}
