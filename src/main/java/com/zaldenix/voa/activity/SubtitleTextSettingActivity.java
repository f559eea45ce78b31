/*
 * Lets the user pick the subtitle highlight color and one of three text sizes, storing each choice
 * through ConfigManager and posting it on the default EventBus. onCreate binds the views, and
 * onPostCreate then restores the stored color and size and attaches the color grid's adapter. A
 * size change starts with a row click, which checks one box and unchecks the other two. That box's
 * check handler then saves and posts the size. The boxes themselves are made unclickable, so this
 * path is the only one the user can take.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.widget.NoScrollGridView;
import com.zaldenix.voa.adapter.TextColorAdapter;
import com.zaldenix.voa.event.config.ChangeHighlightTextColorEvent;
import com.zaldenix.voa.event.config.ChangeTextSizeEvent;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

public class SubtitleTextSettingActivity extends AppCompatActivity {

    private static final String TAG = SubtitleTextSettingActivity.class.getSimpleName();

    @BindView(R.id.subtextsetting_toolbar) Toolbar            mToolbar;
    @BindView(R.id.subtextsetting_fontcolor_gv) NoScrollGridView mFontColorGridView;
    @BindView(R.id.subtextsetting_highlight_tv) TextView        mFontColorTextView;
    @BindView(R.id.subtextsetting_smallsize_rl) RelativeLayout mTextSizeSmall;
    @BindView(R.id.subtextsetting_middlesize_rl) RelativeLayout mTextSizeMiddle;
    @BindView(R.id.subtextsetting_largesize_rl) RelativeLayout mTextSizeLarge;
    @BindView(R.id.subtextsetting_smallsize_checkbox) CheckBox            mSmallCheckBox;
    @BindView(R.id.subtextsetting_middlesize_checkbox) CheckBox            mMiddleCheckBox;
    @BindView(R.id.subtextsetting_largesize_checkbox) CheckBox            mLargeCheckBox;

    /**
     * Created in onPostCreate; it holds which color cell is selected.
     */
    private TextColorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitle_textsetting);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A stored 0 is treated as no saved color, so the text keeps the color from the layout.
        int color = ConfigManager.getInstance(this).loadInt("textColor");
        if(color!=0){
            mFontColorTextView.setTextColor(color);
        }

        mAdapter = new TextColorAdapter(this);
        mFontColorGridView.setAdapter(mAdapter);
        mFontColorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.selectColor(position);
                mAdapter.notifyDataSetChanged();
                TextColorAdapter.ColorItem item = mAdapter.getSelectedItem();
                if (item != null) {
                    mFontColorTextView.setTextColor(item.color);
                    ConfigManager.getInstance(SubtitleTextSettingActivity.this).putInt("textColor", item.color);
                    EventBus.getDefault().post(new ChangeHighlightTextColorEvent(item.color));
                }
            }
        });

        // Runs after the check listeners were bound in onCreate, so restoring a size also runs
        // that size's handler.
        setTextSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home button acts, by closing the
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @OnCheckedChanged(R.id.subtextsetting_smallsize_checkbox)
    void onSmallChecked(boolean checked) {
        // Unchecking is ignored; only a box becoming checked stores the size, here 14, and posts
        // the same number.
        if (checked) {
            ConfigManager.getInstance(this).putInt("textSize",14);
            EventBus.getDefault().post(new ChangeTextSizeEvent(14));
        }
    }

    @OnCheckedChanged(R.id.subtextsetting_middlesize_checkbox)
    void onMiddleChecked(boolean checked) {
        // Same as the small box, with 18.
        if (checked) {
            ConfigManager.getInstance(this).putInt("textSize",18);
            EventBus.getDefault().post(new ChangeTextSizeEvent(18));
        }
    }

    @OnCheckedChanged(R.id.subtextsetting_largesize_checkbox)
    void onLargeChecked(boolean checked) {
        // Same as the small box, with 22.
        if (checked) {
            ConfigManager.getInstance(this).putInt("textSize",22);
            EventBus.getDefault().post(new ChangeTextSizeEvent(22));
        }
    }

    @OnClick(R.id.subtextsetting_smallsize_rl)
    void clickSmallLayout() {
        // Setting the other two to false keeps exactly one box checked. Their handlers see false
        // and do nothing, and the small box's handler runs only if it was not checked already.
        mSmallCheckBox.setChecked(true);
        mMiddleCheckBox.setChecked(false);
        mLargeCheckBox.setChecked(false);
    }

    @OnClick(R.id.subtextsetting_middlesize_rl)
    void clickMiddleLayout() {
        mSmallCheckBox.setChecked(false);
        mMiddleCheckBox.setChecked(true);
        mLargeCheckBox.setChecked(false);
    }

    @OnClick(R.id.subtextsetting_largesize_rl)
    void clickLargeLayout() {
        mSmallCheckBox.setChecked(false);
        mMiddleCheckBox.setChecked(false);
        mLargeCheckBox.setChecked(true);
    }

    private void setTextSize() {
        // With the boxes unclickable, the row clicks are the only way the user can change the
        // size.
        mSmallCheckBox.setClickable(false);
        mMiddleCheckBox.setClickable(false);
        mLargeCheckBox.setClickable(false);
        // A box that changes to checked here runs its check handler, which stores the same size
        // again and posts it. For example, a stored 18 checks the middle box, and that calls
        // onMiddleChecked(true).
        int selectedTextSize = ConfigManager.getInstance(this).loadInt("textSize");
        // Any value other than 14, 18 or 22 matches no case and leaves all three boxes as the
        // layout set them.
        switch (selectedTextSize){
            case 14:
                mSmallCheckBox.setChecked(true);
                mMiddleCheckBox.setChecked(false);
                mLargeCheckBox.setChecked(false);
                break;
            case 18:
                mSmallCheckBox.setChecked(false);
                mMiddleCheckBox.setChecked(true);
                mLargeCheckBox.setChecked(false);
                break;
            case 22:
                mSmallCheckBox.setChecked(false);
                mMiddleCheckBox.setChecked(false);
                mLargeCheckBox.setChecked(true);
                break;
        }
    }
}
