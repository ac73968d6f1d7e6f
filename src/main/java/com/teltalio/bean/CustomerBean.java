/*
 * Runs login and the lookup of accounts tied to a phone number as CustomerAsyncTask tasks, and
 * maps account status codes to display names. Each request saves its arguments in fields, calls
 * onStart, builds its task on first use and runs it again on later calls. The task reads the
 * fields when it runs and passes the result to onResponse, which reports to the listener.
 */
package com.teltalio.bean;

import android.content.Context;

import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;

/**
 * 用户管理相关
 */
public class CustomerBean extends BeanBase {

	private CustomerAsyncTask mLoginTask = null;
	private CustomerAsyncTask mGetLoginCustomersTask = null;

	private String mCustomerID;
	private String mLoginPasswd;
	private String mobilePhone;

	public CustomerBean(Context context, BeanListener listener,
			String userAccount, String url) {
		super(context, listener, userAccount, url);
	}

	/**
	 * 获取用户的审核状态名称
	 *
	 * @param status
	 * @return
	 */
	public static String getStatusName(String status) {
		// Default label, returned for null, empty or unrecognised codes; for example "7" and "11"
		// both give "审核驳回", while "9" gives "审核中".
		String name = "审核中";
		if (status == null || status.length() <= 0) {
		} else if (status.equals("3")) {
			name = "已激活";
		} else if (status.equals("20")) {
			name = "未激活(点击激活)";
		} else if (status.equals("7") || status.equals("11")) {
			name = "审核驳回";
		} else if (status.equals("5")) {
			name = "停用";
		} else if (status.equals("6")) {
			name = "试用";
		}
		return name;
	}

	/**
	 * 登录
	 *
	 * @param customerID
	 * @param pwd
	 */
	public void login(final String tag, String customerID, final String pwd) {
		onStart(tag);
		// Stored in fields because the task is reused: it reads them when it runs, so each call
		// sends its own credentials.
		mCustomerID = customerID;
		mLoginPasswd = pwd;
		if (mLoginTask == null) {
			mLoginTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void onPrepare() {
					setMessage("正在登录，请稍后...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						res = PayInterface.login(mContext, url,
								mCustomerID, mLoginPasswd);
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						// Only flag and message are set; no errorCode is copied from the exception
						// here.
						res.errorMsg = e.getMessage();
					}

				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					onResponse(getTag(), res);
				}
			};
			// The tag is set only when the task is created, so every later login reports under the
			// tag of the first call.
			mLoginTask.setTag(tag);
		}
		mLoginTask.excute();
	}

	/**
	 * 根据手机号获取关联的帐号信息
	 *
	 * @param mobilePhone
	 */
	public void getCustomers(final String tag, String mobilePhone) {
		this.mobilePhone = mobilePhone;
		onStart(tag);
		if (mGetLoginCustomersTask == null) {
			mGetLoginCustomersTask = new CustomerAsyncTask(mContext) {
				Response res = null;

				@Override
				public void onPrepare() {
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						// Reads the outer field rather than a parameter, because the reused task
						// keeps whatever it captured on the first call.
						res = PayInterface.getCustomers(mContext, url,
								CustomerBean.this.mobilePhone);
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
					onResponse(getTag(), res);
				}
			};
			// As with login, later calls keep the first call's tag.
			mGetLoginCustomersTask.setTag(tag);
		}
		mGetLoginCustomersTask.excute();
	}
}
