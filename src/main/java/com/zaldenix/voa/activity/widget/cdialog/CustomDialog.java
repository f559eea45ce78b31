/*
 * An untitled dialog plus a small builder: Builder keeps the context and an optional content view,
 * and create() makes the dialog and installs that view.
 */
package com.zaldenix.voa.activity.widget.cdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 显示给定视图的模态对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before any content is set, which is why the constructor
		// calls it and create() sets the view only afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private final Context context;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// Without a content view, create() returns an empty untitled dialog.
			if (contentView != null) {
				dialog.setContentView(contentView);
			}
			return dialog;
		}
	}
}
