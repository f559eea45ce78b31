/*
 * Final step of phone-number registration. The user types a username and password, and the phone
 * number comes from the launching intent's extras. A submit click checks both fields' lengths,
 * then queues a RequestPhoneNumRegister on the Volley queue. On a successful response it starts a
 * login with the same credentials, dismisses the waiting dialog and finishes. The login callback
 * stores or blanks the saved credentials according to the auto-login setting and opens the image
 * upload screen. A failed response dismisses the dialog and shows a toast chosen by the response's
 * result code.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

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
import com.zaldenix.voa.protocol.RequestPhoneNumRegister;
import com.umeng.analytics.MobclickAgent;

public class RegistSubmitActivity extends BasicActivity {

    private static final String TAG = RegistSubmitActivity.class.getSimpleName();
    /**
     * Waiting dialog created in onCreate; clickSubmit and the response callback both rely on it
     * existing.
     */
    CustomDialog wettingDialog;

    @BindView(R.id.registsubmit_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.registsubmit_username_edt)
    EditText userNameEditText;
    @BindView(R.id.registsubmit_pwd_edt)
    EditText passWordEditText;
    @BindView(R.id.registsubmit_submit_btn)
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registsubmit);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        wettingDialog = (new WaittingDialog()).wettingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so that each visible period of the screen is reported to
        // the analytics library.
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
        // Returns true for every item, so every menu selection counts as handled; only the home
        // button does anything.
        return true;
    }

    @OnClick(R.id.registsubmit_submit_btn)
    void clickSubmit() {
        String userName = userNameEditText.getText().toString();
        String passWord = passWordEditText.getText().toString();
        // getExtras() is used without a null check, so the screen expects to be started with a
        // bundle. If the "phoneNumb" key is missing, getString returns null and that null goes
        // into the request.
        String phoneNum = getIntent().getExtras().getString("phoneNumb");
        Log.e(TAG, "电话号码 : " + phoneNum);
        // Only when both checks pass is the dialog shown and the request queued. The toast appears
        // right after queuing, while the dialog is up.
        if (verification(userName, passWord)) {
            wettingDialog.show();
            doRegisterAction(userName, passWord, phoneNum);
            CustomToast.showToast(this, R.string.regist_operating, 1000);
        }
    }

    /**
     * The username is checked first, then the password. Only the first failing field gets an
     * error, so a screen with both fields wrong shows one error at a time.
     */
    private boolean verification(String username, String userPwd) {
        boolean ok = false;
        if (!checkUsernameLength(username)) {
            userNameEditText.setError(getString(R.string.regist_check_username_1));
        } else if (!checkPasswordLength(userPwd)) {
            passWordEditText.setError(getString(R.string.regist_check_userpwd_1));
        } else {
            ok = true;
        }
        return ok;
    }

    private boolean checkUsernameLength(String username) {
        // Accepts 3 to 15 characters inclusive: "ab" (length 2) fails, "abc" (3) passes, and a
        // 16-character name fails.
        if (username.length() < 3 || username.length() > 15)
            return false;
        else
            return true;
    }

    private boolean checkPasswordLength(String userPwd) {
        // Accepts 6 to 20 characters inclusive, the same bounds the email registration screen
        // uses.
        if (userPwd.length() < 6 || userPwd.length() > 20)
            return false;
        else
            return true;
    }

    /**
     * userName and passWord are final because the nested callbacks reuse them for the follow-up
     * login and for saving the credentials.
     */
    private void doRegisterAction(final String userName, final String passWord, String phonenumb) {
        RequestPhoneNumRegister request = new RequestPhoneNumRegister(userName, passWord, phonenumb, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                RequestPhoneNumRegister rr = (RequestPhoneNumRegister) result;
                if (rr.isRequestSuccessful()) {
                    // The dismiss and finish below come directly after this call, not inside the
                    // login callback.
                    AccountManager.getInstance().login(RegistSubmitActivity.this, userName, passWord, new RequestCallBack() {
                        @Override
                        public void requestResult(Request request) {
                            LoginRequest loginRequest = (LoginRequest) request;
                            if (loginRequest.isLoginSuccess()) {
                                // 保存用户
                                if (SettingConfig.getInstance(RegistSubmitActivity.this).isAutoLogin()) {
                                    AccountManager.getInstance().saveUserNameAndPwd(userName, passWord);
                                } else {
                                    AccountManager.getInstance().saveUserNameAndPwd("",
                                            "");
                                }

                                Intent intent = new Intent(RegistSubmitActivity.this, UpLoadImageActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                    wettingDialog.dismiss();
                    finish();
                } else{
                    // resultCode is compared by value, so it must not be null here. "112" shows
                    // the username-exists resource toast for 2000 ms, "115" a fixed text toast,
                    // and any other code the generic failure toast.
                    if (rr.resultCode.equals("112")){
                        wettingDialog.dismiss();
                        CustomToast.showToast(RegistSubmitActivity.this, R.string.register_username_exist, 2000);
                    }else if (rr.resultCode.equals("115")) {
                        CustomToast.showToast(RegistSubmitActivity.this, "手机号已注册，请使用手机号登录", 1000);
                        wettingDialog.dismiss();
                    } else {
                        CustomToast.showToast(RegistSubmitActivity.this, R.string.regist_fail, 1000);
                        wettingDialog.dismiss();
                    }
                }
            }
        });
        CrashApplication.getInstance().getQueue().add(request);
    }

}
