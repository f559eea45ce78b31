/*
 * Collects feedback text and optional contact details and submits them with the current user id
 * through the app-wide Volley queue. The submit button calls send(), which validates the text,
 * disables the button and queues a FeedbackRequest. Both of the request's callbacks re-enable the
 * button and report the outcome by toast, and only a successful response closes the screen.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.FeedbackRequest;

/**
 * 意见反馈：内容（必填）与联系方式发到服务器
 */
public class FeedbackActivity extends AppCompatActivity {
	private EditText content, contact;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.menu_feedback);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		content = (EditText) findViewById(R.id.feedback_content);
		contact = (EditText) findViewById(R.id.feedback_contact);
		submit = (Button) findViewById(R.id.feedback_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	/**
	 * Whitespace-only content counts as empty because it is trimmed first, so "   " shows the
	 * empty-content toast and nothing is sent.
	 */
	private void send() {
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			CustomToast.showToast(this, R.string.feedback_empty, 1500);
			return;
		}
		// The button stays disabled while the request is in flight, so repeated taps cannot queue
		// duplicate submissions; each callback turns it back on.
		submit.setEnabled(false);
		FeedbackRequest request = new FeedbackRequest(AccountManager.getInstance().userId, text,
				contact.getText().toString().trim(), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						submit.setEnabled(true);
						CustomToast.showToast(FeedbackActivity.this, R.string.feedback_fail, 1500);
					}
				}, new RequestCallBack() {
					@Override
					public void requestResult(Request result) {
						submit.setEnabled(true);
						// A delivered response can still report failure, so the result is checked
						// instead of treating any reply as success.
						if (((FeedbackRequest) result).isRequestSuccessful()) {
							CustomToast.showToast(FeedbackActivity.this, R.string.feedback_ok, 1500);
							finish();
						} else {
							CustomToast.showToast(FeedbackActivity.this, R.string.feedback_fail, 1500);
						}
					}
				});
		CrashApplication.getInstance().getQueue().add(request);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
