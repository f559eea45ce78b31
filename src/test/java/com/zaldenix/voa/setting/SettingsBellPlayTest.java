/*
 * Robolectric tests of the wake-up bell, the playback settings and the subtitle text settings. The
 * test object subscribes itself to the default EventBus and records each config event in events in
 * arrival order; the @After hook unregisters it. The bell tests write a file on shadow external
 * storage, store its path under belladdress and register shadow media info or an error for that
 * path. They then drive the bell preference, the time dialog, the boot receiver and BellService
 * through the alarm that the shadow AlarmManager records. The play and subtitle tests check both
 * the stored ConfigManager values and the posted events, by index.
 */
package com.zaldenix.voa.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.widget.GridView;
import android.widget.TimePicker;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.PlaySettingActivity;
import com.zaldenix.voa.activity.SoftwareSettingActivity;
import com.zaldenix.voa.activity.SubtitleTextSettingActivity;
import com.zaldenix.voa.activity.WelcomeActivity;
import com.zaldenix.voa.activity.widget.StopBellActivity;
import com.zaldenix.voa.activity.widget.WakeupDialog;
import com.zaldenix.voa.broadcast.BellReceiver;
import com.zaldenix.voa.event.config.ChangeHighlightTextColorEvent;
import com.zaldenix.voa.event.config.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.config.ChangePlaySpeedEvent;
import com.zaldenix.voa.event.config.ChangeShowChineseEvent;
import com.zaldenix.voa.event.config.ChangeSubtitleSyncScrollEvent;
import com.zaldenix.voa.event.config.ChangeTextSizeEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.service.BellService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9, jobs 7-9: the wake-up bell, playback settings and subtitle text settings. */
@SuppressWarnings("deprecation")
public class SettingsBellPlayTest extends SettingsTestSupport {

    /**
     * Entries are read by index, so one event too many or too few shifts every later check. The
     * list fills only after register is called.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * EventBus dispatches by parameter type, so each event class reaches only its own overload.
     */
    @Subscribe public void on(ChangeListPlayModeEvent e) { events.add(e); }
    @Subscribe public void on(ChangePlaySpeedEvent e) { events.add(e); }
    @Subscribe public void on(ChangeSubtitleSyncScrollEvent e) { events.add(e); }
    @Subscribe public void on(ChangeShowChineseEvent e) { events.add(e); }
    @Subscribe public void on(ChangeHighlightTextColorEvent e) { events.add(e); }
    @Subscribe public void on(ChangeTextSizeEvent e) { events.add(e); }

    @After
    public void unregister() {
        // This runs after every test, so a subscriber registered by one test does not stay on the
        // shared default bus for the next.
        EventBus.getDefault().unregister(this);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static void assertAlarmAt(int hour, int minute) {
        // If no alarm is scheduled this returns null, and getTriggerAtMs throws, which fails the
        // test.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // The alarm must repeat every 86,400,000 ms, that is 24 × 60 × 60 × 1000, one day. The
        // trigger hour and minute are read in the default time zone.
        assertEquals(86400000L, alarm.getIntervalMs());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void bellIsRefusedWithoutABellFile() {
        SoftwareSettingActivity s = openSettings();
        // No belladdress has been stored in this test, so switching on must show a dialog, leave
        // the box unchecked and schedule nothing.
        tapPreference(s, "bell_is_on");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((CheckBoxPreference) s.findPreference("bell_is_on")).isChecked());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void bellTimeIsSetSwitchedOnRingsAndStops() throws Exception {
        // the bell file, as a long-press on a downloaded article stores it
        File bell = new File(Environment.getExternalStorageDirectory(), "audio/bell.mp3");
        bell.getParentFile().mkdirs();
        // The 64 bytes are never decoded; the shadow player takes its duration from the info
        // registered below, and the file only has to exist.
        try (FileOutputStream out = new FileOutputStream(bell)) {
            out.write(new byte[64]);
        }
        ConfigManager.getInstance(app()).putString("belladdress", bell.getAbsolutePath());
        // MediaInfo(60000, 0) gives a 60-second duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "wakeuptime");
        // The time preference starts WakeupDialog for a result, and the test builds that activity
        // itself from the captured intent.
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(WakeupDialog.class.getName(), pick.intent.getComponent().getClassName());
        WakeupDialog dialog = Robolectric.buildActivity(WakeupDialog.class, pick.intent).setup().get();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.wakeup_timepicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        dialog.findViewById(R.id.wakeup_ok_btn).performClick();
        // Result code 2 is what the dialog returns on OK. It is passed back to the settings screen
        // unchanged, together with the dialog's result intent.
        assertEquals(2, shadowOf(dialog).getResultCode());
        shadowOf(s).receiveResult(pick.intent, 2, shadowOf(dialog).getResultIntent());
        // Picking 7 and 30 is shown with zero padding as 07:30, but no alarm is set while the bell
        // is off.
        assertEquals("07:30", s.findPreference("wakeuptime").getSummary().toString());
        assertNull(alarms().peekNextScheduledAlarm()); // the bell is still off

        tapPreference(s, "bell_is_on");
        assertTrue(ConfigManager.getInstance(app()).loadBoolean("bell_is_on"));
        assertAlarmAt(7, 30);
        // Turning the bell on also enables the BellReceiver component, and an enabled receiver is
        // required for the boot broadcast to reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app(), BellReceiver.class)));

        // a later visit: off and on again keeps 07:30
        s.finish();
        // A new settings screen must reload 07:30 from storage.
        SoftwareSettingActivity later = openSettings();
        assertEquals("07:30", later.findPreference("wakeuptime").getSummary().toString());
        tapPreference(later, "bell_is_on");
        // Switching off cancels the alarm. Switching on again re-arms the same time, and
        // assertAlarmAt's count check rules out a second copy.
        assertNull(alarms().peekNextScheduledAlarm());
        tapPreference(later, "bell_is_on");
        assertAlarmAt(7, 30);

        // after a reboot the receiver arms it again
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled with a matching PendingIntent: a BellService intent with request
        // code 0. The null check that follows confirms that the shadow removed it.
        am.cancel(PendingIntent.getService(app(), 0, new Intent(app(), BellService.class), PendingIntent.FLAG_UPDATE_CURRENT));
        assertNull(alarms().peekNextScheduledAlarm());
        // Delivering BOOT_COMPLETED directly must re-arm the alarm from the stored time alone.
        new BellReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmAt(7, 30);

        // the alarm fires: the service rings the file and opens the stop screen
        Intent fired = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<BellService> ring = Robolectric.buildService(BellService.class, fired).create().startCommand(0, 1);
        // Pending work must run before the player can report that it is playing.
        idle();
        // mediaPlayer is read from the service by reflection; renaming that field breaks this line
        // at run time.
        MediaPlayer player = ReflectionHelpers.getField(ring.get(), "mediaPlayer");
        assertTrue(player.isPlaying());
        Intent stopScreen = shadowOf(app()).getNextStartedActivity();
        assertEquals(StopBellActivity.class.getName(), stopScreen.getComponent().getClassName());
        StopBellActivity stop = Robolectric.buildActivity(StopBellActivity.class, stopScreen).setup().get();
        // The stop button must make the service stop itself. Only destroy then releases playback,
        // and destroy also leads to WelcomeActivity being started, as the last check expects.
        stop.findViewById(R.id.stopbell_stop_btn).performClick();
        idle();
        assertTrue(shadowOf(ring.get()).isStoppedBySelf());
        ring.destroy();
        assertFalse(player.isPlaying());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableBellFileStillOpensTheStopScreen() throws Exception {
        File bell = new File(Environment.getExternalStorageDirectory(), "audio/bell.mp3");
        bell.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bell)) {
            out.write(new byte[64]);
        }
        ConfigManager.getInstance(app()).putString("belladdress", bell.getAbsolutePath());
        // Setting this path as a data source throws IOException, so the service never gets a
        // prepared player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bell.getAbsolutePath()), new IOException("unsupported"));
        // a device's MediaPlayer throws when used in the wrong state
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            // The service is built without an intent here, unlike in the alarm test, and must
            // still open the stop screen.
            ServiceController<BellService> ring = Robolectric.buildService(BellService.class).create().startCommand(0, 1);
            idle();
            assertEquals(StopBellActivity.class.getName(),
                    shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            ring.destroy();
        } finally {
            // The property applies to the whole JVM, so it is cleared even if an assertion fails,
            // keeping the default for later tests.
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void playSettingsAreStoredAndPosted() {
        // Registering before the first tap captures all four events, at indexes 0 to 3 in tap
        // order: mode, speed, syncho, showChinese.
        EventBus.getDefault().register(this);
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "playsetting");
        PlaySettingActivity play = (PlaySettingActivity) startNext(s);

        tapPreference(play, "mode");
        // Item 3 of the mode list is stored as mode 3 and shown as the sequence_loop string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        idle();
        ConfigManager config = ConfigManager.getInstance(app());
        assertEquals(3, config.loadInt("mode"));
        assertEquals(play.getString(R.string.sequence_loop), play.findPreference("mode").getSummary().toString());

        // The speed starts at 1.0 before any choice is made.
        assertEquals(1.0f, config.loadFloat("playSpeed"), 0f);
        tapPreference(play, "playSpeed");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // 1.5
        idle();
        assertEquals(1.5f, config.loadFloat("playSpeed"), 0f);

        // Both boxes start unchecked, so one tap each stores true and posts one event each.
        tapPreference(play, "syncho");
        tapPreference(play, "showChinese");
        assertTrue(config.loadBoolean("syncho"));
        assertTrue(config.loadBoolean("showChinese"));

        assertEquals(3, ((ChangeListPlayModeEvent) events.get(0)).newMode);
        assertEquals(1.5f, ((ChangePlaySpeedEvent) events.get(1)).newSpeed, 0f);
        assertTrue(((ChangeSubtitleSyncScrollEvent) events.get(2)).isSyncScroll);
        assertTrue(((ChangeShowChineseEvent) events.get(3)).isShowChinese);

        // the screen shows the stored mode when opened again
        PlaySettingActivity again = Robolectric.buildActivity(PlaySettingActivity.class).setup().get();
        assertEquals(again.getString(R.string.sequence_loop), again.findPreference("mode").getSummary().toString());
    }

    @Test
    public void subtitleColourAndSizeAreStoredAndPosted() {
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "playsetting");
        PlaySettingActivity play = (PlaySettingActivity) startNext(s);
        tapPreference(play, "uisetting");
        // Registering only after navigation keeps events from opening the screens out of the list,
        // so index 0 is the colour event.
        EventBus.getDefault().register(this);
        SubtitleTextSettingActivity text = (SubtitleTextSettingActivity) startNext(play);

        GridView grid = (GridView) text.findViewById(R.id.subtextsetting_fontcolor_gv);
        assertEquals(8, grid.getAdapter().getCount());
        // Item 2 of the 8 swatches must store #FDD835 as textColor and post that same int.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        int yellow = Color.parseColor("#FDD835");
        assertEquals(yellow, ConfigManager.getInstance(app()).loadInt("textColor"));
        assertEquals(yellow, ((ChangeHighlightTextColorEvent) events.get(0)).color);

        // The large-size row stores 22, posts 22f as the new size and checks its own box.
        text.findViewById(R.id.subtextsetting_largesize_rl).performClick();
        assertEquals(22, ConfigManager.getInstance(app()).loadInt("textSize"));
        assertEquals(22f, ((ChangeTextSizeEvent) events.get(1)).newsize, 0f);
        assertTrue(((android.widget.CheckBox) text.findViewById(R.id.subtextsetting_largesize_checkbox)).isChecked());
    }
}
