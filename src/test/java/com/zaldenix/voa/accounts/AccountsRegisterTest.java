/*
 * Drives both sign-up flows through the real screens under Robolectric: by phone with an SMS code,
 * and by email. Each test starts from the app's start through the helpers it inherits. It types
 * into fields, taps buttons and waits for a toast, a field error or the next screen. It checks
 * each refusal (bad number, number already used, wrong code, name taken, bad email) before the
 * path that succeeds. It ends by checking that the account manager holds the new user's name.
 */
package com.zaldenix.voa.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.activity.RegistByPhoneActivity;
import com.zaldenix.voa.activity.RegistSubmitActivity;
import com.zaldenix.voa.activity.RegisterActivity;
import com.zaldenix.voa.activity.UpLoadImageActivity;
import com.zaldenix.voa.manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.smssdk.SMSSDK;

/**
 * Each test reaches the screens from a fresh app start and runs on the logged-out state that the
 * inherited set-up leaves.
 */
public class AccountsRegisterTest extends AccountsTestSupport {

    @Before
    public void smsPermissions() {
        // The phone screen's code request and its SMS watching run only with these permissions
        // granted on the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_SMS);
    }

    /** Personal centre → register → the phone registration screen. */
    private static RegistByPhoneActivity openPhoneRegistration() {
        // Opens the personal centre on a new app start, taps its register button and builds the
        // screen that tap started; startNext fails the test if that is not RegistByPhoneActivity.
        MeActivity me = openPersonalCentre();
        me.findViewById(R.id.me_register_btn).performClick();
        return startNext(me, RegistByPhoneActivity.class);
    }

    @Test
    public void registerByPhoneThenLoggedInAndOnToAvatarTakenPhoneAndNameRefused() {
        RegistByPhoneActivity phone = openPhoneRegistration();
        Button next = (Button) phone.findViewById(R.id.registerbyphone_next_btn);
        // The next button stays disabled until a code has been sent.
        assertFalse(next.isEnabled());
        type(phone, R.id.registerbyphone_phonenum_edt, "1234");
        click(phone, R.id.registerbyphone_getcode_btn);
        // A four-digit number is refused locally as an error on the field itself, with no toast;
        // String.valueOf turns a null error into "null", so a missing error fails the assert
        // instead of throwing.
        assertEquals("手机号输入错误",
                String.valueOf(((EditText) phone.findViewById(R.id.registerbyphone_phonenum_edt)).getError()));

        type(phone, R.id.registerbyphone_phonenum_edt, "13800000001");
        click(phone, R.id.registerbyphone_getcode_btn);
        waitToast("手机号已注册，请换一个号码试试~");
        // A number the server already knows gets a toast, and the next button stays disabled.
        assertFalse(next.isEnabled());

        type(phone, R.id.registerbyphone_phonenum_edt, "13912345678");
        click(phone, R.id.registerbyphone_getcode_btn);
        // A valid, unused number gets a code: the next button enables, and the get-code button is
        // disabled and shows its countdown label.
        waitFor("code sent", next::isEnabled);
        assertFalse(phone.findViewById(R.id.registerbyphone_getcode_btn).isEnabled());
        waitFor("countdown", () -> ((Button) phone.findViewById(R.id.registerbyphone_getcode_btn)).getText()
                .toString().startsWith("重新发送("));
        // Types a code that is sure to be wrong: if the last code sent to this number is "0000" it
        // types "1111", otherwise "0000".
        type(phone, R.id.registerbyphone_vcode_edt, "0000".equals(SMSSDK.lastCode("13912345678")) ? "1111" : "0000");
        click(phone, R.id.registerbyphone_next_btn);
        waitToast("验证失败，请输入正确的验证码！");
        sleep(1200); // the failure stopped the countdown: no tick writes over the reset label
        idle();
        // After the failure, the get-code button shows its starting label again, with the
        // countdown dropped.
        assertEquals("获取验证码", text(phone, R.id.registerbyphone_getcode_btn));

        click(phone, R.id.registerbyphone_getcode_btn);
        waitFor("code sent again", () -> !phone.findViewById(R.id.registerbyphone_getcode_btn).isEnabled());
        // Exactly one observer on the SMS inbox after the second send shows that a repeated send
        // does not add a second one.
        assertEquals(1, shadowOf(phone.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
        // The code the SMS library last sent to this number is the correct one; typing it leads on
        // to the submit screen, which gets the number as the "phoneNumb" extra.
        String code = SMSSDK.lastCode("13912345678");
        assertNotNull(code);
        type(phone, R.id.registerbyphone_vcode_edt, code);
        click(phone, R.id.registerbyphone_next_btn);
        RegistSubmitActivity submit = waitStarted(phone, RegistSubmitActivity.class);
        assertEquals("13912345678", submit.getIntent().getStringExtra("phoneNumb"));

        type(submit, R.id.registsubmit_username_edt, "tester");
        type(submit, R.id.registsubmit_pwd_edt, "secret1");
        click(submit, R.id.registsubmit_submit_btn);
        // The name "tester" is already taken, so the server's answer comes back as a toast and the
        // screen stays.
        waitToast(submit.getString(R.string.register_username_exist));

        type(submit, R.id.registsubmit_username_edt, "phoneuser");
        click(submit, R.id.registsubmit_submit_btn);
        waitStarted(submit, UpLoadImageActivity.class);
        // A successful submit logs the user in and opens the avatar upload; the name is held both
        // by the account manager and by the static Account.
        assertTrue(AccountManager.getInstance().checkUserLogin());
        assertEquals("phoneuser", AccountManager.getInstance().userName);
        assertEquals("phoneuser", Account.username);
    }

    @Test
    public void registerByEmailThenLoggedInAndOnToAvatar() {
        // Reaches email sign-up by the longer path: personal centre, log-in screen, its register
        // link, then the phone screen's link to email.
        MeActivity me = openPersonalCentre();
        me.findViewById(R.id.me_login_btn).performClick();
        LoginActivity login = startNext(me, LoginActivity.class);
        click(login, R.id.login_register_btn);
        RegistByPhoneActivity phone = startNext(login, RegistByPhoneActivity.class);
        click(phone, R.id.registerbyphone_toemail_tv);
        RegisterActivity reg = startNext(phone, RegisterActivity.class);

        type(reg, R.id.register_username_edt, "tester");
        type(reg, R.id.register_pwd_edt, "secret1");
        type(reg, R.id.register_repeatpwd_edt, "secret1");
        type(reg, R.id.register_email_edt, "a@b@mail.com"); // passed the broken 0-Array pattern
        click(reg, R.id.register_submit_btn);
        // The bad address is refused as an error on the email field before any request is made.
        assertEquals(reg.getString(R.string.regist_check_email_2),
                String.valueOf(((EditText) reg.findViewById(R.id.register_email_edt)).getError()));

        type(reg, R.id.register_email_edt, "mail9@example.com");
        click(reg, R.id.register_submit_btn);
        waitToast(reg.getString(R.string.register_username_exist));

        type(reg, R.id.register_username_edt, "mailuser");
        click(reg, R.id.register_submit_btn);
        waitStarted(reg, UpLoadImageActivity.class);
        assertEquals("mailuser", AccountManager.getInstance().userName);
        // A positive user id shows that the server's answer was stored on log-in.
        assertTrue(AccountManager.getInstance().userId > 0);
    }

    /**
     * Sleeps in real time, not on the looper; an interrupt becomes an AssertionError so callers
     * need not declare InterruptedException.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
