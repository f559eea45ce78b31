package com.zaldenix.voa.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.SoftwareSettingActivity;

import com.zaldenix.voa.frame.components.ConfigManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the settings tests share: reaching the settings screen from the app's start, tapping preferences. */
public abstract class SettingsTestSupport extends AppTestBase {

    /** Until AppTestBase forgets it after each test: point the ConfigManager singleton at this test's application. */
    @Before
    public void freshConfigManager() {
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** App start → side menu → settings. */
    static SoftwareSettingActivity openSettings() {
        MainActivity main = AppStartTest.startApp();
        main.findViewById(R.id.setting_relativelayout).performClick();
        return (SoftwareSettingActivity) startNext(main);
    }

    /** Builds the activity the given one started last (checking there is one). */
    static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("nothing started from " + from);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
    }

    /** Taps a preference row in the screen's list, as a user does. */
    @SuppressWarnings("deprecation")
    static void tapPreference(PreferenceActivity activity, String key) {
        idle();
        Preference pref = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                View row = adapter.getView(i, null, list);
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no preference row " + key);
    }

    /** Number of night-mode layers (and other windows) added through the screen's window manager. */
    static int addedWindows(Activity activity) {
        ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((android.view.WindowManagerImpl) activity.getSystemService(android.content.Context.WINDOW_SERVICE));
        int n = 0;
        for (View v : wm.getViews()) {
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
                n++;
            }
        }
        return n;
    }
}
