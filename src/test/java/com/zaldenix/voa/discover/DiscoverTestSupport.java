package com.zaldenix.voa.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.manager.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the discover tests share: a clean logged-out start, following started activities, server state. */
public abstract class DiscoverTestSupport extends AppTestBase {

    @Before
    public void cleanStart() {
        StandInServer.reset();
        AccountManager.getInstance().loginOut();
    }

    @After
    public void logOut() {
        AccountManager.getInstance().loginOut();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started last, which must name the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        T a = Robolectric.buildActivity(expected, started(from, expected)).setup().get();
        idle();
        return a;
    }

    static void login(String user) {
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), user, "123456", null, false);
        waitFor("login of " + user, () -> AccountManager.getInstance().checkUserLogin());
    }

    /** Lays the window out at phone size so list rows exist. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /** A finger drag on the view by dy pixels (positive = down), then release. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            float step = Math.min(i, 3) / 3f;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, y + dy * step, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** A static field of the stand-in server (its state), read as the test's own check. */
    @SuppressWarnings("unchecked")
    static <T> T server(String field) {
        try {
            java.lang.reflect.Field f = StandInServer.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
