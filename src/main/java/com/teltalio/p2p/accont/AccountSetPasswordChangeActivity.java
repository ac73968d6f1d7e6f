/*
 * Changes the login password. The confirm button hides the keyboard and runs the reusable change
 * task. The task sends the member id, the cached account name and the three password fields
 * exactly as typed. The reply message is shown, and the screen closes only on success.
 */
package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

/**
 * 账户->设置->修改密码：原密码、新密码、确认新密码
 */
public class AccountSetPasswordChangeActivity extends Base_Activity {

	private EditText oldPasswordText;
	private EditText newPasswordText;
	private EditText againNewPasswordText;
	/**
	 * Built on the first confirm tap and reused by later taps.
	 */
	private P2PAsyncTask mChangeTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_password_change_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.change_password));
		oldPasswordText = (EditText) findViewById(R.id.accounySetPasswordChangeOldPasswordText);
		newPasswordText = (EditText) findViewById(R.id.accounySetPasswordChangeNewPasswordText);
		againNewPasswordText = (EditText) findViewById(R.id.accounySetPasswordChangeAgainNewPasswordText);
		findViewById(R.id.accounySetPasswordChangeConfirmButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.accounySetPasswordChangeConfirmButton) {
			recoverKeyboard();
			change();
		} else {
			super.onClick(v);
		}
	}

	private void change() {
		if (mChangeTask == null) {
			mChangeTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						String memberId = P2PApplication.getCurrentUser().getMemberId();
						// 账户名取余额查询时缓存的会员名
						String accountName = SharedPreferenceUtils.getUserName(AccountSetPasswordChangeActivity.this, memberId);
						// NOMONEY_IN_SD is the marker written when the cache is cleared, so it
						// means no name is stored, and an empty name is sent instead.
						if (SharedPreferenceUtils.NOMONEY_IN_SD.equals(accountName)) {
							accountName = "";
						}
						res = P2PNetworkInterface.P2PChangePassword(AccountSetPasswordChangeActivity.this,
								P2PApplication.baseUrl, memberId, accountName,
								oldPasswordText.getText().toString(), newPasswordText.getText().toString(),
								againNewPasswordText.getText().toString());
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
					// The message is shown whether the change succeeded or failed.
					showMsg(res.errorMsg);
					if (res.flag != 0) {
						finish();
					}
				}
			};
			mChangeTask.setMessage(getResources().getString(R.string.up_load));
		}
		mChangeTask.excute();
	}
}
