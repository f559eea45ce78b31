/*
 * Shows the VIP center screen: a login prompt for signed-out users, or the user's avatar, name,
 * VIP state and deadline. onCreate binds the views and builds a waiting dialog, and onPostCreate
 * attaches the rights grid adapter. On each resume the login check picks a panel; when signed in,
 * the cached isvip flag is loaded and autoRefresh runs. Offline, autoRefresh shows the cached
 * values; online, it shows the dialog, starts a balance check and asks AccountManager for VIP
 * status, whose callback updates isvip, clears the refresh flag and fills the views.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.OnResultListener;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.activity.widget.NoScrollGridView;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.adapter.VipRightsAdapter;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.PayManager;
import com.zaldenix.voa.util.NetStatusUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class VipCenterActivity extends BasicActivity{

    private static final String TAG=VipCenterActivity.class.getSimpleName();
    /**
     * Appended to the chat URI opened from the options menu.
     */
    private static final String CONTACT_QQ="123456789";
    private VipRightsAdapter mAdapter;
    /**
     * True from the start of a VIP request until its callback; only clickRefresh checks it, so
     * onResume can start a request while one is running.
     */
    private boolean refresh=false;
    /**
     * Value 1 shows VIP texts in assignValueToViews and any other value shows common-user texts.
     * It is set from the cached "isvip" int or to 1/0 by the refresh callback.
     */
    private int isvip;

    @BindView(R.id.vipcenter_toolbar)
    Toolbar mToolbar;
    @BindView(R.id.vipcenter_nologin_rl)
    RelativeLayout relativeLayout_noLogin;
    @BindView(R.id.vipcenter_login_rl)
    RelativeLayout relativetLayout_login;
    @BindView(R.id.vipcenter_login_btn)
    Button loginBtn;
    @BindView(R.id.vipcenter_buy_btn)
    Button buy;
    @BindView(R.id.vipcenter_refresh_btn)
    Button buy_refresh;
    @BindView(R.id.vipcenter_userphoto_iv)
    ImageView photo;
    @BindView(R.id.vipcenter_username_tv)
    TextView username;
    @BindView(R.id.vipcenter_userstate_tv)
    TextView state;
    @BindView(R.id.vipcenter_deadline_tv)
    TextView deadline;
    @BindView(R.id.vipcenter_rights_gv)
    NoScrollGridView viprights;

    /**
     * Built once in onCreate, shown when a refresh starts and dismissed in the refresh callback.
     */
    CustomDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcenter);
        // Must run before setSupportActionBar, because mToolbar is null until the views are bound.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        waitingDialog=new WaittingDialog().wettingDialog(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so viprights is already bound when the adapter is attached.
        mAdapter=new VipRightsAdapter(this);
        viprights.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Rechecked on every resume, so returning from LoginActivity after signing in switches to
        // the logged-in panel.
        if(!AccountManager.getInstance().checkUserLogin()){//未登录，显示登录入口
            relativeLayout_noLogin.setVisibility(View.VISIBLE);
            relativetLayout_login.setVisibility(View.GONE);
        }else{
            relativeLayout_noLogin.setVisibility(View.GONE);
            relativetLayout_login.setVisibility(View.VISIBLE);

            // The cached value stays in place until the refresh callback replaces it.
            isvip=ConfigManager.getInstance(this).loadInt("isvip");
            Log.e(TAG,"onResume before refresh isvip : "+isvip);
            autoRefresh();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vipcenter_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.vipmenu_qq_service:
                //与vip用户保持联系
                String url="mqqwpa://im/chat?chat_type=wpa&uin="+CONTACT_QQ;
                // If no app handles the chat URI, startActivity throws and the catch shows an
                // alert instead of crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));

                }catch (Exception e){
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.alert)
                            .setMessage(R.string.vip_center_noqq_message)
                            .setNeutralButton(R.string.ok,null)
                            .show();
                }

                break;
            default:
                break;
        }
        // Returns true for every item, including ids that match no case.
        return true;
    }

    @OnClick(R.id.vipcenter_userphoto_iv)
    void clickPhoto(){
        //提交头像资料
        Intent intent=new Intent();
        intent.setClass(this, UpLoadImageActivity.class);
        // Passes the current user id under the "reguid" key for the upload screen.
        intent.putExtra("reguid", AccountManager.getInstance().userId);
        startActivity(intent);
        // Closes this screen once the upload screen is started.
        finish();
    }
    @OnClick(R.id.vipcenter_buy_btn)
    void clickBuy(){
        Intent intent=new Intent();
        intent.setClass(this,BuyVipActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.vipcenter_refresh_btn)
    void clickRefresh(){
        Log.e(TAG,""+AccountManager.getInstance().checkUserLogin());
        if(AccountManager.getInstance().checkUserLogin()){
            // Skips the tap while a request is in flight, so repeated taps do not stack VIP
            // requests.
            if(!refresh){
                //刷新用户VIP数据
                autoRefresh();
            }

        }else{
            // Signed-out users get a login hint instead of a request; 1000 is passed as the toast
            // duration.
            CustomToast.showToast(this,R.string.person_login,1000);
        }
    }
    @OnClick(R.id.vipcenter_login_btn)
    void clickLogin(){
        Intent intent=new Intent();
        intent.setClass(this,LoginActivity.class);
        startActivity(intent);
    }

    private void assignValueToViews(){
        username.setText(AccountManager.getInstance().userName);
        //设置默认头像
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(800))
                .delayBeforeLoading(400)
                .showImageOnFail(R.drawable.defaultavatar)
                .build();
        // Example: with user id 42 the URL is the image prefix followed by "42&size=big".
        String imgUrl=Constant.getUserimage()+AccountManager.getInstance().userId+"&size=big";
        // The options fade the image in over 800 ms after a 400 ms delay and show the default
        // avatar if loading fails.
        ImageLoader.getInstance().displayImage(imgUrl,photo,options);

        if(isvip==1){
            state.setText("VIP");
            // A stored validity containing "2099" shows a fixed label; any other value is shown as
            // stored.
            if(ConfigManager.getInstance(this).loadString("validity").contains("2099")){
                deadline.setText("终身VIP");
            }else {
                deadline.setText(ConfigManager.getInstance(this).loadString("validity"));
            }

        }else{
            state.setText(R.string.person_common_user);
            deadline.setText(R.string.person_not_vip);
        }

    }

    /**
     * 刷新用户数据
     */
    private void autoRefresh(){
        //开始更新
        Log.e(TAG,"start autoRefresh");
        // Offline: the cached flag is re-read and the views filled only when a user is signed in,
        // with no dialog or flag change.
        if(!NetStatusUtil.isConnected(this)){
            Log.e(TAG,"no net");
            CustomToast.showToast(this,R.string.play_check_network,1000);
            if(AccountManager.getInstance().checkUserLogin()){
                isvip=ConfigManager.getInstance(this).loadInt("isvip");
                //状态设置
                assignValueToViews();
            }
        }else{
            waitingDialog.show();
            //正在刷新
            refresh=true;
            //刷新本地的余额
            checkAmount();
            Log.e(TAG,"after checkAmount");
            // The balance check above is not awaited; its result is stored on its own while this
            // VIP request runs.
            AccountManager.getInstance().VipRefresh(this, new AccountManager.VipRefreshListener() {
                @Override
                public void onVipRefresh(boolean isVip) {
                    // Both branches clear refresh, so clickRefresh works again after any reply.
                    // The result is mapped to 1 or 0 but not written to ConfigManager here.
                    if(isVip){
                        refresh=false;
                        isvip=1;
                    }else{
                        isvip=0;
                        refresh=false;
                    }
                    waitingDialog.dismiss();
                    //状态设置
                    assignValueToViews();
                    }
            });

        }

    }
    /**
     * 在刷新VIP状态是更新账户余额，账户余额存于本地
     */
    private void checkAmount(){
        // Checks the network again; when offline, nothing is written and the stored balance keeps
        // its previous value.
        if(NetStatusUtil.isConnected(this)){
            PayManager.getInstance(this).checkAmount(AccountManager.getInstance().userId, new OnResultListener() {
                @Override
                public void OnSuccessListener(String msg) {
                    // Stores the reply text as the balance; on failure "0" is stored instead.
                    ConfigManager.getInstance(VipCenterActivity.this).putString("currUserAmount",msg);
                }

                @Override
                public void OnFailureListener(String msg) {
                    ConfigManager.getInstance(VipCenterActivity.this).putString("currUserAmount","0");
                }
            });
        }
    }

}
