/*
 * Builds the side menu: it inflates the menu layout and wires the avatar, the user-home button and
 * seven rows to one click handler, which opens a screen or a share message. The header shows
 * whether a user is logged in. It is refreshed on every resume and whenever a "user_login"
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy through
 * the context captured in onAttach, so onAttach must run before both. Analytics page timing starts
 * in onResume and ends in onPause.
 */
package com.zaldenix.voa.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.AboutActivity;
import com.zaldenix.voa.activity.FeedbackActivity;
import com.zaldenix.voa.activity.FragmentHolderActivity;
import com.zaldenix.voa.activity.HelpUseActivity;
import com.zaldenix.voa.activity.MeActivity;
import com.zaldenix.voa.activity.SoftwareSettingActivity;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.share.Share;
import com.zaldenix.voa.activity.widget.CircularImageView;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.util.NetStatusUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

/**
 * 侧滑菜单fragment
 * 
 */
public class MainSlidingMenuFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = MainSlidingMenuFragment.class
			.getSimpleName();
	/**
	 * Host activity, set in onAttach and never cleared. It is used for the receiver, the intents
	 * and the network check, which is why onDestroy can still unregister with it.
	 */
	private Context mContext;

	private TextView usernameTextView;
	private Button userhomeButton;
	private CircularImageView userImageView;
	private View aboutUsView;
	private View feedbackView;
	private View setView;
	private View recommandView;
	private View helpuseView;
	private View wordView;
	private View localView;
	/**
	 * Both caches are off, so each setUserUI call while online fetches the avatar again. It waits
	 * 400 ms before loading, fades in over 800 ms, and shows the default avatar if the load fails.
	 */
	private DisplayImageOptions optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(false) // 不缓存图片到内存
			.cacheOnDisk(false) // 不把图片缓存到文件系统
			.displayer(new FadeInBitmapDisplayer(800)) // 数据加载完毕后设置淡入动画
			.delayBeforeLoading(400) // 延迟加载
			.showImageOnFail(R.drawable.defaultavatar)
			.build();

	public MainSlidingMenuFragment() {
		super();
	}
	public static MainSlidingMenuFragment newInstance() {
		MainSlidingMenuFragment f = new MainSlidingMenuFragment();
		return f;
	}
	@Override
	public void onAttach(Activity activity) {
		// Stored before super so that onCreate, which runs after attach, has a context to register
		// the receiver on.
		mContext = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each registration here is paired with the unregister in onDestroy. Removing either side
		// breaks that pairing, and the receiver stays tied to the activity.
		mContext.registerReceiver(loginReceiver, new IntentFilter(
				"user_login")); // 登录成功广播
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View settingView = inflater.inflate(R.layout.fragment_slidingmenu,
				container, false);
		// Views are looked up and listeners are set before the view is returned, so setUserUI in
		// the following onResume finds its fields filled.
		initView(settingView);

		return settingView;
	}

	private void initView(View settingView) {

		userImageView = (CircularImageView) settingView
				.findViewById(R.id.user_image);

		usernameTextView = (TextView) settingView
				.findViewById(R.id.username_textview);
		userhomeButton = (Button) settingView.findViewById(R.id.userhome_button);
		aboutUsView = settingView.findViewById(R.id.aboutbook_relativelayout);
		feedbackView = settingView.findViewById(R.id.feedback_relativelayout);
		setView = settingView.findViewById(R.id.setting_relativelayout);
		recommandView = settingView.findViewById(R.id.recommend_relativelayout);
		helpuseView = settingView.findViewById(R.id.help_relativelayout);
		wordView = settingView.findViewById(R.id.word_relativelayout);
		localView = settingView.findViewById(R.id.local_relativelayout);
		// All nine clickable views share this fragment as their listener, and onClick routes on
		// the view id.
		userImageView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		userhomeButton.setOnClickListener(this);
		setView.setOnClickListener(this);
		recommandView.setOnClickListener(this);
		helpuseView.setOnClickListener(this);
		wordView.setOnClickListener(this);
		localView.setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		// Refreshing on every resume keeps the header current after the user returns from the
		// screens opened below, without depending on the broadcast.
		setUserUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(loginReceiver);
	}

	@Override
	public void onClick(View v) {
		// The avatar and the user-home button both open MeActivity. Ids not listed match no case
		// and do nothing.
		switch (v.getId()){
			case R.id.user_image: //用户头像
				startActivity(new Intent(mContext, MeActivity.class));
				break;
			case R.id.aboutbook_relativelayout: //关于我们
				startActivity(new Intent(mContext, AboutActivity.class));
				break;

			case R.id.userhome_button://登录注册和用户信息显示
				startActivity(new Intent(mContext, MeActivity.class));
				break;

			case R.id.feedback_relativelayout: //反馈
				startActivity(new Intent(mContext, FeedbackActivity.class));
				break;
			case R.id.setting_relativelayout: //设置
				startActivity(new Intent(mContext, SoftwareSettingActivity.class));
				break;

			case R.id.recommend_relativelayout: //推荐给好友
				// The share text is the app name between two string resources, then a link ending
				// in the app id. It is handed to Share with the host activity instead of starting
				// an activity here.
				String content = getString(R.string.setting_share1)
						+ Constant.getAppname()
						+ getString(R.string.setting_share2)
						+ "：http://app.example/android/androidDetail.jsp?id="
						+ Constant.getAppid();
				Share.prepareMessage(getActivity(),content);
				break;

			case R.id.help_relativelayout: //帮助
				// The help screen gets an int extra isFirstInfo of 1. Word lookup and downloads
				// reuse one holder activity, which picks its fragment from the "fragmentname"
				// extra, "word" or "localdownload".
				startActivity(new Intent(mContext, HelpUseActivity.class).putExtra("isFirstInfo",1));
				break;
			case R.id.word_relativelayout: //查词
				startActivity(new Intent(mContext, FragmentHolderActivity.class).putExtra("fragmentname", "word"));
				break;
			case R.id.local_relativelayout: //已下载
				startActivity(new Intent(mContext, FragmentHolderActivity.class).putExtra("fragmentname", "localdownload"));
				break;
		}
	}
	// 广播接收者，接收登录成功广播
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Calling equals on the constant avoids a NullPointerException when the intent carries
			// no action.
			if ("user_login".equals(action)) { // 登录成功
				setUserUI();
			}

		}
	};

	/**
	 * 设置用户登录和未登录时信息及界面显示
	 */
	private void setUserUI() {
		// When logged in, the header shows a greeting with userName, and the avatar URL is
		// Constant.getUserimage() plus userId plus "&size=big", so userId 42 ends in
		// "42&size=big". While offline the default avatar is set and no load is attempted. When
		// logged out, it shows the default avatar and a prompt to log in.
		if (AccountManager.getInstance().checkUserLogin()) { // 用户已登陆
			usernameTextView.setText("欢迎回来" + "   " + AccountManager.getInstance().userName);
			if (NetStatusUtil.isConnected(mContext)) {  //网络可用
				ImageLoader.getInstance().displayImage(
						Constant.getUserimage() + AccountManager.getInstance().userId + "&size=big",
						userImageView, optionsBuilder);
			} else userImageView.setImageResource(R.drawable.defaultavatar);
		} else {  //未登录
			userImageView.setImageResource(R.drawable.defaultavatar);
			usernameTextView.setText("在个人中心登录后享受更多学习功能~");
		}
	}
}
