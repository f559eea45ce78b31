/*
 * Shows one private conversation and sends new messages into it, with the other user's id and name
 * taken from the starting intent. Loading and sending are both requests added to the application's
 * Volley queue, and their callbacks update the adapter or show a hint. After a send the whole
 * conversation is fetched again rather than the new message being appended. Loading runs in
 * onResume only for a logged-in user, so coming back from login shows the messages.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.sqlite.mode.ChatMessage;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.viewholder.ViewHolder;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.RequestMessageLetterContentList;
import com.zaldenix.voa.protocol.RequestSendMessageLetter;

import java.util.ArrayList;

/**
 * 与一位用户的私信对话（extras：friendid 对方 id，currentname 对方用户名）：显示往来消息，发送新消息
 */
public class ChattingActivity extends BasicActivity {

	private String friendId;
	private String friendName;
	private EditText input;
	private ChatAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting);
		// friendId goes into every request; friendName only titles the action bar.
		friendId = getIntent().getStringExtra("friendid");
		friendName = getIntent().getStringExtra("currentname");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(friendName);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		input = (EditText) findViewById(R.id.chatting_input_edt);
		adapter = new ChatAdapter();
		((ListView) findViewById(R.id.chatting_message_lv)).setAdapter(adapter);
		findViewById(R.id.chatting_send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without login no request is made and the list keeps what it showed before.
		if (AccountManager.getInstance().checkUserLogin()) {
			loadMessages();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadMessages() {
		// Fetches the full message list between the current user and friendId.
		RequestMessageLetterContentList request = new RequestMessageLetterContentList(
				AccountManager.getInstance().userId, friendId, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomToast.showToast(ChattingActivity.this, R.string.chatting_load_fail, 1000);
					}
				}, new RequestCallBack() {
					@Override
					public void requestResult(Request result) {
						RequestMessageLetterContentList messages = (RequestMessageLetterContentList) result;
						if (messages.isRequestSuccessful()) {
							// Replaces the list outright, so the adapter always shows the latest
							// full fetch.
							adapter.list = messages.list;
							adapter.notifyDataSetChanged();
						} else {
							CustomToast.showToast(ChattingActivity.this, R.string.chatting_load_fail, 1000);
						}
					}
				});
		CrashApplication.getInstance().getQueue().add(request);
	}

	private void send() {
		// Sending needs login; the typed text stays in the box while the user logs in.
		if (!AccountManager.getInstance().checkUserLogin()) {
			CustomToast.showToast(this, R.string.person_login, 1000);
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// Trimmed, so whitespace-only input counts as empty and is refused, and the trimmed text
		// is what gets sent.
		final String message = input.getText().toString().trim();
		if (message.length() == 0) {
			CustomToast.showToast(this, R.string.chatting_empty, 1000);
			return;
		}
		RequestSendMessageLetter request = new RequestSendMessageLetter(AccountManager.getInstance().userId,
				friendId, message, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomToast.showToast(ChattingActivity.this, R.string.chatting_send_fail, 1000);
					}
				}, new RequestCallBack() {
					@Override
					public void requestResult(Request result) {
						if (((RequestSendMessageLetter) result).isRequestSuccessful()) {
							// Cleared only after the server accepts the message, so a failed send
							// leaves the text for another try.
							input.setText("");
							loadMessages();
						} else {
							CustomToast.showToast(ChattingActivity.this, R.string.chatting_send_fail, 1000);
						}
					}
				});
		CrashApplication.getInstance().getQueue().add(request);
	}

	/**
	 * Adapter over the last fetched messages; positions double as item ids.
	 */
	private class ChatAdapter extends BaseAdapter {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChattingActivity.this).inflate(R.layout.chatting_item, parent, false);
			}
			ChatMessage message = list.get(position);
			TextView name = ViewHolder.get(convertView, R.id.chatting_item_name);
			TextView time = ViewHolder.get(convertView, R.id.chatting_item_time);
			TextView content = ViewHolder.get(convertView, R.id.chatting_item_content);
			name.setText(message.fromname);
			// dateline holds seconds; a null or non-numeric value leaves 0, and the row then shows
			// the start of the epoch.
			long seconds = 0;
			try {
				seconds = Long.parseLong(message.dateline);
			} catch (NumberFormatException e) {
				// 没有时间
			}
			// Seconds are scaled to milliseconds for DateFormat, so a dateline of 90 becomes 90000
			// ms; kk is the 1 to 24 hour field.
			time.setText(DateFormat.format("yyyy-MM-dd kk:mm", seconds * 1000L));
			content.setText(message.message);
			return convertView;
		}
	}
}
