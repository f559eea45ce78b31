/*
 * Registers a user by phone number with an SMS verification code, in two permission-gated steps.
 * For get-code, the number is checked locally, the SMS SDK permissions are requested with code 1,
 * and, once granted, the server is asked whether the number is free. If it is, the SDK sends a
 * code, a 60-second countdown locks the button, and an SMS observer fills the code in when it
 * arrives. For Next, the number and code are checked, permissions are requested with code 2, and
 * the code is submitted. The SDK's event handler reports each result; a successful submit opens
 * RegistSubmitActivity with the number.
 */
package com.zaldenix.voa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Request;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.RequestSubmitMessageCode;
import com.zaldenix.voa.util.TelNumMatch;
import com.zaldenix.voa.util.VerifyCodeSmsObserver;
import com.umeng.analytics.MobclickAgent;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过手机号注册
 * 1、接受/重发短信验证码
 * 2、检验手机号合法性与验证码合法性
 */

public class RegistByPhoneActivity extends BasicActivity {
    private static final String TAG = RegistByPhoneActivity.class.getSimpleName();
    private static final int REQUEST_GETVCODE_PERMISSION = 1;
    private static final int REQUEST_SUBMITVCODE_PERMISSION = 2;

    @BindView(R.id.registerbyphone_toolbar) Toolbar mToolbar;

    @BindView(R.id.registerbyphone_phonenum_edt) EditText mPhoneNumEdt;     //手机号编辑框

    @BindView(R.id.registerbyphone_vcode_edt) EditText mVerifyCodeEdt;      //验证码编辑框

    @BindView(R.id.registerbyphone_getcode_btn) Button mGetVerifyCodeBtn;   //获取验证码

    @BindView(R.id.registerbyphone_next_btn) Button mNextBtn;               //下一步

    @BindView(R.id.registerbyphone_toemail_tv) TextView mToEmailTv;         //切换到通过邮箱注册

    @BindView(R.id.registerbyphone_protocol_tv) TextView mProtocolTv;
    /**
     * Drives the resend countdown; created anew by each doGetVCodeAction call and cancelled on
     * failure, on finish of the countdown and in onDestroy.
     */
    private Timer timer;
    /**
     * Created once in onCreate, shown while the server checks the number, and dismissed in every
     * branch of that request's callback.
     */
    CustomDialog waittingDialog;

    /**
     * Created in onPostCreate; it is only registered with the content resolver after the server
     * accepts the number.
     */
    private VerifyCodeSmsObserver smsObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_by_phone);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        // Next stays disabled until the SMS SDK reports that the code was sent.
        mNextBtn.setEnabled(false);
        mProtocolTv.setText(Html.fromHtml("我已阅读并同意<a href=\"http://app.example/ios/protocol.html\">使用条款和隐私政策</a>"));
        // Without this movement method the HTML link would render but not respond to taps.
        mProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());

        waittingDialog = new WaittingDialog().wettingDialog(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The SDK is initialised with the app key and secret from resources before the handler is
        // registered; onDestroy unregisters the handler.
        SMSSDK.initSDK(this, getString(R.string.sms_sdk_appkey), getString(R.string.sms_sdk_appsecret));
        SMSSDK.registerEventHandler(mEventHandler);
        smsObserver = new VerifyCodeSmsObserver(getContentResolver());
        // A received code is written straight into the code field. The observer is only registered
        // once the server accepts the number, and unregistered in onDestroy.
        smsObserver.setOnReceiveVerifyCodeSMSListener(new VerifyCodeSmsObserver.OnReceiveVerifyCodeSMSListener() {
            @Override
            public void onReceive(String vcodeContent) {
                mVerifyCodeEdt.setText(vcodeContent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library can track the time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销回调接口
        SMSSDK.unregisterEventHandler(mEventHandler);
        getContentResolver().unregisterContentObserver(smsObserver);
        if(timer != null){
            // Stops the countdown so its task no longer posts updates to a destroyed activity.
            timer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @OnClick(R.id.registerbyphone_toemail_tv)
    void clickToEmail() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // CLEAR_TOP removes any activities above an existing RegisterActivity instance; finishing
        // this one means Back does not return to phone registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.registerbyphone_next_btn)
    void clickNext() {
        String phoneNum = mPhoneNumEdt.getText().toString();
        String vcode = mVerifyCodeEdt.getText().toString();
        // verification sets the field error itself; the toast is shown for either kind of failure.
        if (verification(phoneNum, vcode)) {
            //提交验证码流程
            requestSMSSDKPermissions(REQUEST_SUBMITVCODE_PERMISSION);
        } else {
            CustomToast.showToast(this, "验证码不能为空", 1000);
        }

    }

    @OnClick(R.id.registerbyphone_getcode_btn)
    void clickGetVCode() {
        String phoneNum = mPhoneNumEdt.getText().toString();
        // An invalid number marks the field with an error and requests no permissions.
        if (verifyPhoneNumber(phoneNum)) {
            //发送验证码流程
            requestSMSSDKPermissions(REQUEST_GETVCODE_PERMISSION);
        } else {
            mPhoneNumEdt.setError("手机号输入错误");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result to the annotated success or failure method for this
        // request code through the permission proxy.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @PermissionGrant(REQUEST_GETVCODE_PERMISSION)
    public void requestGETVcodePermissionSuccess() {
        // Shown before the server request and dismissed in its callback.
        waittingDialog.show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        //请求是否已经注册
        String phoneNumString = mPhoneNumEdt.getText().toString();
        RequestSubmitMessageCode request = new RequestSubmitMessageCode(phoneNumString, new RequestCallBack() {
            @Override
            public void requestResult(Request result) {
                RequestSubmitMessageCode rs = (RequestSubmitMessageCode) result;
                // The SDK code is only requested after the server has accepted the number; a
                // refused number never triggers an SMS.
                if (rs.isRequestSuccessful()) {
                    //发送验证码
                    doGetVCodeAction();
                    // The whole SMS tree is watched, including descendants, so an incoming code
                    // can fill the field. A registration from an earlier request is dropped first.
                    getContentResolver().unregisterContentObserver(smsObserver);
                    getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
                } else {
                    // Separates an already-registered number from any other failure, so the user
                    // knows to try a different number.
                    if (rs.isPhonenumAlreadyRegistered()) {
                        CustomToast.showToast(RegistByPhoneActivity.this, "手机号已注册，请换一个号码试试~", 2000);
                    } else {
                        CustomToast.showToast(RegistByPhoneActivity.this, "出错了!", 2000);
                    }
                }
                waittingDialog.dismiss();
            }
        });
        // The request goes onto the application-wide Volley queue; its result comes back through
        // the callback above.
        CrashApplication.getInstance().getQueue().add(request);

    }

    @PermissionDenied(REQUEST_GETVCODE_PERMISSION)
    public void requestGETVcodePermissionFail() {
        CustomToast.showToast(this, "申请权限失败,无法获取验证码", 1000);
    }


    @PermissionGrant(REQUEST_SUBMITVCODE_PERMISSION)
    public void requestSubmitVcodePermissionSuccess() {
        String phoneNumString = mPhoneNumEdt.getText().toString();
        // Submits with country code 86; the outcome arrives in mEventHandler, not as a return
        // value.
        SMSSDK.submitVerificationCode("86", phoneNumString, mVerifyCodeEdt.getText().toString());
    }

    @PermissionDenied(REQUEST_SUBMITVCODE_PERMISSION)
    public void requestSubmitVcodePermissionFail() {
        CustomToast.showToast(this, "申请权限失败,无法提交验证码", 1000);
    }


    /////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////

    /**
     * 申请短信SDK所需的权限，结果回调到对应requestCode的方法
     */
    private void requestSMSSDKPermissions(int requestCode) {
        // All five permissions are requested together; the result is reported under the given
        // requestCode, which selects the get-code or submit-code handler.
        MPermissions.requestPermissions(this, requestCode, "android.permission.READ_CONTACTS",
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.RECEIVE_SMS");
    }

    /**
     * 验证手机号码、验证码是否合法
     *
     * @param vcode    验证码，不能为空
     */
    private boolean verification(String phoneNum, String vcode) {
        // The phone is checked first, so at most one field gets an error. For example, a valid
        // number with an empty code flags only the code field and returns false.
        boolean result = false;
        if (!verifyPhoneNumber(phoneNum)) {
            mPhoneNumEdt.setError("手机号输入错误");
        } else if (vcode.length() == 0) {
            mVerifyCodeEdt.setError("验证码不能为空");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 验证手机号码是否合法
     *
     * @param phoneNum 用户输入的手机号码
     * @return true：手机号码正确 false：手机号码错误
     */
    private boolean verifyPhoneNumber(String phoneNum) {
        // The whole phone rule lives in TelNumMatch; both buttons use this same check.
        return TelNumMatch.isPhonenumberLegal(phoneNum);
    }

    private EventHandler mEventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // afterEvent会在子线程被调用，因此如果后续有UI相关操作，需要将数据发送到UI线程
            if (result == SMSSDK.RESULT_COMPLETE) {  //操作完成
                // Only get-code and submit-code completions are handled; any other completed event
                // is ignored.
                switch (event) {
                    case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                        //验证码获取成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.showToast(RegistByPhoneActivity.this, "验证码已经发送，请等待接收", 1000);
                                // This is the only place Next is enabled, so a code can only be
                                // submitted after the SDK confirms it was sent.
                                mNextBtn.setEnabled(true);  //下一步按钮可用
                            }
                        });

                        break;
                    case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                        //验证成功提示用户，然后把手机号码用Intent传到注册页面去
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast.showToast(RegistByPhoneActivity.this, "验证成功", 1000);
                            }
                        });
                        String phoneNumString = mPhoneNumEdt.getText().toString();
                        Intent intent = new Intent();
                        intent.setClass(RegistByPhoneActivity.this, RegistSubmitActivity.class);
                        // The number travels under the extra key "phoneNumb"; the receiving
                        // activity has to read the same key.
                        intent.putExtra("phoneNumb", phoneNumString);
                        startActivity(intent);   //跳转至通过手机注册的再次确认页面
                        // Finishing removes this screen, so Back from the confirmation page does
                        // not return to it.
                        finish();
                        break;
                }
            } else {
                //验证失败

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the countdown stops and the get-code button is re-enabled and
                        // its label reset, so the user can request a new code.
                        if (timer != null) {
                            timer.cancel();
                        }
                        CustomToast.showToast(RegistByPhoneActivity.this, "验证失败，请输入正确的验证码！", 1000);
                        mGetVerifyCodeBtn.setText("获取验证码");
                        mGetVerifyCodeBtn.setEnabled(true);
                    }
                });
            }
        }

    };

    private void doGetVCodeAction() {
        // Uses the same country code, 86, as the submit call, so both steps refer to the same full
        // number.
        SMSSDK.getVerificationCode("86", mPhoneNumEdt.getText().toString());
        mGetVerifyCodeBtn.setTextColor(Color.WHITE);
        // The button stays disabled until the countdown ends or an SDK event fails.
        mGetVerifyCodeBtn.setEnabled(false);

        // A new Timer replaces the field on each request; the one it replaces is stopped first, so
        // onDestroy's cancel of the latest one leaves none running.
        if (timer != null) {
            timer.cancel();
        }
        timer =new Timer();
        TimerTask task = new TimerTask() {
            // Each new task starts its own count at 60, so a new request always restarts the full
            // countdown.
            int countdown = 60;
            @Override
            public void run() {
                // Ticks with countdown 60 down to 1 (60 ticks) update the label. On the 61st tick,
                // about 61 s after the request, countdown is 0 and the button is restored.
                if(countdown > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGetVerifyCodeBtn.setText("重新发送(" + countdown + "s)");
                        }
                    });
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling stops further ticks, so the restore runs once for this
                            // countdown.
                            timer.cancel();
                            mGetVerifyCodeBtn.setEnabled(true);
                            mGetVerifyCodeBtn.setText("获取验证码");
                        }
                    });
                }
                countdown--;
            }
        };
        // The first tick runs after a 1000 ms delay, then every 1000 ms on the timer's own thread,
        // which is why each UI change goes through runOnUiThread.
        timer.schedule(task,1000,1000);

    }
}
