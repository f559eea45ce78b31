/*
 * Drives the log-in flow end to end: local field checks, refusals from the server, a successful
 * log-in with what it stores and broadcasts, an unreachable server, location lookup with GPS off,
 * a denied location permission, and a saved user at start-up, online and offline. Screens are
 * reached by clicking buttons and catching the activity started next, as a user would move through
 * the app.
 */
package com.zaldenix.voa.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.util.GetLocationUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsLoginTest extends AccountsTestSupport {

    /**
     * Settings of the running application, where a successful log-in is expected to keep the name
     * and password.
     */
    private static ConfigManager config() {
        return ConfigManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static LoginActivity openLogin(MeActivity me) {
        me.findViewById(R.id.me_login_btn).performClick();
        return startNext(me, LoginActivity.class);
    }

    @Test
    public void fieldChecksThenCodesThenLogInShowsNameInSideMenu() {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.userhome_button).performClick();
        MeActivity me = startNext(main, MeActivity.class);
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_nologin_ll).getVisibility());
        LoginActivity login = openLogin(me);
        EditText name = (EditText) login.findViewById(R.id.login_username_edt);
        EditText pwd = (EditText) login.findViewById(R.id.login_pwd_edt);

        // Two characters are rejected as a user name, with the error set on the name field.
        name.setText("ab");
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.login_check_effective_user_id), String.valueOf(name.getError()));
        name.setText("tester");
        // A three-character password fails the length check, with the error set on the password
        // field.
        pwd.setText("123");
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.login_check_user_pwd_constraint), String.valueOf(pwd.getError()));

        // A well-formed but wrong password is refused with a toast; an unknown name below gets a
        // different toast.
        pwd.setText("654321");
        click(login, R.id.login_login_btn);
        waitToast("用户名密码不匹配");
        name.setText("nobody_here");
        click(login, R.id.login_login_btn);
        waitToast("该用户名不存在");
        // Refusals leave the log-in screen open.
        assertFalse(login.isFinishing());

        name.setText("tester");
        pwd.setText("123456");
        click(login, R.id.login_login_btn);
        // Success finishes the screen; the account is then expected as user 1001 in both account
        // holders and saved to settings.
        waitFor("log-in screen closes", login::isFinishing);
        assertEquals(1001, AccountManager.getInstance().userId);
        assertEquals(1001, Account.uid);
        assertEquals("tester", Account.username);
        assertEquals("tester", config().loadString("userName"));
        assertEquals("123456", config().loadString("userPwd"));
        // Only the start of the welcome toast is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(login.getString(R.string.welcome)));
        // the side menu heard "user_login"
        TextView menuName = (TextView) main.findViewById(R.id.username_textview);
        // The side menu of the still-open main activity updates asynchronously, so it is polled.
        waitFor("side menu shows the user", () -> menuName.getText().toString().contains("tester"));
    }

    @Test
    public void unreachableServerEndsLogInWithAMessage() {
        LoginActivity login = openLogin(openPersonalCentre());
        type(login, R.id.login_username_edt, "tester");
        type(login, R.id.login_pwd_edt, "123456");
        // Port 1 on the loopback proxy refuses connections, so the request fails at the network
        // level.
        System.setProperty("http.proxyPort", "1"); // the server can no longer be reached
        click(login, R.id.login_login_btn);
        waitToast("登录失败");
        assertFalse(login.isFinishing());
        // The user stays logged out.
        assertFalse(AccountManager.getInstance().checkUserLogin());
    }

    @Test
    public void locationIsLookedUpOnAWorkerThreadWithGpsOff() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is on, and it holds a last-known fix at 31.5, 121.5.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.5);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        String[][] found = new String[1][];
        // Runs getLocation off the main thread and captures its String array through a one-slot
        // holder.
        Thread worker = new Thread(() -> found[0] = GetLocationUtil.getInstance(RuntimeEnvironment.getApplication()).getLocation());
        worker.start();
        worker.join();
        // Coordinates come back as their decimal strings.
        assertArrayEquals(new String[]{"31.5", "121.5"}, found[0]);
    }

    @Test
    public void deniedLocationPermissionRefusesLogIn() {
        // With fine location denied, pressing log in must request the permission instead of
        // logging in.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = openLogin(openPersonalCentre());
        type(login, R.id.login_username_edt, "tester");
        type(login, R.id.login_pwd_edt, "123456");
        click(login, R.id.login_login_btn);
        assertNotNull(shadowOf(login).getLastRequestedPermission());
        // Feeds the refusal back directly with request code 1.
        login.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Lets the resulting toast post before it is read.
        idle();
        assertEquals("权限不足,无法登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().checkUserLogin());
    }

    @Test
    public void savedUserLogsInAgainAtStart() {
        config().putString("userName", "alice");
        config().putString("userPwd", "123456");
        // Running the Application's onCreate again with credentials saved acts as a restart; the
        // app should log the saved user in by itself.
        RuntimeEnvironment.getApplication().onCreate(); // the app starts again with the saved user
        AppStartTest.startApp();
        // alice is expected to be user 1003.
        waitFor("auto log-in", () -> AccountManager.getInstance().userId == 1003);
        assertEquals(1003, Account.uid);
    }

    @Test
    public void offlineSavedUserCountsAsLoggedIn() {
        config().putString("userName", "alice");
        config().putString("userPwd", "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the saved user cannot be checked with the server, yet must still
        // be shown as logged in.
        shadowOf(cm).setActiveNetworkInfo(null);
        MeActivity me = openPersonalCentre();
        // The logged-in layout is visible and shows the saved name.
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_login_ll).getVisibility());
        assertEquals("alice", ((TextView) me.findViewById(R.id.me_username_tv)).getText().toString());
    }
}
