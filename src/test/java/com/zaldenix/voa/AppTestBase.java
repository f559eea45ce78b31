package com.zaldenix.voa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.IseManager;
import com.zaldenix.voa.manager.RecordManager;
import com.zaldenix.voa.manager.VoaDataManager;
import com.zaldenix.voa.manager.VoaPlayNewManager;
import com.zaldenix.voa.manager.VoaStudyRecordManager;
import com.zaldenix.voa.manager.VoaTestManager;
import com.zaldenix.voa.util.GetLocationUtil;

import standin.StandInServer;

/**
 * Starts the stand-in server (its state back at the seed data for each test) and points the JVM's
 * HTTP proxy at it, as the README's runs do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startStandInServer() {
        int port = StandInServer.start();
        StandInServer.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * A new default EventBus for each test, as in a new process. Robolectric empties the main looper
     * between tests, which can drop the old bus's pending main-thread delivery and stall it for good.
     */
    @Before
    public void newEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper until the condition holds (answers arrive on worker threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
