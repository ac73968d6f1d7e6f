/*
 * Shows the receipt of a completed withdrawal. open flattens a ResponseDeposit into seven extras,
 * and onCreate appends each one to the matching label in the layout. The confirm button and the
 * left action both end the flow through ProcessController.exitProcess.
 */
package com.teltalio.customer.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.zykj.R;

public class ExtractionSuccessActivity extends ProcessBaseActivity implements
		OnClickListener {

	/**
	 * These keys must match the getStringExtra keys in onCreate; a value stored under another type
	 * reads back as null there, and its label then stays unchanged.
	 */
	public static void open(Context context, ResponseDeposit response) {
		Intent intent = new Intent(context, ExtractionSuccessActivity.class);
		intent.putExtra("customerName", response.getCustomerName());
		intent.putExtra("customerID", response.getCustomerID());
		intent.putExtra("consumeType", response.getConsumeType());
		intent.putExtra("cardNumber", response.getCardNumber());
		intent.putExtra("date", response.getDate());
		intent.putExtra("orderNum", response.getOrderNum());
		intent.putExtra("realMoney", response.getRealMoney());

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);

		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixian_success);
		Intent intent = getIntent();
		setContent(R.id.tixian_customername,
				intent.getStringExtra("customerName"));
		setContent(R.id.tixian_customerid, intent.getStringExtra("customerID"));
		setContent(R.id.tixian_consumeType,
				intent.getStringExtra("consumeType"));
		setContent(R.id.tixian_num, intent.getStringExtra("cardNumber"));
		setContent(R.id.tixian_orderNum, intent.getStringExtra("orderNum"));
		setContent(R.id.tixian_money, intent.getStringExtra("realMoney"));
		setContent(R.id.tixian_date, intent.getStringExtra("date"));
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("提现成功");
	}


	/**
	 * Appends rather than replaces, so the layout text acts as a prefix: a view reading "Order: "
	 * given "8812" shows "Order: 8812". A null value leaves the view as laid out.
	 */
	private void setContent(int id, String text) {
		if (text != null) {
			TextView tv = (TextView) findViewById(id);
			tv.setText(tv.getText() + text);
		}
	}

	@Override
	protected void doLeft() {
		ProcessController.exitProcess();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm id comes from the com.teltalio.p2p R class, not this app's R; both it and
		// back fall through to doLeft.
		case com.teltalio.p2p.R.id.confirm:
		case R.id.back:
			doLeft();
			break;
		}
	}

}
