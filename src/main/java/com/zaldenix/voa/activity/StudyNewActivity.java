/*
 * Hosts the study pager for the article that is playing: the helper's pages, followed by a video
 * page and a test page, opened on FIRST_PAGE. Between onCreate and onDestroy it is registered on
 * EventBus for the sticky PlayItemEvent, so the last posted item arrives as soon as it registers
 * and each later one arrives as it is posted. Each event sets the toolbar title and counts one
 * read when the article changes.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.fragmentnew.StudyBBCTestFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyVideoFragment;
import com.zaldenix.voa.activity.fragmentnew.StudyViewPagerHelper;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.activity.helper.IncreaseReadCountHelper;
import com.zaldenix.voa.event.PlayItemEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 学习界面：标题栏显示当前文章标题，分页为 StudyViewPagerHelper 的各页，其后是视频页与问答页。
 * The pages follow the player through the sticky PlayItemEvent that MusicService posts.
 */
public class StudyNewActivity extends AppCompatActivity {
    private static final String TAG = StudyNewActivity.class.getSimpleName();

    /**
     * Page shown first: the audio page of StudyViewPagerHelper's list.
     */
    public static final int FIRST_PAGE = 2;

    Toolbar mToolbar;
    ViewPager mViewPager;
    List<Fragment> mFragments;
    /**
     * Starts at 0; comparing against it keeps repeat deliveries of the same item from counting a
     * read again.
     */
    private int countedVoaid; // 已计过阅读数的文章

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_new);

        mToolbar = (Toolbar) findViewById(R.id.study_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The helper's list is appended to, so it must be mutable; the two pages added here come
        // after all of the helper's pages.
        mFragments = StudyViewPagerHelper.buildFragments();
        mFragments.add(StudyVideoFragment.newInstance());
        mFragments.add(StudyBBCTestFragment.newInstance());

        final String[] titles = getResources().getStringArray(R.array.study_page_titles);
        mViewPager = (ViewPager) findViewById(R.id.study_viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Pages beyond the titles array get an empty title; with 3 titles, for example,
                // position 3 shows "".
                return position < titles.length ? titles[position] : "";
            }
        });
        mViewPager.setCurrentItem(FIRST_PAGE);

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; each onResume call is matched by the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PlayItemEvent<Voa> event) {
        // Events with no item are ignored, which leaves the title and the read counter untouched.
        if (event.item != null) {
            getSupportActionBar().setTitle(event.item.title);
            if (event.item.voaid != countedVoaid) {
                countedVoaid = event.item.voaid;
                IncreaseReadCountHelper.increaseReadCount(event.item.voaid); // 打开文章时计一次阅读
            }
        }
    }
}
