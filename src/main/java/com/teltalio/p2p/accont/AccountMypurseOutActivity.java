/*
 * Moves money from the investment account back to the merchant account. onCreate labels the shared
 * in/out layout for the out direction and calls loadBalance to fill the balance text. The confirm
 * button hides the keyboard and runs certain, whose reusable task sends the trimmed amount and the
 * pay password. On success it stores the new investment balance for the member through
 * SharedPreferenceUtils and closes the screen.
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
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import org.json.JSONObject;

/**
 * 转出：理财账户的钱转回商户账户。打开时显示理财账户余额，输入金额和支付密码后提交
 */
public class AccountMypurseOutActivity extends Base_Activity {

	private EditText moneyText;
	private EditText payPasswordText;

	/**
	 * Built on the first confirm tap and reused by every later tap.
	 */
	private P2PAsyncTask mCertainTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_in_out_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__myPurse_out));

		((TextView) findViewById(R.id.accountMypurseInOutHaveMoneyLeft)).setText(getResources().getString(R.string._myPurse_out_have_money));
		((TextView) findViewById(R.id.accountMypurseInOutMoneyLeft)).setText(getResources().getString(R.string._myPurse_out_turn_much));
		((TextView) findViewById(R.id.accountMypurseInOutPayPasswordLeft)).setText(getResources().getString(R.string._myPurse_out_password));
		moneyText = (EditText) findViewById(R.id.accountMypurseInOutMoneyText);
		payPasswordText = (EditText) findViewById(R.id.accountMypurseInOutPayPasswordText);
		findViewById(R.id.accountMypurseInOutCertainButton).setOnClickListener(this);

		loadBalance((TextView) findViewById(R.id.accountMypurseInOutHaveMoneyText), "");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accountMypurseInOutCertainButton) {
			recoverKeyboard();
			certain();
		} else {
			super.onClick(v);
		}
	}

	private void certain() {
		if (mCertainTask == null) {
			mCertainTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// The amount is trimmed but the password is sent as typed, so spaces in it
						// count.
						res = P2PNetworkInterface.P2PCapitalOut(AccountMypurseOutActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), moneyText.getText().toString().trim(),
								payPasswordText.getText().toString());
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
					if (res.flag != 0) {
						// 保存转出后的理财账户余额；应答没有余额时清除缓存，账户页重新查询
						JSONObject data = (JSONObject) res.data;
						// For example, AccountMoney 1200.50 is stored as 1200.50. A missing data
						// object or an empty field stores NOMONEY_IN_SD instead.
						String money = data == null ? "" : data.optString("AccountMoney");
						SharedPreferenceUtils.saveCurrentMoney(AccountMypurseOutActivity.this,
								money.length() > 0 ? money : SharedPreferenceUtils.NOMONEY_IN_SD,
								P2PApplication.getCurrentUser().getMemberId());
						// Only success closes the screen, so after a failure the inputs stay in
						// place for another try.
						finish();
					}
				}
			};
			mCertainTask.setMessage(getResources().getString(R.string._myPurse_in_up));
		}
		mCertainTask.excute();
	}
}
