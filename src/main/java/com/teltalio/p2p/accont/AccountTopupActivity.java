/*
 * Tops up the account in two stages that share the order fields. placeOrder's task creates an
 * order for the chosen bank card and the trimmed amount, keeps OrderID, Money and Shouxu, and in
 * the same background step requests an SMS code for that order. If both succeed, showPayDialog
 * asks for the code and the pay password. pay then submits orderID, verfiCode and payPassword; on
 * success it clears the cached balance and closes, and on failure it reopens the dialog.
 * BankCardChooser is loaded in onCreate and supplies the card id read when the order is placed.
 */
package com.teltalio.p2p.accont;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 充值：选择银行卡、输入金额下单，服务器向预留手机发送验证码，
 * 输入验证码和支付密码后支付订单
 */
public class AccountTopupActivity extends Base_Activity {

	private EditText moneyText;
	private BankCardChooser cardChooser;
	/**
	 * Each task is built once and reused; both tasks read the activity's fields instead of taking
	 * arguments.
	 */
	private P2PAsyncTask mOrderTask = null;
	private P2PAsyncTask mPayTask = null;

	/** 当前订单 */
	private String orderID;
	/**
	 * The amount and fee from the order reply, used only in the dialog message.
	 */
	private String orderMoney;
	private String orderShouxu;
	/**
	 * Filled by the dialog just before pay runs. The reused pay task reads these fields, so each
	 * attempt sends the latest input.
	 */
	private String verfiCode;
	private String payPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_topup_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title_top_up));

		moneyText = (EditText) findViewById(R.id.accountTopupMoneyText);
		findViewById(R.id.accountTopupBankCardSelect).setOnClickListener(this);
		findViewById(R.id.accountTopupNextButton).setOnClickListener(this);
		cardChooser = new BankCardChooser(this, (TextView) findViewById(R.id.accountTopupBankName),
				(TextView) findViewById(R.id.accountTopupBankCard));
		cardChooser.load();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.accountTopupBankCardSelect) {
			cardChooser.choose();
		} else if (id == R.id.accountTopupNextButton) {
			recoverKeyboard();
			placeOrder();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 下单并发送验证码
	 */
	private void placeOrder() {
		if (mOrderTask == null) {
			mOrderTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						String memberId = P2PApplication.getCurrentUser().getMemberId();
						res = P2PNetworkInterface.P2PPlaceAnOrder(AccountTopupActivity.this, P2PApplication.baseUrl,
								memberId, cardChooser.getBankCardID(), moneyText.getText().toString().trim());
						// The code is requested only when ordering succeeded and returned a JSON
						// object; otherwise res stays the order reply, and its flag decides what
						// onPosExcute does.
						if (res.flag != 0 && res.data instanceof JSONObject) {
							JSONObject data = (JSONObject) res.data;
							orderID = data.optString("OrderID");
							orderMoney = data.optString("Money");
							orderShouxu = data.optString("Shouxu");
							// res is replaced by the code reply, so if the code request fails, its
							// message is shown even though orderID is already set.
							res = P2PNetworkInterface.P2PGetCode(AccountTopupActivity.this, P2PApplication.baseUrl,
									memberId, orderID);
						}
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						showPayDialog();
					}
				}
			};
			mOrderTask.setMessage(getResources().getString(R.string.up_load));
		}
		mOrderTask.excute();
	}

	/**
	 * 输入验证码和支付密码
	 */
	private void showPayDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels: at density 2.0, pad is 32 px on the sides and 16 px at the top.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad / 2, pad, 0);
		final EditText codeText = new EditText(this);
		codeText.setHint("短信验证码");
		codeText.setInputType(InputType.TYPE_CLASS_NUMBER);
		layout.addView(codeText);
		final EditText passwordText = new EditText(this);
		passwordText.setHint("支付密码");
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordText);

		// The amount and fee go through the two-decimal formatter; the order id is shown as
		// returned.
		String message = "订单号：" + orderID + "\n充值金额：" + FormatString.formatStringToTwoDecimalStatic(orderMoney)
				+ "元\n手续费：" + FormatString.formatStringToTwoDecimalStatic(orderShouxu) + "元\n验证码已发送到您的手机";
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.title_top_up)).setMessage(message)
				.setView(layout)
				.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The code is trimmed; the password is not.
						verfiCode = codeText.getText().toString().trim();
						payPassword = passwordText.getText().toString();
						pay();
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	private void pay() {
		if (mPayTask == null) {
			mPayTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PPay(AccountTopupActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), orderID, verfiCode, payPassword);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is shown on success and on failure alike.
					showMsg(res.errorMsg);
					// Only success closes the screen; a failure reopens the dialog for the same
					// stored orderID, so the user can enter the code and password again.
					if (res.flag != 0) {
						// 余额已变，清除缓存的余额
						SharedPreferenceUtils.saveCurrentMoney(AccountTopupActivity.this,
								SharedPreferenceUtils.NOMONEY_IN_SD, P2PApplication.getCurrentUser().getMemberId());
						finish();
					} else {
						// 验证码或密码有误时可以重新输入
						showPayDialog();
					}
				}
			};
			mPayTask.setMessage(getResources().getString(R.string.up_load));
		}
		mPayTask.excute();
	}
}
