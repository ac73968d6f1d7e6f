/*
 * Shows the logged-in user's account details and balance, and routes taps to related screens. init
 * fills the account, name and number from BaseApplication.getLoginUser and registers this fragment
 * as the click listener. onResume shows a progress dialog and fetches the balance on a background
 * thread, which posts to mHandler. A message with what 1 carries the response data as a JSON
 * string whose "balance" is shown and stored. A message with what 0 carries a Response whose code
 * and message are shown. One instance is cached statically by getInstance and cleared by
 * releaseResource.
 */
package com.teltalio.customer.customer.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.BaseFragment;
import com.teltalio.customer.account.ActivityActivity;
import com.teltalio.customer.account.PwdManagerActivity;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.SystemConfig.ProductCode;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds the last parsed balance; it is static, so it can be read without a fragment reference.
	 */
	public static String balance;
	private static AccountFragment mAccountFragment;

	/**
	 * Returns the cached instance, creating it on the first call or after releaseResource cleared
	 * it.
	 */
	public static AccountFragment getInstance() {
		if (mAccountFragment == null) {
			mAccountFragment = new AccountFragment();
		}
		return mAccountFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.account_activity;
	}

	@Override
	protected void init() {
		TextView acount = (TextView) view.findViewById(R.id.account_account);
		acount.setText(activity.getString(R.string.account_account)
				+ BaseApplication.getLoginUser().getMobilePhone());
		TextView mName = (TextView) view.findViewById(R.id.account_name);
		mName.setText(activity.getString(R.string.account_name)
				+ BaseApplication.getLoginUser().getCustomerName());
		TextView nNum = (TextView) view.findViewById(R.id.account_num);
		nNum.setText(activity.getString(R.string.account_num)
				+ BaseApplication.getLoginUser().getCustomerID());
		mBalance = (TextView) view.findViewById(R.id.account_settled);
		view.findViewById(R.id.account_tixian).setOnClickListener(this);
		view.findViewById(R.id.account_activity_list).setOnClickListener(this);
		view.findViewById(R.id.account_detial).setOnClickListener(this);
		view.findViewById(R.id.account_expense).setOnClickListener(this);
		view.findViewById(R.id.account_payment_history).setOnClickListener(
				this);
		view.findViewById(R.id.account_pwd_manager).setOnClickListener(this);
		view.findViewById(R.id.account_tixian).setOnClickListener(this);
		setLeft(R.drawable.icon_arrow_left, "工具");
	}

	@Override
	protected void doRight() {
		super.doRight();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
	}

	@Override
	public void releaseResource() {
		mAccountFragment = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The deposit action opens ProductsActivity with the deposit product code.
		case R.id.account_tixian:
			getTiXian();
			break;
		case R.id.account_payment_history:
			activity.startActivity(new Intent(activity,
					PaymentHistoryActivity.class));
			break;
		case R.id.account_activity_list:
			activity.startActivity(new Intent(activity, ActivityActivity.class));
			break;
		case R.id.account_detial:
			activity.startActivity(new Intent(activity,
					AccountDetialActivity.class));
			break;
		case R.id.account_expense:
			activity.startActivity(new Intent(activity,
					ExpenseHistoryActivity.class));
			break;
		case R.id.account_pwd_manager:
			activity.startActivity(new Intent(activity,
					PwdManagerActivity.class));
			break;
		}
	}

	private ProgressDialog mProgress;
	/**
	 * Static, so the handler writes to whichever balance view the most recent init looked up.
	 */
	public static TextView mBalance;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage updates views there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Failure clears the balance text; a non-null Response also shows
			// "errorCode:errorMsg".
			case 0:
				mProgress.dismiss();
				mBalance.setText("");
				Response res = (Response) msg.obj;
				if (res != null) {
					showMsg(res.errorCode + ":" + res.errorMsg);
				}
				break;
			case 1:
				mProgress.dismiss();
				try {
					// The data must be a JSON object with a "balance" key. A missing key or bad
					// JSON throws JSONException, which clears the display.
					JSONObject obj = new JSONObject((String) msg.obj);
					balance = obj.getString("balance");
					mBalance.setText(balance);
				} catch (JSONException e) {
					e.printStackTrace();
					mBalance.setText("");
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the balance on every resume, including after returning from the screens opened
		// in onClick.
		getAccountBalance();
	}

	private void getTiXian() {
		String code = ProductCode.DepositCode;
		ProductsActivity.open(getActivity(), code, "提现");
	}

	private void getAccountBalance() {
		// Builds a new dialog on each call, and the handler dismisses the most recent one.
		mProgress = new ProgressDialog(activity);
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response res = getApi().getAccountBalance(activity,
							BaseApplication.getLoginUser().getCustomerID());
					if (res.flag == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = res.data.toString();
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// Forcing flag to 0 sends any result that is not a success into the
						// handler's failure case.
						res.flag = 0;
						msg.what = res.flag;
						msg.obj = res;
						mHandler.sendMessage(msg);
					}
				} catch (PayException e) {
					// The exception is wrapped like a failed response, with flag 0 and its
					// message, so the handler treats both the same way.
					Message msg = new Message();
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
}
