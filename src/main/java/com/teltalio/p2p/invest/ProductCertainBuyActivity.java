/*
 * Investment confirmation screen. It shows a product summary from the intent extras, then loads
 * the account balance. The confirm button hides the keyboard and places a bid with the entered
 * amount and pay password. On success it clears the cached balance and closes; every reply's
 * message is shown as a toast.
 */
package com.teltalio.p2p.invest;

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
import com.teltalio.util.StringUtil;

/**
 * 确认投资：显示项目摘要与账户余额，输入投资金额和支付密码后投标。
 * extras：name, money, arLoanMoney, profitNum, time, way, canBuy, ProductID
 */
public class ProductCertainBuyActivity extends Base_Activity {

	private EditText investMoneyText;
	private EditText payPasswordText;
	private String productID;

	private P2PAsyncTask mBuyTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_certain_buy_activity);
		// Must precede setLeftButton and setTitle; otherwise the header fields are null and both
		// calls do nothing.
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("确认投资");

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			// Missing extras become an empty bundle, so every value read from it is null.
			bundle = new Bundle();
		}
		productID = bundle.getString("ProductID");
		FormatString format = new FormatString();
		setText(R.id.productCertainBuyTitle, bundle.getString("name"));
		setText(R.id.productCertainBuyBorrowMoneyText, format.formatStringToTwoDecimal(bundle.getString("money")) + "元");
		double rate = 0;
		if (!StringUtil.isEmpty(bundle.getString("profitNum"))) {
			// The rate arrives as a fraction, e.g. "0.125" becomes 12.5 and is shown as a
			// percentage.
			rate = Double.valueOf(bundle.getString("profitNum")) * 100;
		}
		setText(R.id.productCertainBuyAPRText, FormatString.formatStringToTwoDecimal(rate) + "%");
		setText(R.id.productCertainBuyTimeLimitText, bundle.getString("time") + "个月");
		setText(R.id.productCertainBuyRepaymentWayText, bundle.getString("way"));
		// 完成进度 = 已投金额 / 借款金额
		int progress = 0;
		if (!StringUtil.isEmpty(bundle.getString("money")) && !StringUtil.isEmpty(bundle.getString("arLoanMoney"))) {
			double money = Double.valueOf(bundle.getString("money"));
			if (money > 0) {
				// Truncated to a whole percent, e.g. money "10000" and arLoanMoney "3333" give 33.
				// A money of 0 or less leaves 0.
				progress = (int) (Double.valueOf(bundle.getString("arLoanMoney")) / money * 100);
			}
		}
		setText(R.id.productCertainBuyFinishProgerssText, progress + "%");
		setText(R.id.productCertainBuyCanInvestMoneyText, format.formatStringToTwoDecimal(bundle.getString("canBuy")) + "元");

		investMoneyText = (EditText) findViewById(R.id.productCertainBuyInvestMoneyText);
		payPasswordText = (EditText) findViewById(R.id.productCertainBuyPayPasswordText);
		findViewById(R.id.productCertainBuyCertainButton).setOnClickListener(this);

		// Runs asynchronously; the balance text fills in when the reply arrives.
		loadBalance((TextView) findViewById(R.id.productCertainBuyHaveMoneyText), "元");
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.productCertainBuyCertainButton) {
			recoverKeyboard();
			buy();
		} else {
			// Passing the click up lets the header back button close the screen.
			super.onClick(v);
		}
	}

	private void buy() {
		// Created once; each tap runs the same task with the fields as they are at that moment.
		if (mBuyTask == null) {
			mBuyTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PCertainBid(ProductCertainBuyActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), productID,
								investMoneyText.getText().toString().trim(), payPasswordText.getText().toString());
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
					// Shown for both success and failure, so the server message always reaches the
					// user.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						// 余额已变，清除缓存的余额，账户页重新查询
						SharedPreferenceUtils.saveCurrentMoney(ProductCertainBuyActivity.this,
								SharedPreferenceUtils.NOMONEY_IN_SD, P2PApplication.getCurrentUser().getMemberId());
						finish();
					}
				}
			};
			mBuyTask.setMessage(getResources().getString(R.string._myPurse_in_up));
		}
		mBuyTask.excute();
	}
}
