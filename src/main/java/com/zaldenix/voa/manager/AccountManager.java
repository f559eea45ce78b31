/*
 * Holds one process-wide record of the signed-in user and its VIP state, and runs login, logout
 * and VIP refresh against the server. login queues a LoginRequest on the application's Volley
 * queue. Its callback fills the fields, copies uid and name into Account, saves VIP data and the
 * amount through ConfigManager, broadcasts ACTION_LOGIN and sends toast messages to handler. Being
 * logged in means the in-memory status when online, and saved credentials when offline. The first
 * getInstance call must come from a thread that has a Looper, because handler is built at that
 * point.
 */
package com.zaldenix.voa.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zaldenix.discoverlib.manager.Account;
import com.zaldenix.discoverlib.util.GetLocation;
import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.RequestCallBack;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.protocol.LoginRequest;
import com.zaldenix.voa.protocol.UserInfoRefreshRequest;
import com.zaldenix.voa.util.NetStatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用户账户相关信息管理类用于保证应用程序内部只有存在一个用户实例保证账户信息的一致性
 */
public class AccountManager {
	private final static String TAG = AccountManager.class.getSimpleName();
	public final static String ACTION_LOGIN = "user_login";
	public final static String EXTRAS_UNAME = "username";
	public final static String EXTRAS_UID = "uid";
	private static final int LOGIN_STATUS_UNLOGIN = 0;
	private static final int LOGIN_STATUS_LOGIN = 1;

	private static AccountManager instance;

	/**
	 * This status lives only in memory and is set only by login's success path and by loginOut.
	 * After a process restart, checkUserLogin therefore reports false while online until a login
	 * succeeds again.
	 */
	private int loginStatus = LOGIN_STATUS_UNLOGIN;

	public int userId;
	public String userName;
	private String userImg;
	public String userPwd;
	public String latitude, longitude;
	public String amount;

	private static boolean isvip = false;

	private String validity;

	/**
	 * The asynchronous callbacks write this flag; login returns it before its own request has been
	 * answered.
	 */
	private boolean loginSuccess = false;

	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	private AccountManager() {

	}

	private LoginRequest loginRequest;

	/**
	 * 判断用户是否登陆接口
	 */
	public boolean checkUserLogin() {
		Context context = CrashApplication.getInstance();
		if (NetStatusUtil.isConnected(context)) {
			// 联网，在线登录
			return loginStatus == LOGIN_STATUS_LOGIN;
		} else {
			return checkOffLineLogin(context);
		}
	}

	/**
	 * 判断用户离线是否登录过
	 */
	public boolean checkOffLineLogin(Context context) {
		// Both saved values must be non-empty. On success the saved name is copied into userName,
		// but the password is not loaded.
		if (!"".equals(ConfigManager.getInstance(context).loadString("userName"))
				&& !"".equals(ConfigManager.getInstance(context).loadString("userPwd"))) {
			userName = ConfigManager.getInstance(context).loadString("userName");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 用户登陆使用接口
	 */
	public boolean login(Context context, String username, String pwd, RequestCallBack rc) {
		return login(context, username, pwd, rc, true);
	}

	/**
	 * 用户登录使用接口，请求为异步执行，结果通过回调返回
	 * 
	 * @param username
	 *            用户名（邮箱/手机号）
	 * @param pwd
	 *            用户明文密码
	 */
	public boolean login(final Context context, String username, String pwd, final RequestCallBack rc,
			final boolean hastoast) {
		// These fields are overwritten before the request runs, so they hold the attempted
		// credentials even if the login fails.
		this.userName = username;
		this.userPwd = pwd;
		String[] strings = GetLocation.getInstance(context).getLocation();
		loginRequest = new LoginRequest(userName, userPwd, strings[0], strings[1], new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NoConnectionError) {
				}
				// A request that got no answer is reported as a failed login (result stays "0").
				loginSuccess = false;
				// Every outcome passes rc the request object itself, so callers must call
				// isLoginSuccess on it to tell success from failure.
				if (rc != null) {
					rc.requestResult(loginRequest);
				}
			}
		}, new RequestCallBack() {

			@Override
			public void requestResult(Request result) {
				LoginRequest rr = (LoginRequest) result;
				if (rr.isLoginSuccess()) {
					userId = rr.uid;
					loginSuccess = true;
					loginStatus = LOGIN_STATUS_LOGIN;

					userImg = rr.imgsrc;
					userName = rr.username;
					Account.uid = userId;
					Account.username = userName;
					if ("1".equals(rr.vip)) {
						isvip = true;
						Log.e(TAG, "Login success and set vip");
						// validity is read as seconds and multiplied by 1000 for Date, so 86400
						// becomes 86,400,000 ms. A non-numeric value throws here, before the
						// broadcast and the callback below run.
						Date date = new Date(Long.parseLong(rr.validity) * 1000);
						SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						ConfigManager.getInstance(context).putInt("isvip", isvip ? 1 : 0);
						validity = sdfDateFormat.format(date);
						ConfigManager.getInstance(context).putBoolean("highspeed_download", true);
						ConfigManager.getInstance(context).putString("validity", validity);

					} else {
						ConfigManager.getInstance(context).putInt("isvip", 0);
						ConfigManager.getInstance(context).putString("validity", "");
						ConfigManager.getInstance(context).putBoolean("highspeed_download", false);
					}
					Intent intent = new Intent(ACTION_LOGIN);
					intent.putExtra(EXTRAS_UNAME, userName);
					intent.putExtra(EXTRAS_UID, userId);
					context.sendBroadcast(intent);
					ConfigManager.getInstance(context).putString("currUserAmount", rr.amount);
					ConfigManager.getInstance(context).putString("lastLogin", System.currentTimeMillis() + "");
					if (hastoast) {
						// Message 4 shows the welcome toast, using the user name just taken from
						// the response.
						handler.sendEmptyMessage(4);
					}
					if (rc != null) {
						rc.requestResult(loginRequest);
					}
				} else {
					// The server result must be numeric; parseInt throws on anything else, and
					// then neither the toast nor rc is reached.
					int errNum = Integer.parseInt(rr.result);
					Log.i(TAG, "error result : " + errNum);

					Message msg = handler.obtainMessage(1);
					// The code is boxed into an Integer so that handleMessage can map 102 and 103
					// to their own messages.
					msg.obj = errNum;
					handler.sendMessage(msg);
					loginSuccess = false;
					if (rc != null) {
						rc.requestResult(loginRequest);
					}
				}
			}

		});
		CrashApplication.getInstance().getQueue().add(loginRequest);
		// Volley answers later, so this is the value left by an earlier attempt, not this one. Use
		// rc to get the real result.
		return loginSuccess;
	}

	/*
	 * 用于处理开启线程后弹出的toast提示内容
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the Looper of the thread that first called getInstance. Message 1 needs an
			// Integer error code in obj, and message 4 needs userName already set.
			switch (msg.what) {
			case 1:
				int errNum = (Integer) msg.obj;
				if (errNum == 102) {
					CustomToast.showToast(CrashApplication.getInstance(), R.string.acc_mana_info102, 1000);
				} else if (errNum == 103) {
					CustomToast.showToast(CrashApplication.getInstance(), R.string.acc_mana_info103, 1000);
				} else {
					CustomToast.showToast(CrashApplication.getInstance(), R.string.acc_mana_info1, 1000);
				}
				break;
			case 2:
				CustomToast.showToast(CrashApplication.getInstance(), R.string.login_faild, 1000);
				break;
			case 3:
				CustomToast.showToast(CrashApplication.getInstance(), R.string.person_vip_limit, 1000);
				break;
			case 4:
				CustomToast.showToast(CrashApplication.getInstance(),
						CrashApplication.getInstance().getResources().getString(R.string.welcome)
								+ AccountManager.this.userName, 1000);
				break;

			}
		}

	};

	/**
	 * 用户退出使用接口
	 */
	public boolean loginOut() {
		// Only memory, Account and the two VIP keys are cleared. The saved userName and userPwd
		// stay, so checkOffLineLogin still succeeds while offline.
		loginStatus = LOGIN_STATUS_UNLOGIN;
		userId = 0;
		userName = null;
		userImg = null;
		userPwd = null;
		isvip = false;
		validity = "";
		Account.uid = 0;
		Account.username = "";
		ConfigManager.getInstance(CrashApplication.getInstance()).putInt("isvip", isvip ? 1 : 0);
		ConfigManager.getInstance(CrashApplication.getInstance()).putString("validity", validity);
		return true;
	}

	/**
	 * 直接更换用户登陆接口
	 */
	public boolean replaceUserLogin(Context context, String username, String pwd) {
		// loginOut always returns true, so this always goes on to log in, with no callback and
		// with the welcome toast.
		if (this.loginOut()) {
			return login(context, username, pwd, null);
		}
		return false;
	}

	public void saveUserNameAndPwd(String username, String pwd) {
		// checkOffLineLogin and getUserNameAndPwd read these same keys back.
		ConfigManager.getInstance(CrashApplication.getInstance()).putString("userName", username);
		ConfigManager.getInstance(CrashApplication.getInstance()).putString("userPwd", pwd);
	}

	public String[] getUserNameAndPwd(Context mContext) {
		String[] nameAndPwd = new String[2];
		nameAndPwd[0] = ConfigManager.getInstance(mContext).loadString("userName");
		nameAndPwd[1] = ConfigManager.getInstance(mContext).loadString("userPwd");

		return nameAndPwd;
	}

	public void VipRefresh(final Context context, final VipRefreshListener listener) {
		// The query uses the current userName field, which login or checkOffLineLogin sets
		// beforehand; after loginOut it is null.
		UserInfoRefreshRequest urq = new UserInfoRefreshRequest(userName, Constant.getAppid(),
				new RequestCallBack() {

					@Override
					public void requestResult(Request result) {
						UserInfoRefreshRequest res = (UserInfoRefreshRequest) result;
						// When the request is not successful, nothing is stored and the listener
						// is not called.
						if (res.isRequestSuccessful()) {
							if (res.vipStatus) {
								isvip = true;
								// The L suffix keeps the product in long arithmetic, so 3,000,000
								// seconds gives 3,000,000,000 ms instead of overflowing past
								// Integer.MAX_VALUE.
								Date date = new Date(res.expireTime * 1000L);
								SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								ConfigManager.getInstance(context).putInt("isvip", isvip ? 1 : 0);
								validity = sdfDateFormat.format(date);
								Log.e("vip time", validity);
								ConfigManager.getInstance(context).putString("validity", validity);
								if (listener != null) {
									listener.onVipRefresh(true);
								}
							} else {
								ConfigManager.getInstance(context).putInt("isvip", 0);
								ConfigManager.getInstance(context).putString("validity", "");
								if (listener != null) {
									listener.onVipRefresh(false);
								}
							}
							Log.e(TAG, "" + res.amount);
							ConfigManager.getInstance(context).putString("currUserAmount", res.amount + "");
						}
					}
				});
		CrashApplication.getInstance().getQueue().add(urq);
	}

	/**
	 * 标记用户是否为vip的回调监听
	 */
	public static interface VipRefreshListener {
		public void onVipRefresh(boolean isVip);
	}

	/**
	 * 判断是否是vip用户
	 */
	public boolean isVip(final Context context) {
		// Offline with saved credentials, the stored isvip flag decides. Online, the in-memory
		// flag decides. Offline with no saved credentials, the result is false.
		if (!NetStatusUtil.isConnected(context) && checkOffLineLogin(context)) {
			return ConfigManager.getInstance(context).loadInt("isvip") == 1;
		} else if (NetStatusUtil.isConnected(context)) {
			return isvip;
		}

		return false;
	}

}
