/*
 * Amount-entry screen for a Product passed as a serializable extra by open. KeyBoard presses
 * update the displayed amount, and the delete button and each resume clear it. ok validates the
 * amount, wraps it in a list and hands the product and list to AccountRechargeActivity.open,
 * finishing this screen first.
 */
package com.teltalio.customer.customer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.tools.AccountRechargeActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends WeijinBaseActivity implements View.OnClickListener, KeyBoard.KeyBoradListener {

	private Product product;
	private KeyBoard mKeyBoradView = null;
	private TextView tvPayMoney;
	private String amountStr;

	public static void open(Context context, Product product) {
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		initView();
	}

	private void initView() {
		// The product is null if the activity was started without open().
		product = (Product) getIntent().getSerializableExtra("product");
		mKeyBoradView = (KeyBoard) findViewById(com.teltalio.fastpayment.R.id.keyboard);
		tvPayMoney = (TextView) findViewById(com.teltalio.p2p.R.id.pay_money);
		findViewById(com.teltalio.p2p.R.id.pay_del).setOnClickListener(this);
		mKeyBoradView.setListener(this);
		setLeft(R.drawable.icon_arrow_left, "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teltalio.p2p.R.id.pay_del) {
			reset();
		}
	}

	private void reset() {
		mKeyBoradView.reset();
		tvPayMoney.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming clears any amount left from an earlier visit.
		reset();
	}

	@Override
	public void onKeyBoardClick(String inputStr, String resultString) {
		if (StringUtil.isEmpty(inputStr)) {
			tvPayMoney.setText("");
		} else {
			amountStr = resultString;
			tvPayMoney.setText(amountStr);
		}
	}

	@Override
	public void ok(Object data) {
		double amount = 0;
		try {
			amount = Double.parseDouble(amountStr);
		} catch (Exception e) {

		}
		// Example: "abc" fails to parse and stays 0, and so does an empty display, so both show
		// the message and stop here.
		if (amount <= 0 || StringUtil.isEmpty(tvPayMoney.getText().toString().trim())) {
			showMsg("付款金额必须大于0!");
			return;
		}
		List<Object> params = new ArrayList<Object>();
		// The value is the double turned to a string, so input "10" is sent as "10.0" and "12.5"
		// as "12.5".
		params.add(amount + "");
		// finish only schedules the close, so this activity can still serve as the context for
		// starting the recharge screen.
		finish();
		AccountRechargeActivity.open(this, product, params);
	}

	@Override
	public void cancel() {

	}
}
