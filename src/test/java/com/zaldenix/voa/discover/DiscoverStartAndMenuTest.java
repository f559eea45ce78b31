/*
 * Drives the welcome screen and the main screen's side menu through Robolectric, and checks the
 * effects on preferences, files, started intents, toasts and the feedback the server stores. The
 * ad test builds WelcomeActivity twice: the first run fetches and saves the ad, and the second
 * must show and open it, so the order of the two builds matters. The menu test logs in before
 * anything else because the stored feedback is checked for the user's uid. startedOf empties the
 * activity's queue of started intents, so each call also uses up whatever earlier starts left in
 * it.
 */
package com.zaldenix.voa.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldenix.discoverlib.Web;
import com.zaldenix.voa.AppStartTest;
import com.zaldenix.voa.BuildConfig;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.AboutActivity;
import com.zaldenix.voa.activity.FeedbackActivity;
import com.zaldenix.voa.activity.HelpUseActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.components.ConfigManager;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 10 jobs 1 and 2: the opening ad refresh, and the side menu's About, Feedback, Help and Recommend. */
public class DiscoverStartAndMenuTest extends DiscoverTestSupport {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the README's start mode: the saved picture is really decoded
    public void openingScreenRefreshesTheAdAndShowsItAtTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before the first start, the state in which the test
        // expects the ad entry to be fetched.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ConfigManager config = ConfigManager.getInstance(app);
        File picture = new File(Constant.getEnvir() + "/ad/welcome1.jpg");
        // With the saved picture deleted, the first start finds no ad, and the later isFile wait
        // can only pass once a new file has been written.
        picture.delete();

        // first start: no ad saved yet, plain start; the ad entry is fetched and its picture saved
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.welcome_ad).getVisibility());
        // The entry arrives asynchronously, so the stored adAddr value is polled instead of being
        // asserted at once.
        waitFor("ad entry stored", () -> "welcome1".equals(config.loadString("adAddr")));
        assertEquals("http://app.langstudy.example/android", config.loadString("startAdLink"));
        waitFor("ad picture saved", picture::isFile);

        // next start shows it; a tap opens its link
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View ad = second.findViewById(R.id.welcome_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Under native graphics the saved file decodes into a bitmap with a real width, which
        // shows the picture was written and then read back.
        assertTrue(((BitmapDrawable) ((ImageView) ad).getDrawable()).getBitmap().getWidth() > 0);
        ad.performClick();
        // Any other intents the welcome screen started are passed over; only the last Web intent
        // is kept.
        Intent web = startedOf(second, Web.class);
        assertEquals("http://app.langstudy.example/android", web.getStringExtra("url"));
        // Opening the ad link also closes the welcome screen.
        assertTrue(second.isFinishing());
    }

    @Test
    public void sideMenuAboutHelpRecommendAndFeedback() {
        MainActivity main = AppStartTest.startApp();
        TextView header = main.findViewById(R.id.username_textview);
        // cleanStart has logged out, so the header shows the login prompt before login runs.
        assertTrue(header.getText().toString().contains("登录"));
        login("alice");
        // login returns once AccountManager reports a user, but the header updates later, so it is
        // polled.
        waitFor("header names the user", () -> header.getText().toString().contains("alice"));

        main.findViewById(R.id.aboutbook_relativelayout).performClick();
        // startNext asserts that the next started intent names AboutActivity, then builds that
        // screen from it.
        AboutActivity about = startNext(main, AboutActivity.class);
        assertEquals(main.getString(R.string.app_name), text(about, R.id.about_app_name));
        assertTrue(text(about, R.id.about_version_text).contains(BuildConfig.VERSION_NAME));

        main.findViewById(R.id.help_relativelayout).performClick();
        HelpUseActivity help = startNext(main, HelpUseActivity.class);
        // The menu opens help with isFirstInfo set to 1; in that case the enter button only
        // finishes the screen and starts no MainActivity.
        assertEquals(1, help.getIntent().getIntExtra("isFirstInfo", 0));
        help.findViewById(R.id.help_enter_button).performClick();
        assertTrue(help.isFinishing());
        assertNull(startedOf(help, MainActivity.class));

        main.findViewById(R.id.recommend_relativelayout).performClick();
        // Recommend starts a share chooser rather than a named activity, so the raw intent is read
        // and the wrapped send intent is taken out of it.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(Constant.getAppname()));

        main.findViewById(R.id.feedback_relativelayout).performClick();
        FeedbackActivity feedback = startNext(main, FeedbackActivity.class);
        // A live reference to the server's feedback list, so the later size checks see submissions
        // as they arrive.
        List<Map<String, String>> stored = server("feedback");
        feedback.findViewById(R.id.feedback_submit).performClick();
        idle();
        assertEquals(main.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // An empty submit is refused on the device: a toast is shown and nothing reaches the
        // server.
        assertEquals(0, stored.size());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("字幕再大一点 please");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.com");
        feedback.findViewById(R.id.feedback_submit).performClick();
        waitFor("feedback stored", () -> stored.size() == 1);
        assertEquals("字幕再大一点 please", stored.get(0).get("content"));
        assertEquals("me@example.com", stored.get(0).get("email"));
        // The submission carries the uid of the logged-in account, not an anonymous value.
        assertEquals("1003", stored.get(0).get("uid"));
        // The screen closes only after the submit has completed, so the wait comes before the
        // success toast is checked.
        waitFor("feedback screen closed", feedback::isFinishing);
        assertEquals(main.getString(R.string.feedback_ok), ShadowToast.getTextOfLatestToast());
    }

    /** Drains the started activities; returns the last one of the given class (or null). */
    private static Intent startedOf(android.app.Activity from, Class<?> cls) {
        Intent found = null;
        // The loop runs until the queue is empty, so every call uses up all pending intents, and a
        // later match replaces an earlier one.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as a chooser, are skipped.
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private static String text(android.app.Activity a, int id) {
        // The id must name a TextView in that activity, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
