/*
 * Lets the user change playback settings and pushes each accepted change to the rest of the app as
 * an EventBus event. onCreate loads the preference screen from XML, looks up five preferences by
 * key and registers this activity as their change or click listener. onPostCreate then loads the
 * stored play mode from ConfigManager into the mode list and its summary. The night-mode helper is
 * checked on every resume and removed in finish.
 */
package com.zaldenix.voa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.FloatValuesListPreference;
import com.zaldenix.voa.activity.widget.IntValuesListPreferance;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.event.config.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.config.ChangePlaySpeedEvent;
import com.zaldenix.voa.event.config.ChangeShowChineseEvent;
import com.zaldenix.voa.event.config.ChangeSubtitleSyncScrollEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.NightModeManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放设置Activity
 */

public class PlaySettingActivity extends AppCompatPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private static final String TAG = PlaySettingActivity.class.getSimpleName();

    /**
     * Obtained in initActionbar; its settings show an up arrow, which onOptionsItemSelected
     * handles by finishing.
     */
    private ActionBar actionBar;
    //播放设置
    private IntValuesListPreferance mPlayModePrefs;         //播放模式
    private FloatValuesListPreference mPlaySpeedPrefs;      //播放速度
    private CheckBoxPreference mSubtitleAutoScrollPrefs;  //是否自动滚动字幕
    private CheckBoxPreference mSubtitleShowChinesePrefs; //显示中文翻译
    private Preference mSubtitleDisplayPrefs;    //字幕显示控制

    private NightModeManager nightModeManager;
    private WindowManager mWindowManager;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call, or the lookups below find nothing to cast.
        addPreferencesFromResource(R.xml.playsetting_preferance);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        nightModeManager = new NightModeManager(mWindowManager, this);
        initActionbar();
        //播放模式
        mPlayModePrefs = (IntValuesListPreferance) findPreference("mode");
        // One listener serves all four value preferences; onPreferenceChange tells them apart by
        // reference.
        mPlayModePrefs.setOnPreferenceChangeListener(this);

        //播放速度
        mPlaySpeedPrefs = (FloatValuesListPreference) findPreference("playSpeed");
        mPlaySpeedPrefs.setOnPreferenceChangeListener(this);

        //字幕同步
        mSubtitleAutoScrollPrefs = (CheckBoxPreference) findPreference("syncho");
        mSubtitleAutoScrollPrefs.setOnPreferenceChangeListener(this);

        //显示中文解释
        mSubtitleShowChinesePrefs = (CheckBoxPreference) findPreference("showChinese");
        mSubtitleShowChinesePrefs.setOnPreferenceChangeListener(this);

        //字幕显示控制
        mSubtitleDisplayPrefs = findPreference("uisetting");
        // The subtitle display entry has no value of its own; clicking it opens another screen.
        mSubtitleDisplayPrefs.setOnPreferenceClickListener(this);
    }

    /**
     * 初始化toolbar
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
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //播放模式
        int playmode = ConfigManager.getInstance(this).loadInt("mode");
        // The list stores its value as a string, so the stored int is converted before it is set,
        // keeping the selected entry and the summary in step with ConfigManager.
        mPlayModePrefs.setValue(String.valueOf(playmode));
        setPlayModeSummary(playmode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen re-applies the current mode.
        nightModeManager.checkMode();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPlayModePrefs) {
            // List preference values arrive as strings; a non-numeric entry value would throw
            // NumberFormatException here.
            int newPlayMode = Integer.valueOf((String) newValue);
            // Only modes 0 to 4 update the summary and post an event. The method still returns
            // true, so an out-of-range value is stored anyway.
            if (isPlayModeLegal(newPlayMode)) {
                setPlayModeSummary(newPlayMode);
                EventBus.getDefault().post(new ChangeListPlayModeEvent(newPlayMode));
            }
        } else if (preference == mPlaySpeedPrefs) {
            //如果SDK版本小于6.0，则提示只有6.0以上系统支持
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                CustomToast.showToast(this, "仅Android 6.0以上系统可调节播放速度!", 1500);
                // Returning false rejects the change, so the stored speed stays as it was on API
                // levels below 23.
                return false;
            }
            // For example, an entry value of "1.5" becomes 1.5f in the posted event.
            float newPlaySpeed = Float.valueOf((String) newValue);
            EventBus.getDefault().post(new ChangePlaySpeedEvent(newPlaySpeed));
        } else if (preference == mSubtitleAutoScrollPrefs) {
            // Check box preferences deliver their new state as a Boolean.
            EventBus.getDefault().post(new ChangeSubtitleSyncScrollEvent((Boolean) newValue));
        } else if (preference == mSubtitleShowChinesePrefs) {
            EventBus.getDefault().post(new ChangeShowChineseEvent((Boolean) newValue));
        }
        // Returning true lets the preference persist the new value.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == mSubtitleDisplayPrefs) {
            startActivity(new Intent(this, SubtitleTextSettingActivity.class));
        }
        // Returns false even after opening the subtitle screen, so the click is not reported as
        // consumed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every menu item, not only home.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after the superclass call, so the night-mode helper is removed on every path that
        // finishes this activity.
        nightModeManager.remove();
    }

    private boolean isPlayModeLegal(int playmode) {
        return (playmode >= 0 && playmode <= 4);
    }


    private void setPlayModeSummary(int playmode) {
        // Maps a mode to its summary string, for example 2 to R.string.out_of_order. Values
        // outside 0 to 4 leave the current summary unchanged.
        switch (playmode) {
            case 0:
                mPlayModePrefs.setSummary(R.string.single);
                break;
            case 1:
                mPlayModePrefs.setSummary(R.string.order);
                break;
            case 2:
                mPlayModePrefs.setSummary(R.string.out_of_order);
                break;
            case 3:
                mPlayModePrefs.setSummary(R.string.sequence_loop);
                break;
            case 4:
                mPlayModePrefs.setSummary(R.string.single_one);
                break;
        }
    }

}
