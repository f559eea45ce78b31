/*
 * Robolectric tests of the general settings screen: language, high-speed download gating, night
 * mode, sleep time input, save-folder choice and the two cache-size entries. Each test opens the
 * screen with openSettings, taps preferences by key, and checks the values that ConfigManager
 * stores against what the screen shows or starts. Files, folders and a completed download record
 * are placed on shadow storage before the screen opens, so the sizes it reads at start-up include
 * them.
 */
package com.zaldenix.voa.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.widget.ListView;

import com.zaldenix.dfselector.FileSelectorAlertDialog;
import com.zaldenix.dfselector.R;
import com.zaldenix.voa.activity.LoginActivity;
import com.zaldenix.voa.activity.MainActivity;
import com.zaldenix.voa.activity.PlaySettingActivity;
import com.zaldenix.voa.activity.SoftwareSettingActivity;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.components.ConfigManager;

import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.activity.sqlite.mode.Voa;

import java.io.File;
import java.util.Collections;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9, jobs 1-6: the general settings screen reached from the side menu. */
@SuppressWarnings("deprecation")
public class SettingsGeneralTest extends SettingsTestSupport {

    private static ConfigManager config() {
        return ConfigManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void languageChoiceIsAppliedAndStoredInConfig() {
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "applanguage");
        // Choosing item 1 must both store en and change the JVM's default locale.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // English
        idle();
        assertEquals("en", config().loadString("applanguage"));
        assertEquals("en", Locale.getDefault().getLanguage());
        Intent main = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started again with CLEAR_TOP and the settings screen finishes, so
        // activities above MainActivity in the task are cleared.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing());
        // The default locale belongs to the whole process, so it is set back for the tests that
        // follow.
        Locale.setDefault(Locale.CHINESE);
    }

    @Test
    public void highSpeedDownloadIsRefusedForNonVipAndLeadsToLogin() {
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "highspeed_download");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Without a VIP login the box stays unchecked and nothing is stored; only the dialog's
        // positive button moves on, to the login screen.
        assertFalse(((CheckBoxPreference) s.findPreference("highspeed_download")).isChecked());
        assertFalse(config().loadBoolean("highspeed_download"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStarted(s, LoginActivity.class);
    }

    @Test
    public void nightModeDimsEveryScreenThatChecksIt() {
        SoftwareSettingActivity s = openSettings();
        // After switching on, the count goes from 0 to 1 on the settings screen and reaches 2 with
        // the play settings screen on top. Finishing that screen returns it to 1, and switching
        // off returns it to 0.
        assertEquals(0, addedWindows(s));
        tapPreference(s, "nightmode");
        assertTrue(config().loadBoolean("nightmode"));
        assertEquals(1, addedWindows(s));
        tapPreference(s, "playsetting");
        PlaySettingActivity play = (PlaySettingActivity) startNext(s);
        assertEquals(2, addedWindows(play));
        play.finish();
        assertEquals(1, addedWindows(s));
        tapPreference(s, "nightmode");
        assertFalse(config().loadBoolean("nightmode"));
        assertEquals(0, addedWindows(s));
    }

    @Test
    public void sleepTimeThatIsNotANumberIsRefused() {
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "sleepmode");
        EditTextPreference minutes = (EditTextPreference) s.findPreference("sleeptime");
        tapPreference(s, "sleeptime");
        // An empty entry is not a number, so confirming it must leave the stored value at 20.
        minutes.getEditText().setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20", config().loadString("sleeptime"));
    }

    @Test
    public void saveFolderIsChosenStoredAndShown() {
        File root = Environment.getExternalStorageDirectory();
        File audio = new File(root, "voa_audio");
        // mkdirs returns false when the folder already exists, which is why isDirectory is checked
        // as well.
        assertTrue(audio.mkdirs() || audio.isDirectory());
        SoftwareSettingActivity s = openSettings();
        tapPreference(s, "media_saving_path");
        FileSelectorAlertDialog chooser = (FileSelectorAlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) chooser.findViewById(R.id.zhou_file_listView);
        // row stays -1 if voa_audio is not listed, and if the name appears twice the later row
        // wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals("voa_audio")) {
                row = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row); // into voa_audio
        // Confirm takes the folder the chooser has moved into, which must be stored and shown as
        // its absolute path.
        chooser.findViewById(R.id.zhou_file_confirm_btn).performClick();
        idle();
        assertFalse(chooser.isShowing());
        assertEquals(audio.getAbsolutePath(), config().loadString("media_saving_path"));
        assertEquals(audio.getAbsolutePath(), s.findPreference("media_saving_path").getSummary().toString());
    }

    @Test
    public void pictureCacheSizeIsShownAndCleared() throws Exception {
        File pic = new File(Constant.getPicAddr(), "cached.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // 2048 bytes is 2 KB, the lower bound the summary check below allows for.
            out.write(new byte[2048]);
        }
        SoftwareSettingActivity s = openSettings();
        String shown = s.findPreference("picCacheSize").getSummary().toString(); // the app may have cached a picture too
        // The summary must end in KB, and its number, parsed after KB is removed, must be at least
        // 2.0.
        assertTrue(shown, shown.endsWith("KB") && Double.parseDouble(shown.replace("KB", "")) >= 2.0);
        // With no downloads recorded, the media size reads 0B.
        assertEquals("0B", s.findPreference("videoCacheSize").getSummary().toString());
        tapPreference(s, "picCacheSize");
        // Clearing may finish after the tap returns, so the test polls until the summary reads OK.
        waitFor("picture cache cleared", () -> "OK".equals(String.valueOf(s.findPreference("picCacheSize").getSummary())));
        assertFalse(pic.exists());
    }

    @Test
    public void downloadedMediaSizeIsShownAndCleared() throws Exception {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "audio/1001.mp3");
        mp3.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mp3)) {
            // 1536 bytes divided by 1024 is 1.5, which is shown with two decimals as 1.50KB.
            out.write(new byte[1536]);
        }
        DLTaskInfo done = new DLTaskInfo();
        done.tag = "settings-test-1001";
        done.filePath = mp3.getParent();
        done.fileName = mp3.getName();
        done.category = Voa.getDownloadCategory();
        done.totalBytes = 1536;
        // The file is recorded as a completed task in the article download category, and that
        // record is what the media size below must include.
        DLManager.getInstance(RuntimeEnvironment.getApplication()).insertCompleteTasks(Collections.singletonList(done));
        SoftwareSettingActivity s = openSettings();
        assertEquals("1.50KB", s.findPreference("videoCacheSize").getSummary().toString());
        tapPreference(s, "videoCacheSize");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm button starts the clearing, and the test then polls for OK before checking
        // that the file is gone.
        waitFor("downloads cleared", () -> "OK".equals(String.valueOf(s.findPreference("videoCacheSize").getSummary())));
        assertFalse(mp3.exists());
    }
}
