/*
 * Tests the sleep timer end to end against real playback. It starts the app from WelcomeActivity,
 * runs the MusicService that the welcome screen starts, and taps the first news row to begin
 * playing. It then drives sleep mode from the settings screen. The main looper's clock moves only
 * when idleFor is called, so the countdown advances only as the test allows, and the player is
 * read from the service's mListPlayer field by reflection.
 */
package com.zaldenix.voa.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.zaldenix.play.ListPlayer;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.SoftwareSettingActivity;
import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.service.MusicService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, job 4: the sleep timer's "gotosleep" stops what MusicService plays; switching sleep mode off, on any visit, cancels it. */
@SuppressWarnings("deprecation")
public class SettingsSleepPlaybackTest extends SettingsTestSupport {

    @Test
    public void sleepTimerStopsPlayback() {
        // Each of the 45 ids gets 600,000 ms, that is 10 minutes, with a 10 ms preparation delay;
        // 45 × 10 gives 450 minutes of audio.
        for (int id = 9001; id <= 9045; id++) { // the stand-in's article audio, 10 minutes each
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://static.voa.example/audio/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(600000, 10));
        }
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing four seconds lets the welcome screen start both MainActivity and the music
        // service, whose intents are read next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        Intent music = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, music).create().startCommand(0, 1);
        // The list player is taken from the started service, so the later checks see that
        // service's own playback state.
        ListPlayer<?> player = ReflectionHelpers.getField(service.get(), "mListPlayer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        ListView news = (ListView) main.findViewById(R.id.news_list);
        waitFor("the news list", () -> news.getAdapter() != null && news.getAdapter().getCount() > 0);
        shadowOf(news).performItemClick(0);
        shadowOf(main).getNextStartedActivity(); // the study screen
        // Up to 50 steps of 100 ms each, at most 5 seconds of clock time, are allowed for the
        // player to start.
        for (int i = 0; i < 50 && !player.isInPlayingBackState(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the player prepares on the clock
        }
        assertTrue("playing", player.isInPlayingBackState());

        main.findViewById(R.id.setting_relativelayout).performClick();
        SoftwareSettingActivity s = (SoftwareSettingActivity) startNext(main);
        tapPreference(s, "sleepmode"); // on: 20 minutes
        assertEquals("20", ((EditTextPreference) s.findPreference("sleeptime")).getText());
        s.onBackPressed(); // the countdown runs on after the screen is left
        main.findViewById(R.id.setting_relativelayout).performClick();
        s = (SoftwareSettingActivity) startNext(main);
        tapPreference(s, "sleepmode"); // off on a later visit, before the time is up: the countdown is cancelled
        // Twenty-five minutes is past the 20 that were set, so playback still running shows that
        // the countdown was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        assertTrue(player.isInPlayingBackState());

        tapPreference(s, "sleepmode");
        tapPreference(s, "sleeptime");
        ((EditTextPreference) s.findPreference("sleeptime")).getEditText().setText("1");
        // A one-minute timer is confirmed here. After 30 s playback continues, and after 61 s in
        // all it must have stopped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(player.isInPlayingBackState());
        // Idling just past the minute lets the timer fire, and the idle call after it runs what
        // the stop posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        idle();
        assertFalse(player.isInPlayingBackState());
        assertFalse(player.isPausing());
        // When the timer ends, the sleepmode box is unchecked on the open screen.
        assertFalse(((android.preference.CheckBoxPreference) s.findPreference("sleepmode")).isChecked());
        // Destroying the service ends its lifecycle before the next test.
        service.destroy();
    }
}
