/*
 * Builds the main screen: a toolbar linked to a drawer that holds the sliding-menu fragment, and a
 * pager over two fragments, the news list and the discover page from the shared library. The
 * discover page is configured through a Bundle of this app's activity class names for login, the
 * word book and user search, plus an action bar flag.
 */
package com.zaldenix.voa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zaldenix.discoverlib.fragment.DiscoverFragment;
import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.fragment.MainSlidingMenuFragment;
import com.zaldenix.voa.activity.fragmentnew.NewsFragment;
import com.zaldenix.voa.activity.setting.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：工具栏、侧滑菜单，以及新闻列表和发现两页
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Backing list for PageAdapter; its order is the page order, with news at 0 and discover at 1.
	 */
	private final List<Fragment> pages = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
				R.string.open_menu, R.string.close_menu);
		drawer.addDrawerListener(toggle);
		// Matches the toggle icon to the drawer's current open or closed state.
		toggle.syncState();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_menu_frame, MainSlidingMenuFragment.newInstance()).commit();
		}

		pages.add(new NewsFragment());
		Bundle args = new Bundle();
		args.putString("loginactivity", LoginActivity.class.getName());
		args.putString("wordactivity", FragmentHolderActivity.class.getName());
		args.putString("friendactivity", SearchUserActivity.class.getName());
		args.putBoolean("hasActionBar", true);
		// Stored on the library's static Account before the discover page is built.
		Account.appid = Constant.getAppid();
		DiscoverFragment discover = new DiscoverFragment();
		discover.setArguments(args);
		pages.add(discover);
		ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
		pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
	}

	/**
	 * Serves pages straight from the pages list, so its count and positions follow that list.
	 */
	private class PageAdapter extends FragmentPagerAdapter {
		PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}
}
