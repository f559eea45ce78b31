/*
 * Login screen: it checks the entered name and password, asks for fine-location permission, and
 * sends the login through AccountManager only after that permission is granted. A waiting dialog
 * covers the request. The result callback either saves the credentials (when auto-login is on),
 * greets the user and closes the screen, or shows an error toast. The auto-login checkbox saves
 * its state through SettingConfig. The register button opens phone registration and closes this
 * screen.
 */
package com.zaldenix.voa.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.android.volley.Request;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.SettingConfig;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.protocol.LoginRequest;
import com.umeng.analytics.MobclickAgent;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class LoginActivity extends BasicActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	@BindView(R.id.login_toolbar)Toolbar mToolbar;
	@BindView(R.id.login_register_btn) Button mRegisterBtn;
	@BindView(R.id.login_login_btn)Button loginBtn;
	@BindView(R.id.login_username_edt)EditText userNameET;
	@BindView(R.id.login_pwd_edt)EditText userPwdET;
	@BindView(R.id.login_auto_checkbox)CheckBox autoLogin;
	@BindView(R.id.login_resetpwd_tv)TextView findPassword;

	/**
	 * Waiting dialog shown by doLoginAction and dismissed in both result branches.
	 */
	CustomDialog cd;
	/**
	 * Must match the code that the permission proxy switches on, or the grant and deny handlers
	 * never run.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Binding must follow setContentView, because the views are looked up in the inflated
		// layout.
		ButterKnife.bind(this);
		setSupportActionBar(mToolbar);
		cd = new WaittingDialog().wettingDialog(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// If the saved value is true, setChecked fires checkAutoLogin, which writes the same value
		// back.
		autoLogin.setChecked(SettingConfig.getInstance(this).isAutoLogin());
		findPassword.setText(Html.fromHtml("<a href=\"http://m.site.example/m_login/inputPhonefp.jsp\">" + getString(R.string.login_find_password) + "</a>"));
		// Without LinkMovementMethod the HTML link is displayed but does not respond to taps.
		findPassword.setMovementMethod(LinkMovementMethod.getInstance());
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
			default:
				break;
		}
		// Reports every item as handled, including ones not matched above.
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the result to the permission library, which calls the annotated grant or deny
		// method for this request code.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@PermissionGrant(REQUEST_LOCATION_PERMISSION)
	public void requestLocationSuccess() {
		// Reads the fields again instead of reusing clickLogin's values, so the current text is
		// sent when permission arrives.
		String userName = userNameET.getText().toString();
		String userPwd = userPwdET.getText().toString();
		doLoginAction(userName, userPwd);
	}

	@PermissionDenied(REQUEST_LOCATION_PERMISSION)
	public void requestLocationFail() {
		CustomToast.showToast(this, "权限不足,无法登录", 1000);
	}

	@OnCheckedChanged(R.id.login_auto_checkbox)
	void checkAutoLogin(final boolean checked) {
		SettingConfig.getInstance(this).setAutoLogin(checked);
	}

	@OnClick(R.id.login_register_btn)
	void clickRegister() {
		Intent intent = new Intent(this, RegistByPhoneActivity.class);
		startActivity(intent);
		// Closing login means Back from registration does not return here.
		finish();
	}

	@OnClick(R.id.login_login_btn)
	void clickLogin() {
		final String userName = userNameET.getText().toString();
		final String userPwd = userPwdET.getText().toString();
		if (verification(userName, userPwd)) {
			// The login itself starts only from the grant callback. A denial ends with a toast and
			// no request.
			MPermissions.requestPermissions(this, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	private void doLoginAction(final String userName, final String userPwd) {
		cd.show();
		RequestCallBack rc = new RequestCallBack() {
			@Override
			public void requestResult(Request result) {
				LoginRequest rr = (LoginRequest) result;
				if (rr.isLoginSuccess()) {
					// The setting is read when the response arrives, so credentials are saved only
					// if auto-login is on at that moment.
					if (SettingConfig.getInstance(LoginActivity.this).isAutoLogin()) {
						AccountManager.getInstance().saveUserNameAndPwd(userName, userPwd);
					}
					cd.dismiss();
					CustomToast.showToast(LoginActivity.this, getString(R.string.welcome) + userName, 1000);
					LoginActivity.this.finish();
				} else {
					String errmsg;
					// Two result codes get specific messages; any other failure shows a generic
					// login-failed message.
					if (rr.result.equals("102")) {
						errmsg = "该用户名不存在";
					} else if (rr.result.equals("103")) {
						errmsg = "用户名密码不匹配";
					} else {
						errmsg = "登录失败";
					}
					cd.dismiss();
					CustomToast.showToast(LoginActivity.this, errmsg, 1500);
				}
			}
		};
		AccountManager.getInstance().login(this, userName, userPwd, rc);

	}
	/**
	 * Checks run in order and stop at the first failure, which shakes the related row and sets an
	 * error on its field. Example: the name "ab" fails the 3-character minimum, so the password is
	 * not checked; a valid name with a 5-character password passes the empty check but fails the
	 * length check.
	 */
	private boolean verification(String userName, String userPwd) {
		boolean flag = false;
		if (userName.length() < 3) {
			YoYo.with(Techniques.Shake).duration(200).interpolate(new AccelerateInterpolator()).playOn(findViewById(R.id.login_username_phone_ll));
			userNameET.setError(getResources().getString(R.string.login_check_effective_user_id));
		} else if (userPwd.length() == 0) {
			YoYo.with(Techniques.Shake).duration(200).interpolate(new AccelerateInterpolator()).playOn(findViewById(R.id.login_pwd_ll));
			userPwdET.setError(getResources().getString(R.string.login_check_user_pwd_null));
		} else if (!checkUserPwd(userPwd)) {
			YoYo.with(Techniques.Shake).duration(200).interpolate(new AccelerateInterpolator()).playOn(findViewById(R.id.login_pwd_ll));
			userPwdET.setError(getResources().getString(R.string.login_check_user_pwd_constraint));
		} else {
			flag = true;
		}
		return flag;
	}
	private boolean checkUserPwd(String userPwd) {
		// 字符长在6~20之间
		return userPwd.length() >= 6 && userPwd.length() <= 20;
	}
}
