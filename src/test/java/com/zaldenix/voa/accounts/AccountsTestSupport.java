package com.zaldenix.voa.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.RequestQueue;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.activity.setting.SettingConfig;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: a clean logged-out start, reaching screens from the app's start, logging in. */
public abstract class AccountsTestSupport extends AppTestBase {

    @Before
    public void loggedOutWithCleanServer() {
        // settings live in singletons that outlive a test: forget any log-in (also one started at start-up)
        CrashApplication.getInstance().getQueue().cancelAll((RequestQueue.RequestFilter) r -> true);
        logOutAndForget();
        SettingConfig.getInstance(RuntimeEnvironment.getApplication()).setAutoLogin(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void logOutAndForget() {
        AccountManager.getInstance().loginOut();
        AccountManager.getInstance().saveUserNameAndPwd("", "");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /** The main screen of the last app start. */
    static MainActivity main;

    /** Builds the activity that the given one started last (it must be of the expected class). */
    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        controllers.put(c.get(), c);
        idle();
        return c.get();
    }

    /** The user comes back to a screen (it pauses and resumes). */
    static void comeBack(Activity a) {
        controllers.get(a).pause().stop().restart().start().resume();
        idle();
    }

    /** Waits until the given activity has started one of the expected class (skipping intents to other apps), and builds it. */
    static <T extends Activity> T waitStarted(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
                next = shadowOf(from).peekNextStartedActivity();
            }
            return next != null;
        });
        return startNext(from, expected);
    }

    static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a view. ButterKnife ignores a tap until the previous one's re-enable ran on the looper: let it. */
    static void click(Activity a, int id) {
        try {
            java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** App start → side menu's user button → personal centre. */
    static MeActivity openPersonalCentre() {
        controllers.clear();
        main = AppStartTest.startApp();
        main.findViewById(R.id.userhome_button).performClick();
        return startNext(main, MeActivity.class);
    }

    /** Logs in through the log-in screen opened from the personal centre; returns the centre. */
    static MeActivity logIn(String user, String pwd) {
        MeActivity me = openPersonalCentre();
        me.findViewById(R.id.me_login_btn).performClick();
        LoginActivity login = startNext(me, LoginActivity.class);
        type(login, R.id.login_username_edt, user);
        type(login, R.id.login_pwd_edt, pwd);
        click(login, R.id.login_login_btn);
        waitFor("log-in of " + user, login::isFinishing);
        return me;
    }
}
