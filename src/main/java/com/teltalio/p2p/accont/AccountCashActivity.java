/*
 * Submits a withdrawal for the current user with a chosen bank card, an amount and the payment
 * password, then switches the screen to an order summary. BankCardChooser loads the cards and
 * supplies the selected card id. The withdraw task calls the server and, on success, marks the
 * cached balance as unknown and shows the returned order. The OK button on the summary layout
 * closes the activity.
 */
package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import org.json.JSONObject;

/**
 * 提现：选择银行卡，输入金额和支付密码提交；成功后显示提现订单（订单号、金额、手续费、扣款金额、时间）
 */
public class AccountCashActivity extends Base_Activity {

	private EditText moneyText;
	private EditText passwordText;
	private BankCardChooser cardChooser;
	private P2PAsyncTask mCashTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_cash_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__tixan));

		moneyText = (EditText) findViewById(R.id.accountCashMoneyText);
		passwordText = (EditText) findViewById(R.id.accountCashPasswordText);
		findViewById(R.id.accountCashBankCardSelect).setOnClickListener(this);
		findViewById(R.id.accountCashNextButton).setOnClickListener(this);
		cardChooser = new BankCardChooser(this, (TextView) findViewById(R.id.accountCashBankName),
				(TextView) findViewById(R.id.accountCashBankCard));
		cardChooser.load();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.accountCashBankCardSelect) {
			cardChooser.choose();
		} else if (id == R.id.accountCashNextButton) {
			recoverKeyboard();
			cash();
		} else if (id == R.id.accountCashOrderOKButton) {
			finish();
		} else {
			super.onClick(v);
		}
	}

	private void cash() {
		if (mCashTask == null) {
			mCashTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetMoney(AccountCashActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), cardChooser.getBankCardID(),
								moneyText.getText().toString().trim(), passwordText.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a failed Response, so onPosExcute handles it like
						// a refusal from the server.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is shown for both outcomes; the order view follows only on
					// success.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						// 余额已变，清除缓存的余额
						SharedPreferenceUtils.saveCurrentMoney(AccountCashActivity.this,
								SharedPreferenceUtils.NOMONEY_IN_SD, P2PApplication.getCurrentUser().getMemberId());
						// res.data is cast to JSONObject; null data makes showOrder close the
						// screen.
						showOrder((JSONObject) res.data);
					}
				}
			};
			mCashTask.setMessage(getResources().getString(R.string.up_load));
		}
		mCashTask.excute();
	}

	/**
	 * 提现订单；扣款金额 = 提现金额 + 手续费
	 */
	private void showOrder(JSONObject data) {
		// With no order data there is nothing to show, so the activity closes after the success
		// message.
		if (data == null) {
			finish();
			return;
		}
		// Replacing the content view drops the form views, so initView, the back button and the
		// title are set up again for the new layout.
		setContentView(R.layout.account_cash_order_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__tixan));
		String money = data.optString("Money");
		String shouxu = data.optString("Shouxu");
		double deduct = 0;
		try {
			// For example Money 100 and Shouxu 2 give 102; if either is missing or not numeric,
			// deduct stays 0 and is shown as zero.
			deduct = Double.valueOf(money) + Double.valueOf(shouxu);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.accountCashOrderNumText)).setText(data.optString("OrderID"));
		((TextView) findViewById(R.id.accountCashOrderMoneyText)).setText(FormatString.formatStringToTwoDecimalStatic(money) + "元");
		((TextView) findViewById(R.id.accountCashOrderCommissionText)).setText(FormatString.formatStringToTwoDecimalStatic(shouxu) + "元");
		((TextView) findViewById(R.id.accountCashOrderDeductMoneyText)).setText(FormatString.formatStringToTwoDecimal(deduct) + "元");
		((TextView) findViewById(R.id.accountCashOrderTimeText)).setText(data.optString("DateTime"));
		// The OK button is handled in onClick, which calls finish().
		findViewById(R.id.accountCashOrderOKButton).setOnClickListener(this);
	}
}
