/*
 * Builds a "please wait" dialog: a spinner and the waiting text in a horizontal row with 16 dp
 * padding, wrapped in an untitled CustomDialog that the caller shows and dismisses.
 */
package com.zaldenix.voa.activity.widget.cdialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenix.voa.R;

/**
 * 构造“请稍候”等待对话框
 */
public class WaittingDialog {

	public CustomDialog wettingDialog(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.waiting);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		CustomDialog dialog = new CustomDialog.Builder(context).setContentView(layout).create();
		// The back key cannot close it, so only a dismiss call in code removes it.
		dialog.setCancelable(false);
		return dialog;
	}
}
