/*
 * Shows the current member's wallet totals and opens the detail, repayment, top-up and cash-out
 * screens. Each onResume calls loadData, which runs one P2PAsyncTask to query the account capital
 * by member id. A response with flag 0 shows its error message; any other flag passes the JSON
 * data to refresh, which writes six amounts through setMoney. onCreate sets the layout and calls
 * initView before the header is set up, then routes the five buttons to onClick.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * 账户->我的钱包：总资产、可用余额、冻结金额、理财金额、待收本金、待收收益；
 * 待收明细、已收明细、还款计划、充值、提现
 */
public class AccountMypurseActivity extends Base_Activity {

	/**
	 * Created on the first loadData and kept, so each later resume calls excute on the same task
	 * object instead of building a new one.
	 */
	private P2PAsyncTask mLoadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__myPurse));
		findViewById(R.id.accountMypurseBottomButtonDueInButton).setOnClickListener(this);
		findViewById(R.id.accountMypurseBottomButtonReceivedButton).setOnClickListener(this);
		findViewById(R.id.accountMypurseBottomButtonRepaymentButton).setOnClickListener(this);
		findViewById(R.id.accountMypurseScrollViewBottomTopUpButton).setOnClickListener(this);
		findViewById(R.id.accountMypurseScrollViewBottomCashButton).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume, not only in onCreate, refreshes the amounts after the user
		// comes back from top-up or cash-out.
		loadData();
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PAccountCapital(AccountMypurseActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId());
					} catch (PayException e) {
						// A PayException is turned into a failure Response with flag 0 and the
						// exception message, so onPosExcute finds a res to read and shows that
						// message.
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
						refresh((JSONObject) res.data);
					}
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	private void refresh(JSONObject data) {
		// Without a data object the previous amounts stay on screen.
		if (data == null) {
			return;
		}
		setMoney(R.id.accountMypurseTotalPropertyNum, data.optString("Total"));
		setMoney(R.id.accountMypurseAvailableMoneyNum, data.optString("Balance"));
		setMoney(R.id.accountMypurseFreezeMoneyNum, data.optString("Freeze"));
		setMoney(R.id.accountMypurseFinancialMoneyNum, data.optString("InvestMoney"));
		setMoney(R.id.accountMypurseDueinMoneyNum, data.optString("FootMoney"));
		setMoney(R.id.accountMypurseDueinProfitNum, data.optString("Accrual"));
	}

	/**
	 * optString gives an empty string for a missing key; the formatted value is suffixed with 元
	 * (yuan).
	 */
	private void setMoney(int id, String money) {
		((TextView) findViewById(id)).setText(FormatString.formatStringToTwoDecimalStatic(money) + "元");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The due-in button opens AccountMypurseReceivedActivity (flow type 0, not yet received),
		// and the received button opens AccountMypurseDeoInActivity (flow type 1), matching the
		// flow types those classes send.
		if (id == R.id.accountMypurseBottomButtonDueInButton) {
			startActivity(new Intent(this, AccountMypurseReceivedActivity.class));
		} else if (id == R.id.accountMypurseBottomButtonReceivedButton) {
			startActivity(new Intent(this, AccountMypurseDeoInActivity.class));
		} else if (id == R.id.accountMypurseBottomButtonRepaymentButton) {
			startActivity(new Intent(this, AccountMypurseRepaymentActivity.class));
		} else if (id == R.id.accountMypurseScrollViewBottomTopUpButton) {
			startActivity(new Intent(this, AccountTopupActivity.class));
		} else if (id == R.id.accountMypurseScrollViewBottomCashButton) {
			startActivity(new Intent(this, AccountCashActivity.class));
		} else {
			// Any other id falls through to Base_Activity's handler.
			super.onClick(v);
		}
	}
}
