/*
 * Shows the app's settings screen and acts on each change or click. onCreate inflates the
 * preference XML, looks up each entry by key and registers this activity as its listener.
 * onPreferenceChange and onPreferenceClick then pick a branch by comparing the preference
 * reference. The branches handle a language switch that restarts MainActivity, a VIP check for
 * high-speed download, night mode, a sleep countdown driven by sleepHandler, a daily wake-up alarm
 * for BellService, and cache clearing in ClearBufferTask. The sleep countdown shares the static
 * runningSleepHandler and volume across instances. The wake-up time chosen in WakeupDialog comes
 * back through onActivityResult under request code 24.
 */
package com.zaldenix.voa.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zaldenix.dfselector.FileSelectorAlertDialog;
import com.zaldenix.dfselector.config.FileConfig;
import com.zaldenix.dlex.bizs.DLManager;
import com.zaldenix.dlex.bizs.DLTaskInfo;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.widget.WakeupDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.broadcast.BellReceiver;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.NightModeManager;
import com.zaldenix.voa.service.BellService;
import com.zaldenix.voa.util.FileSizeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 系统设置
 */
public class SoftwareSettingActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private final static String TAG = SoftwareSettingActivity.class.getSimpleName();

    /**
     * Filled in onCreate from the keys in the XML; the two listener methods compare the incoming
     * preference to these fields by reference to choose a branch.
     */
    private ListPreference languagePrefs;
    private CheckBoxPreference hsdownloadPrefs;
    private CheckBoxPreference nightModePrefs;
    private CheckBoxPreference sleepModePrefs;
    private CheckBoxPreference wakeupBellPrefs;
    private Preference wakeupTimePrefs;
    private EditTextPreference sleepTimePrefs;
    private Preference playsettingPrefs;
    private Preference savePathPrefs;
    private Preference clearPicPrefs;
    private Preference clearVideoPrefs;
    private Preference lookAdPrefs;

    private SharedPreferences mSharedPrefs;

    private ActionBar actionBar;

    /**
     * Minutes left in the sleep countdown; set in the sleep-time branch and lowered by one on each
     * sleepHandler tick until it reaches 0.
     */
    private int totaltime;
    /**
     * Music-stream volume saved when a countdown starts and set back when it ends; static like
     * runningSleepHandler, so a later instance of the screen still sees it.
     */
    private static int volume;
    /**
     * The handler whose countdown was started last, static so that a later instance of this
     * activity can cancel a countdown that an earlier one started.
     */
    private static Handler runningSleepHandler;
    /**
     * Wake-up time as hour and minute fields: loaded in onCreate, replaced in onActivityResult,
     * and read by registBell when it arms the alarm.
     */
    private int wakeup_hour;
    private int wakeup_minute;

    private WindowManager mWindowManager;
    /**
     * Built in onCreate from the window manager and this activity; checkMode runs on each resume,
     * night or day runs when the checkbox changes, and remove runs in finish.
     */
    private NightModeManager nightModeManager;

    /**
     * Turns on the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home and
     * finish the screen.
     */
    private void initActionbar() {
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The preferences must be inflated before any findPreference call below, or the lookups
        // return null and the listener calls fail.
        addPreferencesFromResource(R.xml.generalsetting_preferance);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        nightModeManager = new NightModeManager(mWindowManager,this);
        initActionbar();
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        languagePrefs = (ListPreference) findPreference("applanguage");
        languagePrefs.setOnPreferenceChangeListener(this);

        hsdownloadPrefs = (CheckBoxPreference) findPreference("highspeed_download");
        hsdownloadPrefs.setOnPreferenceChangeListener(this);

        nightModePrefs = (CheckBoxPreference) findPreference("nightmode");
        nightModePrefs.setOnPreferenceChangeListener(this);

        sleepModePrefs = (CheckBoxPreference) findPreference("sleepmode");
        sleepModePrefs.setOnPreferenceChangeListener(this);

        sleepTimePrefs = (EditTextPreference) findPreference("sleeptime");
        sleepTimePrefs.setOnPreferenceChangeListener(this);

        wakeupBellPrefs = (CheckBoxPreference) findPreference("bell_is_on");
        wakeupBellPrefs.setOnPreferenceChangeListener(this);

        wakeupTimePrefs = findPreference("wakeuptime");
        wakeupTimePrefs.setOnPreferenceClickListener(this);
        // The saved wake-up time, so switching the bell on in a later visit uses it.
        wakeup_hour = ConfigManager.getInstance(this).loadInt("wakeup_hour");
        wakeup_minute = ConfigManager.getInstance(this).loadInt("wakeup_minute");
        // For example, hour 7 and minute 5 give the summary "07:05".
        wakeupTimePrefs.setSummary(String.format("%02d:%02d", wakeup_hour, wakeup_minute));

        playsettingPrefs = findPreference("playsetting");
        playsettingPrefs.setOnPreferenceClickListener(this);

        savePathPrefs = findPreference("media_saving_path");
        savePathPrefs.setOnPreferenceClickListener(this);

        clearPicPrefs = findPreference("picCacheSize");
        clearPicPrefs.setOnPreferenceClickListener(this);

        clearVideoPrefs = findPreference("videoCacheSize");
        clearVideoPrefs.setOnPreferenceClickListener(this);

        lookAdPrefs = findPreference("lookad");
        lookAdPrefs.setOnPreferenceClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Summaries are recomputed on every resume, so sizes reflect clears and downloads made
        // while the screen was hidden, and the "OK" left by ClearBufferTask is replaced.
        savePathPrefs.setSummary(ConfigManager.getInstance(this).loadString("media_saving_path"));
        clearPicPrefs.setSummary(getPictureCacheSize());
        clearVideoPrefs.setSummary(getDownloadedMediaFileSize());
        nightModeManager.checkMode();
    }

    @Override
    public void finish() {
        super.finish();
        // The cleanup is tied to finish, so it runs on up navigation and on a language change, but
        // not when the activity is destroyed without finish being called.
        nightModeManager.remove();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For the check boxes, isChecked() still holds the old state here, because the listener
        // runs before the new value is stored. Returning false rejects the change and true lets it
        // be saved.
        if (preference == languagePrefs) {
            // 语言切换
            String str;
            try {
                // The value is taken from newValue: this listener runs before the list stores it,
                // so ConfigManager would still return the old language. "zh" is used if it throws.
                str = (String) newValue;
            } catch (Exception e) {
                e.printStackTrace();
                str = "zh";
            }
            // For example, "en" becomes the default locale and the resource locale.
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes the
            // activities above it, and finish closes this screen.
            Locale locale = new Locale(str);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (preference == hsdownloadPrefs) {
            // An unchecked old state means the user is switching this on. A user without VIP gets
            // a dialog leading to BuyVipActivity when logged in, or to LoginActivity otherwise,
            // and false keeps the box unchecked. Switching off, or a VIP user, falls through to
            // true.
            if (!hsdownloadPrefs.isChecked() && !AccountManager.getInstance().isVip(this)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.setting_base_highspeed_download_tips)
                        .setPositiveButton(R.string.alert_btn_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (AccountManager.getInstance().checkUserLogin()) {
                                            startActivity(new Intent(SoftwareSettingActivity.this, BuyVipActivity.class));
                                        } else {
                                            startActivity(new Intent(SoftwareSettingActivity.this, LoginActivity.class));
                                        }
                                    }
                                }
                        )
                        .show();
                return false;
            }
        } else if (preference == nightModePrefs) {
            // 夜间模式
            if ((Boolean) newValue) {
                // A CheckBoxPreference passes its new state as a Boolean.
                nightModeManager.night();
            }else {
                nightModeManager.day();
            }

        } else if (preference == sleepModePrefs) {
            // 定时关闭播放
            if (!sleepModePrefs.isChecked()) {
                // "0" is what switching sleep mode off leaves behind. It is replaced with 20 so
                // that a fresh start does not hit zero on the first tick.
                if ("0".equals(sleepTimePrefs.getText())) {
                    sleepTimePrefs.setText("20");
                }
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Switching sleep mode on starts the countdown with the minutes shown.
                onPreferenceChange(sleepTimePrefs, sleepTimePrefs.getText());
            } else {
                // Switching sleep mode off cancels a running countdown, also one that an earlier
                // visit to this screen started.
                if (runningSleepHandler != null) {
                    runningSleepHandler.removeMessages(0);
                }
                // setText stores "0" without calling this listener, so no countdown starts. The
                // next switch-on turns the value into 20.
                sleepTimePrefs.setText("0");
            }
        } else if (preference == sleepTimePrefs) {
            // 定时关闭播放
            // Text that is not a whole number is refused and leaves a running countdown alone.
            int minutes;
            try {
                // parseInt throws NumberFormatException for null, for "" and for text such as
                // "abc", so all of these are rejected.
                minutes = Integer.parseInt((String) newValue);
            } catch (NumberFormatException e) {
                return false;
            }
            // Pending ticks of the previous countdown are dropped before this handler is recorded,
            // so only one countdown runs at a time, even across instances.
            if (runningSleepHandler != null) {
                runningSleepHandler.removeMessages(0);
            }
            runningSleepHandler = sleepHandler;
            // The volume set back at zero is the one of this start (0 when sleep mode was switched
            // on in an earlier run would mute the music).
            volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
            totaltime = minutes;
            Log.e(TAG, "sleepTimePrefs changeed:" + totaltime);
            // The first tick is handled at once on the main thread. The summary reads, for
            // example, "20分钟后关闭" for 20.
            sleepHandler.sendEmptyMessage(0);
            sleepTimePrefs.setSummary(newValue + "分钟后关闭");
        } else if (preference == wakeupBellPrefs) {
            // 定时叫醒
            if (!wakeupBellPrefs.isChecked()) {
                // 未开启
                if (ConfigManager.getInstance(this).loadString("belladdress").equals("")) {
                    Dialog dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.setting_wakeup_nobell)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    dialog.show();
                    ComponentName receiver = new ComponentName(this, BellReceiver.class);
                    PackageManager pm = this.getPackageManager();
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    return false;// 先不取消选中，但是广播接收者不打开。
                }
                // Any alarm already set is cancelled before a new one is armed, so switching the
                // bell on again never leaves two alarms. registBell reads wakeup_hour and
                // wakeup_minute.
                unregistBell();
                registBell();
                // 开启广播接收者
                ComponentName receiver = new ComponentName(this, BellReceiver.class);
                PackageManager pm = this.getPackageManager();
                // DONT_KILL_APP keeps the app process alive while the component state changes.
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            } else {
                // 已经开启，关闭广播接收者并取消闹钟
                ComponentName receiver = new ComponentName(this, BellReceiver.class);
                PackageManager pm = this.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                // Switching off undoes both steps of switching on: the receiver is disabled and
                // the repeating alarm is cancelled.
                unregistBell();
            }
        }
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == wakeupTimePrefs) {
            Intent intent = new Intent(this, WakeupDialog.class);
            // Request code 24 is the one onActivityResult checks before it takes the chosen time.
            startActivityForResult(intent, 24);
        } else if (preference == playsettingPrefs) {
            Intent intent = new Intent(this, PlaySettingActivity.class);
            startActivity(intent);
        } else if (preference == lookAdPrefs) {
            CustomToast.showToast(this, R.string.setting_look_ad_ths, 3000);

        }else if(preference == savePathPrefs){
            FileConfig config = new FileConfig();
            config.title = "选择文件夹";
            config.multiModel = false;
            // The folder picker is rooted and started at the external storage directory, with
            // single selection and folders only.
            config.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            config.startPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 选择文件夹
            config.selectType = FileConfig.SELECT_FOLDER;
            FileSelectorAlertDialog dialog = new FileSelectorAlertDialog(this,config);
            dialog.setOnSelectFinishListener(new FileSelectorAlertDialog.OnSelectFinishListener() {
                @Override
                public void selectFinish(ArrayList<String> paths) {
                    // Only a single chosen path is stored; any other count leaves the setting
                    // unchanged. onResume later reloads the summary from ConfigManager.
                    if (paths.size() == 1) {
                        String newPath = paths.get(0);
                        ConfigManager.getInstance(SoftwareSettingActivity.this).putString("media_saving_path",newPath);
                        savePathPrefs.setSummary(newPath);
                    }
                }
            });
            dialog.show();
        } else if (preference == clearPicPrefs) {
            CustomToast.showToast(this, R.string.setting_deleting, 2000);
            // The image cache is cleared without asking. The media clear below runs only after the
            // positive button of its dialog.
            new ClearBufferTask("image").execute();
        } else if (preference == clearVideoPrefs) {
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.setting_alert))
                    .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CustomToast.showToast(SoftwareSettingActivity.this, R.string.setting_deleting, 2000);
                            new ClearBufferTask("media").execute();
                        }
                    })
                    .setNeutralButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }

        // Returning true marks every click as handled.
        return true;
    }

    private String getPictureCacheSize() {
        File picFolder = new File(Constant.getPicAddr());
        // Returns the formatted on-disk size of the folder at Constant.getPicAddr().
        return FileSizeUtils.getFormatFolderSize(picFolder);
    }

    private String getDownloadedMediaFileSize() {
        // Sums totalBytes of completed Voa-category downloads whose file still exists. For
        // example, completed tasks of 3 MB and 5 MB, where the second file is deleted, give 3 MB;
        // an empty list gives 0.
        long size = 0;
        // 已下载完成的任务
        List<DLTaskInfo> voaTasks = DLManager.getInstance(getApplicationContext()).getDLTaskInfosByCategoryAndState(
                Voa.getDownloadCategory(),
                DLTaskInfo.STATE_COMPLETED);
        Iterator<DLTaskInfo> iterator = voaTasks.iterator();
        while (iterator.hasNext()) {
            DLTaskInfo task = iterator.next();
            if (task.isFileExist()) {
                size += task.totalBytes;
            }
        }
        return FileSizeUtils.formatFileSize(size);
    }

    /**
     * 清空缓存的异步线程
     */
    private class ClearBufferTask extends
            AsyncTask<Void, Void, Boolean> {
        /**
         * Either "image" or "media". Any other value makes doInBackground return false, which
         * shows the failure toast.
         */
        private String cachetype;

        public ClearBufferTask(String type) {
            cachetype = type;
        }

        /**
         * Runs on a worker thread, so clearing the disk cache and cancelling tasks stay off the UI
         * thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            if (cachetype.equals("image")) {
                ImageLoader.getInstance().clearDiskCache();
                result = true;
            } else if (cachetype.equals("media")) {
                DLManager.getInstance(getApplicationContext()).cancelAllExistedTasks(Voa.getDownloadCategory());
                result = true;
            }
            return result;
        }

        /**
         * Runs on the main thread, so it can set the summaries. "OK" stays until the next onResume
         * recomputes the sizes.
         */
        @Override
        protected void onPostExecute(Boolean isTaskSuccess) {
            super.onPostExecute(isTaskSuccess);

            if (isTaskSuccess) {
                if (cachetype.equals("image"))
                    clearPicPrefs.setSummary("OK");
                else if (cachetype.equals("media"))
                    clearVideoPrefs.setSummary("OK");
            } else {
                CustomToast.showToast(SoftwareSettingActivity.this, R.string.setting_del_fail, 1000);
            }

        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there. Only what 0 is a
     * tick; other values are ignored.
     */
    Handler sleepHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                Log.e("sleep totaltime", "" + totaltime);
                // Each message uses up one minute and schedules the next one a minute later. With 20
                // the first message runs at once, and the broadcast goes out on the 21st message,
                // 20 minutes after the change.
                if (totaltime != 0) {
                    totaltime--;
                    sleepHandler.sendEmptyMessageDelayed(0, DateUtils.MINUTE_IN_MILLIS);
                } else {
                	// setChecked does not call onPreferenceChange, so the box is unticked without
                	// the sleep time being reset to "0". The next switch-on reuses the last
                	// minutes.
                	sleepModePrefs.setChecked(false);
                    Intent intent = new Intent();
                    intent.setAction("gotosleep");
                    // Sent with only the action "gotosleep" set, to any receivers registered for
                    // that action.
                    sendBroadcast(intent);
                    // 保持之前的音量
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                }
                break;

            default:
                break;
            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 24 with a time set saves the time; any other result leaves the alarm
        // unchanged.
        if ((requestCode == 24) && (resultCode == WakeupDialog.RESULT_TIME_SET)) {
            // 设置闹钟时间
            wakeup_hour = data.getExtras().getInt("hour");
            wakeup_minute = data.getExtras().getInt("minute");
            // Both values are saved so that onCreate reloads them on the next visit.
            ConfigManager.getInstance(this).putInt("wakeup_hour", wakeup_hour);
            ConfigManager.getInstance(this).putInt("wakeup_minute", wakeup_minute);
            wakeupTimePrefs.setSummary(String.format("%02d:%02d", wakeup_hour, wakeup_minute));
            // The alarm is re-armed only while the bell is switched on.
            if (wakeupBellPrefs.isChecked()) {
                unregistBell();
                registBell();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, so items other than home are consumed without any action.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Builds a PendingIntent that matches the one from registBell: same service and request code
     * 0. The "from" extra is ignored when PendingIntents are matched, so cancel removes the alarm
     * that registBell armed.
     */
    private void unregistBell() {
        Intent intent = new Intent(this, BellService.class);
        intent.putExtra("from", "wakeup");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private void registBell() {
        Calendar mCalendar = Calendar.getInstance();
        // The first trigger is the next wakeup_hour:wakeup_minute. At 08:30 with 07:00 set,
        // today's 07:00 has passed, so a day is added and the alarm fires tomorrow at 07:00; a
        // 09:00 setting fires today.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.set(Calendar.HOUR_OF_DAY, wakeup_hour);
        mCalendar.set(Calendar.MINUTE, wakeup_minute);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        if (mCalendar.getTimeInMillis() < System.currentTimeMillis()) {
            mCalendar.setTimeInMillis(mCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY);
        }

        Intent intent = new Intent(this, BellService.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeats every 24 h from that first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
