/*
 * Builds the "我的账户" (my account) screen. Depending on login state it shows either a login prompt
 * or the customer's phone number, name, status and balance. onResume picks between the two layouts
 * and, when logged in, starts a balance fetch. Most menu taps open their screen only for a
 * logged-in user and otherwise go to LoginActivity. A tap on the status label can trigger a
 * background activation request. Each background request lives in its own task field, created on
 * first use and reused afterwards. Successful balance and activation results are written back into
 * the login user held by BaseApplication.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.MessageActivity;
import com.teltalio.customer.tools.QaActivity;
import com.teltalio.customer.tools.SystemSettingActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.SystemConfig.ProductCode;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class CustomerInfoActivity extends WeijinBaseActivity implements
		View.OnClickListener {

	private TextView tv_login;
	private RelativeLayout customer_login;
	private RelativeLayout customer_init;
	private TextView accountMoney;
	private TextView account;
	private TextView name;
	private TextView customerStatus;
	private TextView account_profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_info);
		init();
	}

	@Override
	public void onClick(View arg0) {
		// The login text always goes to login. The status label acts only when the status is "20".
		// Every other listed entry opens its screen when logged in and the login flow otherwise.
		switch (arg0.getId()) {
		case R.id.tv_login:
			gotoLogin();
			break;
		case R.id.account_passwd:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, PwdManagerActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_credit:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, CreditInfoActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_payhistory:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, PaymentHistoryActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_accountdetail:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, AccountDetialActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_consumehistory:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, ExpenseHistoryActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.customer_status:

			// 判断商户状态
			if (BaseApplication.getLoginUser().getStatus()
					.equals("20")) {
				if (BaseApplication.isLogin()) {
					activeCustomer();
				} else {
					gotoLogin();
				}
			}

			break;
		case R.id.account_profile:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, ShareActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_message:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, MessageActivity.class));
			} else {
				gotoLogin();
			}

			break;
		case R.id.account_qa:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, QaActivity.class));
			} else {
				gotoLogin();
			}
			break;
		case R.id.account_setting:
			if (BaseApplication.isLogin()) {
				startActivity(new Intent(this, SystemSettingActivity.class));
			} else {
				gotoLogin();
			}
			break;
		default:
			break;
		}
	}

	private void init() {
		tv_login = (TextView) findViewById(R.id.tv_login);
		customer_login = (RelativeLayout) findViewById(R.id.customer_login);
		customer_init = (RelativeLayout) findViewById(R.id.customer_init);
		accountMoney = (TextView) findViewById(R.id.account_money);
		account = (TextView) findViewById(R.id.customer_account);
		name = (TextView) findViewById(R.id.customer_name);
		customerStatus = (TextView) findViewById(R.id.customer_status);
		account_profile = (TextView) findViewById(R.id.account_profile);
		account_profile.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		customerStatus.setOnClickListener(this);
		findViewById(R.id.account_passwd).setOnClickListener(this);
		findViewById(R.id.account_credit).setOnClickListener(this);
		findViewById(R.id.account_payhistory).setOnClickListener(this);
		findViewById(R.id.account_accountdetail).setOnClickListener(this);
		findViewById(R.id.account_consumehistory).setOnClickListener(this);
		findViewById(R.id.account_message).setOnClickListener(this);
		findViewById(R.id.account_qa).setOnClickListener(this);
		findViewById(R.id.account_setting).setOnClickListener(this);
		setCenter("我的账户");
	}

	private void gotoLogin() {
		// Launches the login flow with MainActivity.class as its target class and null as the last
		// argument.
		LoginActivity.lanuch(this, MainActivity.class, null);
	}

	/**
	 * Runs on every resume so the screen follows login state after the user returns from the login
	 * flow. When logged in, the header, status and profile entry are rebuilt and the balance is fetched again.
	 * When logged out, the balance reads "￥ 0" and the profile entry is hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (BaseApplication.isLogin()) {
			customer_login.setVisibility(View.GONE);
			customer_init.setVisibility(View.VISIBLE);
			account_profile.setVisibility(View.VISIBLE);
			appendText(account, "用户账号：", BaseApplication.getLoginUser()
					.getMobilePhone());
			appendText(name, "商户名称：", BaseApplication.getLoginUser()
					.getCustomerName());
			customerStatus.setText("商户状态： "
					+ CustomerBean.getStatusName(BaseApplication.getLoginUser()
							.getStatus()));
			getAccountBalance();
		} else {
			accountMoney.setText("￥ 0");
			customer_login.setVisibility(View.VISIBLE);
			customer_init.setVisibility(View.GONE);
			account_profile.setVisibility(View.GONE);
		}
	}

	/**
	 * A null content leaves the label's previous text untouched rather than showing the prefix
	 * alone.
	 */
	private void appendText(TextView tv, String str, String content) {
		if (content != null) {
			tv.setText(str + content);
		}
	}

	/**
	 * Opens ProductsActivity for the deposit product code, titled "提现" (withdraw).
	 */
	private void getTiXian() {
		String code = ProductCode.DepositCode;
		ProductsActivity.open(this, code, "提现");

	}

	/**
	 * Each of these task fields is created lazily on first call and then reused, so a repeated
	 * call runs the same task instance again.
	 */
	private CustomerAsyncTask mmTask = null;
	private CustomerAsyncTask mTask = null;

	/**
	 * Requests the customer's credit info and, on success, stores the response data's string form
	 * as the saved login user. An error message is shown as a toast, and a failure while saving is
	 * shown through showMsg.
	 */
	private void getData() {
		if (mmTask == null) {
			mmTask = new CustomerAsyncTask(this) {
				Response res;

				@Override
				public void onPrepare() {
					setMessage("正在获取用户信息...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						res = CustomerInfoActivity.this.getApi().getCreditInfo(CustomerInfoActivity.this,
								BaseApplication.getLoginUser().getCustomerID(),
								BaseApplication.getLoginUser().getCustomerID());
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
						CustomerInfoActivity.this.showToast(res.errorMsg);
					} else {
						try {
							// Any exception from saveLoginUser is caught here, so a bad payload
							// produces a message instead of escaping the callback.
							BaseApplication.saveLoginUser(res.data.toString());
						} catch (Exception e) {
							e.printStackTrace();
							CustomerInfoActivity.this.showMsg(e.getMessage());
						}
					}
				}
			};
		}

		mmTask.excute();
	}

	/**
	 * Runs without setting a progress message, unlike the other tasks. Only a flag of 1 updates
	 * the screen; any other flag leaves the balance text as it was, with no error shown.
	 */
	private void getAccountBalance() {
		if (mTask == null) {
			mTask = new CustomerAsyncTask(this) {
				Response res;

				@Override
				public void doInBack() {
					try {
						res = CustomerInfoActivity.this.getApi().getAccountBalance(
								CustomerInfoActivity.this,
								BaseApplication.getLoginUser().getCustomerID());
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
					if (res.flag == 1) {

						String balance = ((JSONObject) res.data)
								.optString("balance");

						// 暂存数据
						accountMoney.setText("￥ " + balance);
						// The balance string is also stored on the in-memory login user, next to
						// the displayed value.
						BaseApplication.getLoginUser().setBalance(balance);
					}
				}
			};
		}

		mTask.excute();
	}

	private CustomerAsyncTask mActiveCustomerTask;

	// 激活商户
	private void activeCustomer() {
		// Created once and reused on each later activation tap.
		if (mActiveCustomerTask == null) {
			mActiveCustomerTask = new CustomerAsyncTask(this) {

				Response res;

				@Override
				public void onPrepare() {
					setMessage("正在激活商户,请稍等...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						res = CustomerInfoActivity.this.getApi().activeCustomer(
								CustomerInfoActivity.this,
								BaseApplication.getLoginUser().getMobilePhone(),
								BaseApplication.getLoginUser().getCustomerID());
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
						CustomerInfoActivity.this.showMsg(res.errorMsg);
					} else {

						// The in-memory status is changed first, so the label refreshed below
						// reflects activation. For example, "20" becomes "3", and the label then
						// shows getStatusName("3").
						BaseApplication.getLoginUser().setStatus("3");

						// 修改响应数据中的状态值
						String logUserInfo = BaseApplication.getLoginUser().responseDate;
						// The stored login JSON (responseDate) gets the same "status" value of "3"
						// and is saved again. Without this, the saved copy would still hold the
						// old status.
						try {
							JSONObject jsonObject = new JSONObject(logUserInfo);
							jsonObject.put("status", "3");
							BaseApplication.saveLoginUser(jsonObject.toString());
						} catch (Exception e) {
							e.printStackTrace();
							// The server already reported success, so the message says activation
							// succeeded but the stored status was not updated. The early return
							// skips the success message and the label refresh.
							CustomerInfoActivity.this.showMsg("激活成功!" + "更新状态失败，请重新登录商户");
							return;
						}

						CustomerInfoActivity.this.showMsg("激活成功!");
						customerStatus.setText("商户状态： "
								+ CustomerBean.getStatusName(BaseApplication
										.getLoginUser().getStatus()));
					}
				}
			};
		}

		mActiveCustomerTask.excute();
	}
}
