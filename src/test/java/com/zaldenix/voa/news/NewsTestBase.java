/*
 * Sets up Robolectric tests of the news page. Before each test it clears the VoaDataManager
 * instance field by reflection and logs out, and after each test it logs out again. startApp must
 * run before newsList, workAdapter, articles or layoutScreen, because they read the main and news
 * fields that startApp fills. articles reaches the fragment's nla adapter through the reflective
 * field helpers. useWifi and logIn set up shadow connectivity and account state, and logIn and
 * waitForArticles block on waitFor until their condition holds.
 */
package com.zaldenix.voa.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.AppTestBase;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.fragmentnew.NewsFragment;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.adapter.NewCardListAdapter;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.VoaDataManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


/** Starts the app to its main screen and reaches into the news page the way a user's taps would. */
public abstract class NewsTestBase extends AppTestBase {
    protected MainActivity main;
    protected NewsFragment news;

    /**
     * Logging out here as well as in logOut means each test starts logged out, whatever ran before
     * it.
     */
    @Before
    public void resetSingletons() throws ReflectiveOperationException {
        // App singletons outlive Robolectric's per-test application: let them start anew.
        Field instance = VoaDataManager.class.getDeclaredField("instance");
        // getDeclaredField finds the field whatever its access, and setAccessible lets set write
        // it even when it is not public.
        instance.setAccessible(true);
        // For a static field the target argument is ignored, so null serves as the object and null
        // is written as the value.
        instance.set(null, null);
        AccountManager.getInstance().loginOut();
    }

    @After
    public void logOut() {
        AccountManager.getInstance().loginOut();
    }

    protected void startApp() {
        main = AppStartTest.startApp();
        // If the manager holds several NewsFragment instances, the last in its list is kept. If it
        // holds none, news stays null and articles fails when field calls getClass on it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) {
                news = (NewsFragment) f;
            }
        }
    }

    protected ListView newsList() {
        return (ListView) main.findViewById(R.id.news_list);
    }

    /** The adapter the list shows (articles plus any ad rows). */
    protected BaseAdapter workAdapter() {
        // Unlike articles, this adapter's count can include ad rows, so positions here need not
        // match indexes in articles().
        return (BaseAdapter) newsList().getAdapter();
    }

    protected List<Voa> articles() {
        // getList returns the articles alone. If nla is renamed, field throws a RuntimeException
        // that wraps NoSuchFieldException.
        return ((NewCardListAdapter) field(news, "nla")).getList();
    }

    protected void waitForArticles(final int n) {
        // The condition is exact equality, so a list that grows past n never satisfies it.
        waitFor(n + " articles", () -> articles().size() == n);
    }

    protected static Object field(Object o, String name) {
        // Only the object's runtime class is searched, so a field declared in a superclass needs
        // the three-argument form.
        return field(o, o.getClass(), name);
    }

    protected static Object field(Object o, Class<?> declaring, String name) {
        try {
            Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so callers and lambdas need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** Lays the screen out again, as the next frame would. */
    protected void layoutScreen() {
        View v = main.getWindow().getDecorView();
        // EXACTLY at the decor view's current width and height forces a measure pass without
        // resizing, and layout then reuses the same bounds.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    protected static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as a connected Wi-Fi network, for code that checks the
        // connection type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static void logIn(String name) {
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), name, "123456", null, false);
        // The helper does not assume that login has finished when the call returns; it waits until
        // checkUserLogin reports true.
        waitFor("login of " + name, () -> AccountManager.getInstance().checkUserLogin());
    }
}
