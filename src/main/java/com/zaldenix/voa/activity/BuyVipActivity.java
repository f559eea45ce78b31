/*
 * Lets a user pick a charge offer from a list and pay for it, and shows VIP state and balance read
 * from stored configuration. The adapter's callback hands the offer to buy, which requires login,
 * shows a waiting dialog and calls PayManager. Success refreshes VIP status from the server before
 * redrawing; failure redraws at once. onResume also redraws, so the state is current after
 * returning from the login screen.
 */
package com.zaldenix.voa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenix.voa.R;
import com.zaldenix.voa.activity.listener.OnResultListener;
import com.zaldenix.voa.activity.widget.cdialog.CustomDialog;
import com.zaldenix.voa.activity.widget.cdialog.CustomToast;
import com.zaldenix.voa.activity.widget.cdialog.WaittingDialog;
import com.zaldenix.voa.adapter.ChargeContentAdapter;
import com.zaldenix.voa.frame.components.ConfigManager;
import com.zaldenix.voa.manager.AccountManager;
import com.zaldenix.voa.manager.PayManager;

/**
 * 购买 VIP：列出充值档位（ChargeContentAdapter），选中后交给 PayManager 支付；
 * 支付结果为未支付时提示，用户保持原来的状态
 */
public class BuyVipActivity extends BasicActivity {

	private TextView stateText;
	private TextView balanceText;
	private CustomDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyvip);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.buyvip_title);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		stateText = (TextView) findViewById(R.id.buyvip_state_tv);
		balanceText = (TextView) findViewById(R.id.buyvip_balance_tv);
		// One dialog for the activity, shown for each payment and dismissed in both result
		// callbacks.
		waitingDialog = new WaittingDialog().wettingDialog(this);

		ChargeContentAdapter adapter = new ChargeContentAdapter(this);
		adapter.setBuyIyubiCallback(new ChargeContentAdapter.BuyIyubiCallback() {
			@Override
			public void call(String otn, String subject, String body, String amount, String price) {
				buy(otn, subject, amount, price);
			}
		});
		((ListView) findViewById(R.id.buyvip_offers_lv)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawn on every resume, so changes made elsewhere, such as logging in, show up.
		showState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showState() {
		if (AccountManager.getInstance().isVip(this)) {
			// VIP users see their stored validity text after the label.
			stateText.setText("VIP " + ConfigManager.getInstance(this).loadString("validity"));
		} else {
			stateText.setText(R.string.person_not_vip);
		}
		String amount = ConfigManager.getInstance(this).loadString("currUserAmount");
		// An empty stored amount is shown as 0.
		balanceText.setText(getString(R.string.buyvip_balance, "".equals(amount) ? "0" : amount));
	}

	private void buy(String otn, String subject, String amount, String price) {
		// Without login a one-second hint shows and the login screen opens; the chosen offer is
		// not kept, so the user picks again after returning.
		if (!AccountManager.getInstance().checkUserLogin()) {
			CustomToast.showToast(this, R.string.person_login, 1000);
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		waitingDialog.show();
		PayManager.getInstance(this).pay(AccountManager.getInstance().userId, otn, subject, amount, price,
				new OnResultListener() {
			@Override
			public void OnSuccessListener(String msg) {
				waitingDialog.dismiss();
				CustomToast.showToast(BuyVipActivity.this, R.string.buyvip_paid, 1500);
				// 支付成功后向服务器刷新 VIP 状态
				AccountManager.getInstance().VipRefresh(BuyVipActivity.this, new AccountManager.VipRefreshListener() {
					@Override
					public void onVipRefresh(boolean isVip) {
						// Redraws once the refresh answers, whatever isVip says, because showState
						// reads the stored state again.
						showState();
					}
				});
			}

			@Override
			public void OnFailureListener(String msg) {
				waitingDialog.dismiss();
				// The message from PayManager is shown inside the formatted text for two seconds.
				CustomToast.showToast(BuyVipActivity.this, getString(R.string.buyvip_unpaid, msg), 2000);
				showState();
			}
		});
	}
}
