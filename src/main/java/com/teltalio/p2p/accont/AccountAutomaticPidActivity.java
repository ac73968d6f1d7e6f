/*
 * Loads the current user's auto-bid settings into a form and saves edits back. loadData fetches
 * them in a P2PAsyncTask and refresh fills the fields; the repayment method is kept as a code "1"
 * to "4" in repaymentType, with its label shown beside it. save converts the rate from percent to
 * a fraction, sends every field and closes the screen on success. Each task object is created on
 * the first call and reused on later ones.
 */
package com.teltalio.p2p.accont;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AutomaticBidEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 账户->自动投标：开关、保留余额、最低年利率、还款方式、最长借款期限、单笔投标金额范围
 */
public class AccountAutomaticPidActivity extends Base_Activity {

	/** 还款方式代码 1..4 对应 payback_style_1..4 */
	private static final int[] PAYBACK_STYLES = { R.string.payback_style_1, R.string.payback_style_2,
			R.string.payback_style_3, R.string.payback_style_4 };

	private CheckBox stateButton;
	private EditText balanceSetText;
	private EditText rateText;
	private TextView repaymentMethodText;
	private EditText timeLimitText;
	private EditText smallMoneyText;
	private EditText bigMoneyText;
	/** 当前选择的还款方式代码 */
	private String repaymentType = "";

	/**
	 * Created on the first call and reused by later calls.
	 */
	private P2PAsyncTask mLoadTask = null;
	private P2PAsyncTask mSaveTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_automatic_pid_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string._automaticBid));

		stateButton = (CheckBox) findViewById(R.id.accountAutomaticPidStateSelecterButton);
		balanceSetText = (EditText) findViewById(R.id.accountAutomaticPidBalanceSetText);
		rateText = (EditText) findViewById(R.id.accountAutomaticPidAnnualInterestRateScopeText);
		repaymentMethodText = (TextView) findViewById(R.id.accountAutomaticPidRepaymentMethodText);
		timeLimitText = (EditText) findViewById(R.id.accountAutomaticPidBorrowMoneyTimeLimitText);
		smallMoneyText = (EditText) findViewById(R.id.accountAutomaticPidSmallMoney);
		bigMoneyText = (EditText) findViewById(R.id.accountAutomaticPidBigMoney);
		findViewById(R.id.accountAutomaticPidRepaymentMethodSelectButton).setOnClickListener(this);
		findViewById(R.id.accountAutomaticPidSaveButton).setOnClickListener(this);

		loadData();
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						res = P2PNetworkInterface.P2PGetAutomaticBid(AccountAutomaticPidActivity.this,
								P2PApplication.baseUrl, P2PApplication.getCurrentUser().getMemberId());
					} catch (PayException e) {
						e.printStackTrace();
						// A network failure becomes a failed Response, so onPosExcute handles both
						// paths the same way.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// flag 0 means failure; otherwise data is expected to be the settings JSON
					// object, which onParseResponse turns into the entity.
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						refresh(AutomaticBidEnity.onParseResponse((JSONObject) res.data));
					}
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	private void refresh(AutomaticBidEnity bid) {
		// A null entity leaves the form as laid out.
		if (bid == null) {
			return;
		}
		// Status "1" means enabled; any other value, including empty, leaves the switch off.
		stateButton.setChecked("1".equals(bid.getStatus()));
		balanceSetText.setText(bid.getAccount());
		// 年利率为小数，显示为百分数
		if (!StringUtil.isEmpty(bid.getMr())) {
			// For example a stored 0.085 becomes 8.5 before two-decimal formatting.
			rateText.setText(FormatString.formatStringToTwoDecimal(Double.valueOf(bid.getMr()) * 100));
		}
		setRepaymentType(bid.getRt());
		timeLimitText.setText(bid.getMrt());
		smallMoneyText.setText(bid.getMinlimit());
		bigMoneyText.setText(bid.getMaxlimit());
	}

	private void setRepaymentType(String type) {
		// null becomes "" so the equals check below never sees null; any code other than "1" to
		// "4" keeps the please-choose label.
		repaymentType = type == null ? "" : type;
		repaymentMethodText.setText(getResources().getString(R.string.please_choice));
		for (int i = 0; i < PAYBACK_STYLES.length; i++) {
			if (String.valueOf(i + 1).equals(repaymentType)) {
				repaymentMethodText.setText(getResources().getString(PAYBACK_STYLES[i]));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.accountAutomaticPidRepaymentMethodSelectButton) {
			selectRepaymentType();
		} else if (id == R.id.accountAutomaticPidSaveButton) {
			recoverKeyboard();
			save();
		} else {
			super.onClick(v);
		}
	}

	private void selectRepaymentType() {
		String[] items = new String[PAYBACK_STYLES.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getResources().getString(PAYBACK_STYLES[i]);
		}
		new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dialog rows follow PAYBACK_STYLES order, so position which maps to code which +
				// 1; the first row gives "1".
				setRepaymentType(String.valueOf(which + 1));
			}
		}).show();
	}

	private void save() {
		if (mSaveTask == null) {
			mSaveTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// 输入的百分数转成小数
						String rate = rateText.getText().toString().trim();
						// An empty rate is sent as ""; otherwise input 8.5, for example, is sent
						// as 0.085.
						String mr = "";
						if (!StringUtil.isEmpty(rate)) {
							try {
								mr = String.valueOf(Double.valueOf(rate) / 100);
							} catch (NumberFormatException e) {
								// Rethrown as PayException so the outer catch reports it as a
								// failed Response carrying this message.
								throw new PayException("最小年利率格式不正确");
							}
						}
						// The switch is sent as "1" or "0", the same status values refresh reads.
						res = P2PNetworkInterface.P2PSaveAutomaticBid(AccountAutomaticPidActivity.this,
								P2PApplication.baseUrl, P2PApplication.getCurrentUser().getMemberId(),
								balanceSetText.getText().toString().trim(), mr, repaymentType,
								smallMoneyText.getText().toString().trim(), bigMoneyText.getText().toString().trim(),
								timeLimitText.getText().toString().trim(), stateButton.isChecked() ? "1" : "0");
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					} catch (NumberFormatException e) {
						// Any NumberFormatException that escapes the request call is reported as a
						// bid amount format error.
						res = new Response();
						res.flag = 0;
						res.errorMsg = "投标金额格式不正确";
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// The message is shown for both outcomes; only a non-zero flag closes the
					// screen.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						finish();
					}
				}
			};
			mSaveTask.setMessage(getResources().getString(R.string.up_load));
		}
		mSaveTask.excute();
	}
}
