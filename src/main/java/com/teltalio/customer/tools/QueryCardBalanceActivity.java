/*
 * Hosts a card-balance query screen. open puts the chosen Product in the intent. init reads its
 * PID and hands it to the API together with the logged-in user's name, ID, SNID and device model,
 * and the API builds its UI inside the content view and returns the controller. The back arrow and
 * onDestroy forward to that controller, and its doFinish callback closes the activity.
 */
package com.teltalio.customer.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.zykj.R;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.querycardbalance.QueryCardBalance;

public class QueryCardBalanceActivity extends WeijinBaseActivity implements BaseUiListener{
	
	private ViewGroup contentView;
	private QueryCardBalance mQueryCardBalance;
	private String pid;
	
	public static void open(Context context, Product p) {
		Intent intent = new Intent(context, QueryCardBalanceActivity.class);
		// init reads this back with getSerializableExtra, so the activity must be opened through
		// this method.
		intent.putExtra("product", p);

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querycardbalance);
		init();
	}

	private void init(){
		contentView = (ViewGroup) findViewById(com.teltalio.p2p.R.id.content);
		Product p = (Product) getIntent().getSerializableExtra("product");
		pid = p.getPID();
		mQueryCardBalance = getApi().startQueryCardBanalce(this, contentView,
				BaseApplication.getLoginUser().getCustomerName(), BaseApplication
				.getLoginUser().getCustomerID(), pid, BaseApplication
				.getLoginUser().getSNID(), BaseApplication.getLoginUser()
				.getDeviceModel(), this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("查询卡余额");
	}
	@Override
	protected void doLeft() {
		super.doLeft();
		// Called after the base back handling so the controller can step back within its own flow.
		mQueryCardBalance.doBack();
	}
	@Override
	protected void onDestroy(){
		mQueryCardBalance.finish();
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
