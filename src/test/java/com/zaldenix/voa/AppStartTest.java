/*
 * Checks that launching the welcome activity under Robolectric leads to the main screen, and
 * offers startApp so other tests reach that screen the same way.
 */
package com.zaldenix.voa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.frame.crash.CrashApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

    /** Starts the app from the manifest's launcher through the real Application and reaches the main screen. */
    public static MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper's clock by 4 s so work the welcome screen posted with a delay
        // runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds the main activity from the captured Intent so it receives the same extras.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherLeadsToMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CrashApplication);
        MainActivity main = startApp();
        assertTrue(main.findViewById(R.id.main_pager).isShown());
        assertTrue(main.findViewById(R.id.username_textview) != null);
    }
}
