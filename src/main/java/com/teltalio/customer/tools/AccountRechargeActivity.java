/*
 * Hosts a payment flow from the pay plugin inside this screen. open packs a Product and a
 * parameter list into the Intent. init reads them back, takes the product id and the first
 * parameter as the amount, and starts the plugin's AccountRecharge with the logged-in user's
 * details, passing this activity as its listener. The left button and onDestroy both forward to
 * that AccountRecharge, and the plugin closes the screen through the doFinish callback.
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
import com.teltalio.payplugin.ui.pay.AccountRecharge;

import java.io.Serializable;
import java.util.List;

public class AccountRechargeActivity extends WeijinBaseActivity implements BaseUiListener{
	
	private ViewGroup contentView;

	private AccountRecharge mAccountRecharge;

	private String pid;
	private String amount;


	public static void open(Context context,Product p,List<Object> params) {
		
		Intent intent = new Intent(context, AccountRechargeActivity.class);
		intent.putExtra("product", p);
		// The cast throws if the list's runtime class is not Serializable; init reads the list
		// back under the same key.
		intent.putExtra("params",(Serializable) params);
		context.startActivity(intent);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querycardbalance);
		init();
	}

	private void init() {

		// This id comes from com.teltalio.p2p.R, not this app's R. findViewById returns null if the
		// layout lacks it.
		contentView = (ViewGroup) findViewById(com.teltalio.p2p.R.id.content);

		Product p = (Product) getIntent().getSerializableExtra("product");
		List<Object> params = (List<Object>) getIntent().getSerializableExtra("params");

		pid = p.getPID();

		// The first element must be a String amount; an empty list throws at this point.
		amount = (String) params.get(0);
		
		mAccountRecharge = getApi().startAccountRecharge(
				this, contentView, BaseApplication.getLoginUser()
						.getCustomerName(), 
				BaseApplication.getLoginUser()
						.getCustomerID(), 
				pid, amount, BaseApplication.getLoginUser()
						.getSNID(), BaseApplication.getLoginUser()
						.getDeviceModel(), this);
		
		setLeft(R.drawable.icon_arrow_left);
		setCenter("付款");
	}
	
	@Override
	protected void doLeft() {
		super.doLeft();
		
		// The plugin is told of the back press after the base class has handled it.
		mAccountRecharge.doBack();
	}

	@Override
	protected void onDestroy() {

		// The plugin flow is finished before the activity's own teardown.
		mAccountRecharge.finish();
		
		super.onDestroy();
	}

	@Override
	public void doFinish(Object obj) {
		finish();
	}

	@Override
	public void setupCompelete(Object obj) {
		
		if(obj.equals("Swipe")){
			
		}else if(obj.equals("Pay")){
			
		}
	}

}
