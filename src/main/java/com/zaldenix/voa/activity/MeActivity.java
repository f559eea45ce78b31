/*
 * Shows either a login/register panel or, for a logged-in user, their name, avatar, VIP status and
 * private-message threads. setUserUI() picks the panel and runs on every onResume, so returning
 * from login, registration, avatar upload or the VIP centre refreshes the screen and refetches
 * messages. Button and avatar taps go through the single onClick switch, and a message row opens
 * the chat with that friend.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.MessageLetter;
import com.zaldenix.voa.activity.widget.CircularImageView;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.adapter.MessageLetterListAdapter;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.RequestMessageLetterList;

import java.util.ArrayList;

/**
 * 个人中心：未登录时提供登录/注册入口；登录后显示用户名、头像、VIP 状态，
 * 进入 VIP 中心、更换头像，查看私信，退出登录
 */
public class MeActivity extends BasicActivity implements View.OnClickListener {

	private View noLoginView;
	private View loginView;
	private CircularImageView avatar;
	private TextView username;
	private TextView vipState;
	private TextView noMessage;
	private ListView messageList;
	private MessageLetterListAdapter adapter;

	/**
	 * Both caches are off, so the avatar is fetched again each time and an image just uploaded
	 * shows on return instead of an old copy; a failed load falls back to the default avatar.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.showImageOnFail(R.drawable.defaultavatar)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.me_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		noLoginView = findViewById(R.id.me_nologin_ll);
		loginView = findViewById(R.id.me_login_ll);
		avatar = (CircularImageView) findViewById(R.id.me_avatar_iv);
		username = (TextView) findViewById(R.id.me_username_tv);
		vipState = (TextView) findViewById(R.id.me_vipstate_tv);
		noMessage = (TextView) findViewById(R.id.me_nomessage_tv);
		messageList = (ListView) findViewById(R.id.me_message_lv);

		// The adapter starts empty; loadMessages() fills it once the server answers.
		adapter = new MessageLetterListAdapter(this, new ArrayList<MessageLetter>());
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageLetter letter = (MessageLetter) adapter.getItem(position);
				Intent intent = new Intent(MeActivity.this, ChattingActivity.class);
				intent.putExtra("friendid", letter.friendid);
				intent.putExtra("currentname", letter.name);
				startActivity(intent);
			}
		});

		findViewById(R.id.me_login_btn).setOnClickListener(this);
		findViewById(R.id.me_register_btn).setOnClickListener(this);
		findViewById(R.id.me_vipcenter_btn).setOnClickListener(this);
		findViewById(R.id.me_avatar_btn).setOnClickListener(this);
		findViewById(R.id.me_logout_btn).setOnClickListener(this);
		avatar.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUserUI();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.me_login_btn:
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case R.id.me_register_btn:
				startActivity(new Intent(this, RegistByPhoneActivity.class));
				break;
			case R.id.me_vipcenter_btn:
				startActivity(new Intent(this, VipCenterActivity.class));
				break;
			// The avatar button and the avatar image itself both lead to the upload screen.
			case R.id.me_avatar_btn:
			case R.id.me_avatar_iv:
				startActivity(new Intent(this, UpLoadImageActivity.class));
				break;
			case R.id.me_logout_btn:
				// 退出登录，同时清除保存的账户，避免下次启动自动登录
				AccountManager.getInstance().loginOut();
				AccountManager.getInstance().saveUserNameAndPwd("", "");
				CustomToast.showToast(this, R.string.me_logout_done, 1000);
				// The screen is refreshed immediately because onResume will not run again while it
				// stays in front.
				setUserUI();
				break;
			default:
				break;
		}
	}

	/**
	 * Picks the panel from the login state. When logged out it returns before touching user
	 * fields, so no message request is sent.
	 */
	private void setUserUI() {
		AccountManager am = AccountManager.getInstance();
		if (!am.checkUserLogin()) {
			noLoginView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			return;
		}
		noLoginView.setVisibility(View.GONE);
		loginView.setVisibility(View.VISIBLE);
		username.setText(am.userName);
		// The image URL is the configured user-image base with the user id and a big-size
		// parameter appended.
		ImageLoader.getInstance().displayImage(Constant.getUserimage() + am.userId + "&size=big", avatar,
				avatarOptions);
		if (am.isVip(this)) {
			// VIP users see the word VIP followed by the validity text stored in ConfigManager;
			// everyone else sees the common-user label.
			vipState.setText("VIP " + ConfigManager.getInstance(this).loadString("validity"));
		} else {
			vipState.setText(R.string.person_common_user);
		}
		loadMessages(am.userId);
	}

	/**
	 * Requests the user's message threads and updates the list and the empty hint from the reply;
	 * the request goes on the app-wide Volley queue, so the callbacks arrive after setUserUI() has
	 * returned.
	 */
	private void loadMessages(int uid) {
		RequestMessageLetterList request = new RequestMessageLetterList(uid, 1, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only shows the empty hint; rows from an earlier load stay in the
				// adapter.
				noMessage.setVisibility(View.VISIBLE);
			}
		}, new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				RequestMessageLetterList letters = (RequestMessageLetterList) result;
				if (letters.isRequestSuccessful()) {
					adapter.setList(letters.list);
					adapter.notifyDataSetChanged();
				}
				// This runs whether or not the reply succeeded, so an unsuccessful reply keeps the
				// hint hidden if earlier rows remain, and shows it if there are none.
				noMessage.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		});
		CrashApplication.getInstance().getQueue().add(request);
	}
}
