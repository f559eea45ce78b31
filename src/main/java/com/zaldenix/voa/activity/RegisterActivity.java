/*
 * Email registration screen. A submit click checks the username, password, repeated password and
 * email, then queues a RegisterRequest on the Volley queue. On success it logs in with the same
 * credentials and saves them, or blank values, according to the auto-login setting. It opens the
 * image upload screen when the login succeeds and finishes either way. A send flag blocks a second
 * request until the first response arrives, and a link switches to phone-number registration.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.SettingConfig;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.LoginRequest;
import com.zaldenix.voa.protocol.RegisterRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类说明：注册页面
 *
 */
public class RegisterActivity extends BasicActivity {

	@BindView(R.id.register_toolbar)
	Toolbar mToolbar;
	@BindView(R.id.register_username_edt)
	EditText mUsernameEdt;
	@BindView(R.id.register_pwd_edt)
	EditText mUserpwdEdt;
	@BindView(R.id.register_repeatpwd_edt)
	EditText mRepeatpwdEdt;
	@BindView(R.id.register_email_edt)
	EditText mEmailEdt;
	@BindView(R.id.register_submit_btn)
	Button regBtn;
	@BindView(R.id.register_by_phone_link)
	TextView toPhoneButton;

	/**
	 * Created in onCreate, shown with each request, and dismissed in the register callback before
	 * the result is examined.
	 */
	CustomDialog wettingDialog;
	// 防止多次提交
	private boolean send = false;
	private final static String TAG = RegisterActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ButterKnife.bind(this);

		setSupportActionBar(mToolbar);

		wettingDialog = (new WaittingDialog()).wettingDialog(this);
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		// Every menu selection counts as handled; only the home button triggers an action.
		return true;
	}

	@OnClick(R.id.register_submit_btn)
	void clickSubmit() {
		String username = mUsernameEdt.getText().toString();
		String userpwd = mUserpwdEdt.getText().toString();
		String repeatpwd = mRepeatpwdEdt.getText().toString();
		String email = mEmailEdt.getText().toString();
		
		// Validation runs before the send check, so field errors still appear while a request is
		// pending.
		if (verification(username, userpwd, repeatpwd, email)) {
			// send is set before the request is queued and reset when the response arrives.
			// Clicking while it is true only shows the in-progress toast.
			if (!send) {
				send = true;
				wettingDialog.show();
				regist(username, userpwd, email);
			} else {
				CustomToast.showToast(RegisterActivity.this, R.string.regist_operating, 1000);
			}
		}
	}

	@OnClick(R.id.register_by_phone_link)
	void clickToPhone() {
		Intent intent = new Intent();
		intent.setClass(this, RegistByPhoneActivity.class);
		// With CLEAR_TOP, if the phone registration screen is already in the task, the activities
		// above it are closed. finish() then also removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure. For example, name "ab" with
	 * mismatched passwords marks only the username field.
	 */
	private boolean verification(String username, String userpwd, String repeatpwd, String email) {
		boolean ok = false;
		if (!checkUsername(username)) {
			mUsernameEdt.setError(getString(R.string.regist_check_username_1));
		} else if (!checkUserPwd(userpwd)) {
			mUserpwdEdt.setError(getResources().getString(R.string.regist_check_userpwd_1));
		} else if (!repeatpwd.equals(userpwd)) {
			mRepeatpwdEdt.setError(getString(R.string.regist_check_reuserpwd));
		} else if (!emailCheck(email)) {
			mEmailEdt.setError(getString(R.string.regist_check_email_2));
		} else {
			ok = true;
		}
		return ok;
	}

	private boolean checkUsername(String username) {
		// Accepts 3 to 15 characters inclusive.
		if (username.length() < 3 || username.length() > 15)
			return false;
		else
			return true;
	}

	private boolean checkUserPwd(String userPwd) {
		if (userPwd.length() < 6 || userPwd.length() > 20)
			return false;
		else
			return true;
	}

	/**
	 * An empty email fails without running the pattern. Otherwise matches() requires the whole
	 * string to fit the pattern, not just a part of it. The name before "@" is letters and digits,
	 * at least two, with single "-", "_", "|" or "." between them; each repetition takes exactly
	 * one letter or digit, so a long name that fails is refused without backtracking.
	 */
	private boolean emailCheck(String email) {
		boolean ok = false;
		if (email.length() > 0) {
			String check = "^[a-z0-9A-Z]([-_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			ok = matcher.matches();
		}
		return ok;
	}

	/**
	 * username and pwd are final so the nested login callback can reuse them.
	 */
	private void regist(final String username, final String pwd, String email) {
		RegisterRequest request = new RegisterRequest(username, pwd, email, new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				RegisterRequest rs = (RegisterRequest) result;
				// send is reset and the dialog dismissed before the branch, so submitting works
				// again after either success or failure.
				send = false;
				wettingDialog.dismiss();
				if (rs.isRegistSuccess()) {
					// 登录请求
					AccountManager.getInstance().login(RegisterActivity.this, username, pwd, new RequestCallBack() {
						@Override
						public void requestResult(Request request) {
							LoginRequest rs = (LoginRequest) request;
							if (rs.isLoginSuccess()) {
								// 保存用户
								if (SettingConfig.getInstance(RegisterActivity.this).isAutoLogin()) {
									AccountManager.getInstance().saveUserNameAndPwd(username, pwd);
								} else {
									AccountManager.getInstance().saveUserNameAndPwd("", "");
								}

								Intent intent = new Intent(RegisterActivity.this, UpLoadImageActivity.class);
								startActivity(intent);
							}
							// finish() is outside the login success check, so this screen closes
							// whether or not the login succeeds.
							finish();
						}
					});
				} else {
					// Any failure that is not a taken username is shown as an email already in
					// use.
					if (rs.isUserNameExist()) {
						CustomToast.showToast(RegisterActivity.this, R.string.register_username_exist, 1000);
					} else {
						CustomToast.showToast(RegisterActivity.this, R.string.regist_email_used, 1000);
					}
				}
			}
		});
		CrashApplication.getInstance().getQueue().add(request);
	}

}
