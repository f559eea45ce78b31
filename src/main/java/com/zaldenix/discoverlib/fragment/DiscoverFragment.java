/*
 * Builds a discovery menu whose entries each open another screen. onCreateView copies the host's
 * login, word and find-friend activity class names from the arguments into static fields of
 * Account. initView then hides the word and friend entries when those names are absent. One shared
 * click listener routes by view id. Some entries open library activities directly. The lottery,
 * points-mall and learning-platform entries open the Web activity with a URL that carries the user
 * id and an MD5 signature, or send a signed-out user to the login activity. Host activities are
 * loaded by class name through reflection.
 */
package com.zaldenix.discoverlib.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldenix.discoverlib.AppGround;
import com.zaldenix.discoverlib.BasicActivity;
import com.zaldenix.discoverlib.HeadlineActivity;
import com.zaldenix.discoverlib.R;
import com.zaldenix.discoverlib.Saying;
import com.zaldenix.discoverlib.Web;
import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.discoverlib.util.MD5;

import java.util.List;

public class DiscoverFragment extends Fragment {

	private static final String TAG = DiscoverFragment.class.getSimpleName();

	private Context mContext;
	/**
	 * Entry views, each wired to the shared listener ocl in initView; root is the inflated layout.
	 */
	private View headline, news, exam, all, searchWord, saying, collectWord, findFriend
	, choujiang, credit2gift, mIntelligentPlatform, root;

	private static final String HEADLINE_PACKAGE = "com.zaldenix.headnews"; // 头条新闻包名

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The fragment must be created with arguments. Because these fields are static, the names
		// persist for the process and are visible to any code that reads Account.
		Account.loginActivityClassName = getArguments().getString("loginactivity");
		Account.wordActivityClassName = getArguments().getString("wordactivity");
		Account.findFriendActivityClassName = getArguments().getString("friendactivity");

		root = inflater.inflate(R.layout.discoverlib_main_layout, null);

		initView();

		return root;
	}

	private void initView() {

		// A missing hasActionBar argument reads as false, so this view is then shown.
		if (getArguments().getBoolean("hasActionBar")) {
			root.findViewById(R.id.r1).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.r1).setVisibility(View.VISIBLE);
		}

		headline = root.findViewById(R.id.headline);
		headline.setOnClickListener(ocl);

		news = root.findViewById(R.id.news);
		news.setOnClickListener(ocl);

		exam = root.findViewById(R.id.exam);
		exam.setOnClickListener(ocl);

		all = root.findViewById(R.id.all);
		all.setOnClickListener(ocl);

		searchWord = root.findViewById(R.id.search_word);
		searchWord.setOnClickListener(ocl);

		saying = root.findViewById(R.id.saying);
		saying.setOnClickListener(ocl);

		collectWord = root.findViewById(R.id.collect_word);
		collectWord.setOnClickListener(ocl);

		// The entry is hidden when no word activity name was passed, so its click path has no
		// target to load.
		if (Account.wordActivityClassName == null) {
			collectWord.setVisibility(View.GONE);
		}

		findFriend = root.findViewById(R.id.discover_search_friend);
		// Without a find-friend class, both this entry and the discover_friend view are hidden.
		// The listener is still attached, but a view that is gone cannot be clicked.
		if (Account.findFriendActivityClassName == null) {
			findFriend.setVisibility(View.GONE);
			root.findViewById(R.id.discover_friend).setVisibility(View.GONE);
		}
		findFriend.setOnClickListener(ocl);

		choujiang = root.findViewById(R.id.choujiang);
		choujiang.setOnClickListener(ocl);

		credit2gift = root.findViewById(R.id.credit2gift);
		credit2gift.setOnClickListener(ocl);

		mIntelligentPlatform = root.findViewById(R.id.intelligent_platform);
		mIntelligentPlatform.setOnClickListener(ocl);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 设置是否是夜间模式
	 * 
	 * @param isNight
	 */
	public void setNightMode(boolean isNight) {
		// The flag is passed straight through to the static BasicActivity.setNight.
		if (isNight) {
			BasicActivity.setNight(true);
		} else {
			BasicActivity.setNight(false);
		}
	}

	/**
	 * 打开头条新闻app，未安装时打开HeadlineActivity
	 */
	private void openAppOrShowContent() {
		try {
			PackageManager pm = mContext.getPackageManager();
			pm.getPackageInfo(HEADLINE_PACKAGE, 0);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(HEADLINE_PACKAGE);
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				ComponentName cn = new ComponentName(HEADLINE_PACKAGE, ri.activityInfo.name);
				intent.setComponent(cn);
				mContext.startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			showContent();
		}
	}

	/**
	 * Opens the in-library headline screen; the headline entry calls this directly.
	 */
	private void showContent() {
		startActivity(new Intent(mContext, HeadlineActivity.class));
	}

	/**
	 * Uses an if/else chain on the view id because, in an Android library module, R ids are not
	 * final and cannot be switch cases.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.headline) {
				showContent();

			} else if (id == R.id.news) {

				Intent intent = new Intent(mContext, AppGround.class);
				// The extra holds the string resource id as an int, not the text, for AppGround to
				// read.
				intent.putExtra("title", R.string.discover_news);
				startActivity(intent);

			} else if (id == R.id.exam) {

				Intent intent = new Intent(mContext, AppGround.class);
				intent.putExtra("title", R.string.discover_exam);
				startActivity(intent);

			} else if (id == R.id.all) {// "官网"

				Intent intent = new Intent();
				intent.setClass(mContext, Web.class);
				intent.putExtra("url", "http://app.langstudy.example/android");
				// Here the title is the resolved string, unlike the int ids passed to AppGround.
				intent.putExtra("title", getString(R.string.discover_about_offical));
				startActivity(intent);

			} else if (id == R.id.collect_word) {
				// 收藏的单词
				Intent intent = new Intent();
				try {
					// Loads the host's word activity by name. If the class is not found, the stack
					// trace is printed and nothing opens.
					intent.setClass(mContext, Class.forName(Account.wordActivityClassName));
					intent.putExtra("fragmentname", "word");
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			} else if (id == R.id.saying) {
				// 双语美文
				Intent intent = new Intent();
				intent.setClass(mContext, Saying.class);
				startActivity(intent);

			} else if (id == R.id.discover_search_friend) {
				// A uid of 0 means no user is signed in, so the login activity opens instead of
				// the friend search.
				if (Account.uid != 0) {
					startActivityIfClassFind(Account.findFriendActivityClassName);
				} else
					startActivityIfClassFind(Account.loginActivityClassName);
			} else if (id == R.id.choujiang) {// 抽奖
				if (Account.uid != 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, Web.class);
					// The token is the MD5 of the uid followed by the literal TOKEN_SALT; for uid
					// 42 that hashes "42TOKEN_SALT".
					intent.putExtra("url", "http://m.langstudy.example/m_login/present.jsp?uid=" + Account.uid + "&token="
							+ MD5.getMD5ofStr(Account.uid + "TOKEN_SALT"));
					intent.putExtra("title", "乐学活动");
					startActivity(intent);
				} else {
					startActivityIfClassFind(Account.loginActivityClassName);
				}
			} else if (id == R.id.credit2gift) {// 积分兑换
				// Requires both a nonzero uid and a non-empty username; otherwise the login
				// activity opens.
				if (Account.uid != 0 && !Account.username.equals("")) {
					// The sign hashes the uid wrapped between two fixed strings. The mall URL then
					// appends uid, sign, username and appid as query parameters.
					String signSource = "SIGN_SALT_PREFIX" + Account.uid + "SIGN_SALT_SUFFIX";
					String sign = MD5.getMD5ofStr(signSource);
					StringBuilder sb = new StringBuilder();
					sb.append("http://m.langstudy.example/mall/index.jsp?uid=").append(Account.uid).append("&sign=").append(sign)
							.append("&username=").append(Account.username).append("&appid=").append(Account.appid);
					Intent intent = new Intent(mContext, Web.class);
					intent.putExtra("url", sb.toString());
					intent.putExtra("title", "积分商城");
					startActivity(intent);
				} else {
					startActivityIfClassFind(Account.loginActivityClassName);
				}
			} else if (id == R.id.intelligent_platform) {
				if (Account.uid != 0 && !Account.username.equals("")) {
					// Same signing as the mall entry, but this URL carries no appid.
					String signSource = "SIGN_SALT_PREFIX" + Account.uid + "SIGN_SALT_SUFFIX";
					String sign = MD5.getMD5ofStr(signSource);
					StringBuilder sb = new StringBuilder();
					sb.append("http://m.langstudy.example/i/index.jsp?uid=").append(Account.uid).append("&sign=").append(sign)
							.append("&username=").append(Account.username);
					Intent intent = new Intent(mContext, Web.class);
					intent.putExtra("url", sb.toString());
					intent.putExtra("title", "智能化学习");
					startActivity(intent);
				} else {
					startActivityIfClassFind(Account.loginActivityClassName);
				}
			}
		}
	};

	/**
	 * className must be a fully qualified name. If the class is not found, it is only logged and
	 * the user stays on this screen.
	 */
	private void startActivityIfClassFind(String className) {
		Intent intent = new Intent();
		try {
			intent.setClass(mContext, Class.forName(className));
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
