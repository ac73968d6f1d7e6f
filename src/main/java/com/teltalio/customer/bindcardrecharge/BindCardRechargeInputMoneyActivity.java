/*
 * Collects a recharge amount from a custom keypad and then fetches the bind-card recharge products
 * available to the logged-in customer. Keypad input updates amountStr and the displayed money, and
 * ok checks that amount before starting a background request. The request's Response comes back
 * through mHandler as a message whose what is the response flag. With exactly one product the flow
 * goes straight to BindCardRechargeActivity, with several it goes to
 * ChoiceBindCardRechargeActivity, and with none a message is shown.
 */
package com.teltalio.customer.bindcardrecharge;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.fastpayment.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class BindCardRechargeInputMoneyActivity extends WeijinBaseActivity
		implements View.OnClickListener, BaseViewListener, KeyBoard.KeyBoradListener {
	/**
	 * init registers this activity as the keypad's listener, so its input reaches onKeyBoardClick
	 * and ok.
	 */
	private KeyBoard mKeyBoradView = null;

	private TextView tvPayMoney;

	private ProgressDialog mProgress;
	/**
	 * Last value reported by the keypad, or null after clearing; ok parses it.
	 */
	private String amountStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		init();
	}

	private void init() {
		mKeyBoradView = (KeyBoard) findViewById(R.id.keyboard);
		tvPayMoney = (TextView) findViewById(com.teltalio.p2p.R.id.pay_money);
		findViewById(com.teltalio.p2p.R.id.pay_del).setOnClickListener(this);
		mKeyBoradView.setListener(this);

		setLeft(com.teltalio.customer.zykj.R.drawable.icon_arrow_left, "工具");
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.teltalio.p2p.R.id.pay_del) {
			// Keypad state, display and amountStr are cleared together, so ok cannot see a stale
			// amount.
			mKeyBoradView.reset();
			tvPayMoney.setText("");
			amountStr = null;
		}
	}

	private void getAccountRechargeProducts() {
		// Shown while the request runs; mHandler dismisses it when any result message arrives.
		mProgress = new ProgressDialog(BindCardRechargeInputMoneyActivity.this);
		mProgress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs on a worker thread. The result is posted to mHandler, which is created
					// with the activity, so getProductsSucess and getProductsError update views on
					// the main thread.
					Response res = getApi().getBindCardRechargeProducts(
							BindCardRechargeInputMoneyActivity.this,
							BaseApplication.getLoginUser().getCustomerID());
					Message msg = new Message();
					msg.what = res.flag;
					msg.obj = res;
					mHandler.sendMessage(msg);
				} catch (PayException e) {
					Message msg = new Message();
					// A thrown PayException becomes a Response with flag 0, so the handler sends
					// it down the same error path as a response whose flag is 0.
					Response res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
					msg.what = res.flag;
					msg.obj = res;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed for every message. Flags other than 0 and 1 only close the dialog and are
			// otherwise ignored.
			mProgress.dismiss();
			switch (msg.what) {
			case 0:
				getProductsError((Response) msg.obj);
				break;
			case 1:
				getProductsSucess((Response) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Keeps a dialog from staying attached to a destroyed window if the request has not
		// finished yet.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCancel(Object obj) {

	}

	@Override
	public void onError(Object obj) {

	}

	private void getProductsSucess(Response res) {
		// res.data is cast to a JSONArray of products, so a success response must carry an array
		// there.
		ArrayList<Product> mResponsePayProducts = (ArrayList) Product
				.getProducts((JSONArray) res.data);
		// The amount passed on is the displayed text, which onKeyBoardClick keeps equal to
		// amountStr, or empty after clearing.
		String amount = tvPayMoney.getText().toString();

		if (mResponsePayProducts != null && mResponsePayProducts.size() > 0) {
			if (mResponsePayProducts.size() == 1) {
				BindCardRechargeActivity.open(
						BindCardRechargeInputMoneyActivity.this,
						mResponsePayProducts.get(0).getPID(), amount);
			} else {
				ChoiceBindCardRechargeActivity.open(
						BindCardRechargeInputMoneyActivity.this,
						mResponsePayProducts, amount);
			}
		} else {
			showMsg("当前没有可用账户充值产品!");
		}

	}

	private void getProductsError(Response res) {
		if (res != null) {
			// The code and message are joined by a colon. On the exception path errorCode is never
			// set on the Response, so only the message part comes from the error.
			showMsg(res.errorCode + ":" + res.errorMsg);
		}
	}

	@Override
	public void onKeyBoardClick(String inputStr, String resultString) {
		// An empty inputStr clears the amount. Otherwise resultString becomes both the stored
		// amount and the displayed text.
		if (StringUtil.isEmpty(inputStr)) {
			tvPayMoney.setText("");
			amountStr = null;
		} else {
			amountStr = resultString;
			tvPayMoney.setText(amountStr);
		}
	}

	@Override
	public void ok(Object obj) {
		// A null or non-numeric amountStr makes parseDouble throw, and the catch leaves amount at
		// 0. For example, null or "abc" gives 0, which is rejected below just like "0" or "-5".
		double amount = 0;
		try {
			amount = Double.parseDouble(amountStr);
		} catch (Exception e) {

		}

		if (amount <= 0) {
			showMsg("充值金额必须大于0!");

		} else {
			getAccountRechargeProducts();
		}

	}

	@Override
	public void cancel() {

	}

	@Override
	public void onCompelete(Object obj) {
		getAccountRechargeProducts();
	}
}
