/*
 * Hosts a bind-card recharge screen whose UI the payment plugin builds inside this activity's
 * content container. open passes a product id and an amount as extras. onCreate reads them, starts
 * the plugin with the logged-in user's name and id, and keeps the returned BindCardRecharge
 * handle, which both the back action and onDestroy use. The plugin reports the end of its flow
 * through doFinish, which closes the activity.
 */
package com.teltalio.customer.bindcardrecharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.bindcardrecharge.BindCardRecharge;

public class BindCardRechargeActivity extends WeijinBaseActivity implements
		BaseUiListener {
	private String pid;
	private String amount;
	private ViewGroup contentView;

	private BindCardRecharge mBindCardRecharge;

	public static void open(Context context, String pid, String amount) {
		Intent intent = new Intent(context, BindCardRechargeActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("amount", amount);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querycardbalance);
		init();
	}

	private void init() {
		// The plugin draws into this container, so it has to be found before startBindCardRecharge
		// is called.
		this.contentView = (ViewGroup) findViewById(com.teltalio.p2p.R.id.content);

		pid = getIntent().getStringExtra("pid");
		amount = getIntent().getStringExtra("amount");

		// Passing this activity as the listener is what lets the plugin call doFinish and
		// setupCompelete.
		mBindCardRecharge = getApi().startBindCardRecharge(this, contentView,
				BaseApplication.getLoginUser().getCustomerName(),
				BaseApplication.getLoginUser().getCustomerID(), pid, amount,
				this);

		this.setLeft(R.drawable.icon_arrow_left);
		this.setCenter("绑定卡充值");

	}

	@Override
	protected void doLeft() {
		super.doLeft();
		// Back is forwarded to the plugin after the base handling, so the plugin can step back
		// through its own pages.
		mBindCardRecharge.doBack();
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy. mBindCardRecharge is assigned only in init, so this
		// depends on onCreate having run to the end.
		mBindCardRecharge.finish();
		super.onDestroy();
	}

	@Override
	public void doFinish(Object obj) {
		finish();
	}

	@Override
	public void setupCompelete(Object obj) {

	}

}
