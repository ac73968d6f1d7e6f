/*
 * Lets the signed-in member transfer money into the purse. It first shows the current account
 * balance, then on confirmation submits the entered amount and pay password. Two reusable
 * background tasks split the work: one fetches the balance and fills the balance text, the other
 * posts the transfer. On success, the transfer task stores the returned balance for the member and
 * closes the screen. The views must be looked up by getView before setText, setClick and loadData
 * use them.
 */
package com.teltalio.p2p.accont;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AccountBalanceEnity;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMypurseInActivity extends Base_Activity {
	private TextView haveMoneyLeft;
	private TextView haveMoneyText;
	private TextView moneyLeft;
	private EditText moneyText;
	private TextView payPasswordLeft;
	private EditText payPasswordText;
	private Button certainButton;
	private Resources resources;

	/**
	 * Both tasks are created on first use and re-executed after that. The amount and password are
	 * read inside doInBack, so each run sends the text that is current when it runs.
	 */
	private P2PAsyncTask mCertainTask = null;
	private P2PAsyncTask mGetBalanceTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_in_out_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		resources = this.getResources();
		setTitle(resources.getString(R.string.title__myPurse_in));

		getView();
		setClick();
		setText();
		loadData();
	}

	private void getView() {
		haveMoneyLeft = (TextView) findViewById(R.id.accountMypurseInOutHaveMoneyLeft);
		haveMoneyText = (TextView) findViewById(R.id.accountMypurseInOutHaveMoneyText);
		moneyLeft = (TextView) findViewById(R.id.accountMypurseInOutMoneyLeft);
		moneyText = (EditText) findViewById(R.id.accountMypurseInOutMoneyText);
		payPasswordLeft = (TextView) findViewById(R.id.accountMypurseInOutPayPasswordLeft);
		payPasswordText = (EditText) findViewById(R.id.accountMypurseInOutPayPasswordText);
		certainButton = (Button) findViewById(R.id.accountMypurseInOutCertainButton);
	}

	private void setClick() {
		certainButton.setOnClickListener(this);
	}

	private void setText() {
		haveMoneyLeft.setText(resources.getString(R.string._myPurse_in_have_money));
		moneyLeft.setText(resources.getString(R.string._myPurse_in_turn_much));
		payPasswordLeft.setText(resources.getString(R.string._myPurse_in_password));
	}

	private void loadData() {
		if (mGetBalanceTask == null) {
			mGetBalanceTask = new P2PAsyncTask(this) {
				Response res = null;

				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// Failures are turned into a flag-0 Response carrying the exception
						// message, so onPosExcute only has to check the flag.
						res = P2PNetworkInterface.P2PAccountBalance(AccountMypurseInActivity.this, P2PApplication.baseUrl, loginEnity.getMemberId());
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}

				}

				public void onPosExcute() {
					super.onPosExcute();

					if (res.flag == 0) {
						AccountMypurseInActivity.this.showMsg(res.errorMsg);
					} else {
						AccountBalanceEnity accountBalanceEnity = new AccountBalanceEnity();
						JSONObject obj = (JSONObject) res.data;
						// The empty entity created above is overwritten here. Only a non-null
						// parse result updates the balance text.
						accountBalanceEnity = AccountBalanceEnity.onParseResponse(obj);
						if (accountBalanceEnity != null) {
							refresh(accountBalanceEnity);
						}
					}
				};
			};
			mGetBalanceTask.setMessage(resources.getString(R.string.load_));
		}
		mGetBalanceTask.excute();
	}

	private void refresh(AccountBalanceEnity accountBalanceEnity) {
		if (accountBalanceEnity != null) {
			FormatString format = new FormatString();
			// The balance is shown with two decimal places.
			haveMoneyText.setText(format.formatStringToTwoDecimal(accountBalanceEnity.getSABalance()));//账户余额
		}
	}

	public void onClick(View v) {
		int i = v.getId();
		// Only the confirm button is handled here; every other view ID goes to the base class. The
		// keyboard is hidden right after the transfer task starts.
		if (i == R.id.accountMypurseInOutCertainButton) {
			certain();
			recoverKeyboard();
		} else {
			super.onClick(v);
		}
	}

	private void certain() {
		if (mCertainTask == null) {
			mCertainTask = new P2PAsyncTask(this) {
				Response res = null;

				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						res = P2PNetworkInterface.P2PCapitalIn(AccountMypurseInActivity.this, P2PApplication.baseUrl, loginEnity.getMemberId(), moneyText.getText().toString(), payPasswordText.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}

				}

				public void onPosExcute() {
					super.onPosExcute();
					// The server message is shown on both failure and success.
					AccountMypurseInActivity.this.showMsg(res.errorMsg);
					if (res.flag != 0) {
						//保存余额
						JSONObject data = (JSONObject) res.data;
						try {
							// Saves the post-transfer "AccountMoney" under the current member ID,
							// so other screens can read the updated balance.
							SharedPreferenceUtils.saveCurrentMoney(AccountMypurseInActivity.this,data.getString("AccountMoney"), P2PApplication.getCurrentUser().getMemberId());
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
						
						// The screen closes on any non-zero flag, even when saving the balance
						// threw a JSONException.
						AccountMypurseInActivity.this.finish();
					}
				};
			};
			mCertainTask.setMessage(resources.getString(R.string._myPurse_in_up));
		}
		mCertainTask.excute();
	}
}
