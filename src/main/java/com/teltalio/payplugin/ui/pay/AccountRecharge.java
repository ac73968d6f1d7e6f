/*
 * Submits a bank-card account recharge after SwipeBaseUI's password step and shows the outcome.
 * The base class calls onInputPasswdCompelete, which starts doRecharge; url, userAccount, passwd,
 * amount, params and order are inherited fields. payEnd shows an error for flag 0. Otherwise it
 * builds an AccountRechargeOrder, and when StringUtil says its BackICData needs second issuance,
 * it hands that data to doDealResponse, whose outcome comes back through onDealCompelete. A failed
 * second issuance triggers reverse, which sends a reversal for the recharge's flowId and then
 * shows the error screen.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.SwipeBaseUI;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class AccountRecharge extends SwipeBaseUI {
	private final String TAG = "AccountRechargeActivity";
	private String pid;
	private String pName;
	private Response response;
	private String PIN;

	public AccountRecharge(Context context, ViewGroup contentView,
			BaseUiListener listener) {
		super(context, contentView, listener);
	}

	public AccountRecharge(Context context, String url, ViewGroup contentView,
			BaseUiListener listener, String userAccount, String amount,
			String customerName, String deviceModel, String ksn) {
		super(context, url, contentView, listener, userAccount, amount,
				customerName, deviceModel, ksn);
	}

	/**
	 * Same as the nine-argument constructor, plus pid, which doRecharge sends, and pName.
	 */
	public AccountRecharge(Context context, String url, ViewGroup contentView,
			String userAccount,String customerName,String pName,
			String pid, String amount, String deviceModel,
			String ksn,BaseUiListener listener) {
		this(context, url, contentView, listener, userAccount, amount, customerName,
				deviceModel, ksn);
		this.pid = pid;
		this.pName = pName;
	}

	/**
	 * Sets the header to the success text as soon as the screen is built; continuing from this
	 * screen calls onPrint.
	 */
	private BaseView getPaySucess(AccountRechargeOrder order) {
		BaseView mPaySucess = new PaySucess(mContext);
		mPaySucess.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				onPrint();
			}
			
			@Override
			public void onCancel(Object message) {
				doBack();
			}
		});
		((TextView) ((View) getContentView().getParent())
				.findViewWithTag("tvHeaderCenter"))
				.setText("付款成功");
		((PaySucess)mPaySucess).setOrder(order);
		mPaySucess.init();
		return mPaySucess;
	}

	private BaseView getPayError(String errorCode, String errorMsg) {
		BaseView mPayError = new PayError(mContext);
		mPayError.setBaseViewListener(new BaseViewListener() {
			
			@Override
			public void onError(Object error) {
				showErrorMsg(error.toString());
			}
			
			@Override
			public void onCompelete(Object message) {
				doBack();
			}
			
			@Override
			public void onCancel(Object message) {
				doBack();
			}
		});
		((PayError)mPayError).setErrorMsg("错误码:"+errorCode+",\n失败消息:"+errorMsg);
		mPayError.init();
		return mPayError;
	}

	private void doRecharge() {
		// The progress dialog opened here stays open on the second-issuance path; payEnd closes it
		// only when it shows a screen itself.
		showProgress("正在交易...");
		final CustomerAsyncTask mTask = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = PayManager.getInstance(url).rechargeAcountByBankCard(
							mContext,userAccount,pid, passwd, amount,params);
				} catch (Exception e) {
					// Any exception is turned into a flag-0 Response carrying the exception
					// message.
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				response = res;
				payEnd();
			}
		};

		mTask.excute();
	}

	/**
	 * The progress dialog is cancelled and the screen replaced only on the two paths that finish
	 * here. When second issuance is needed, the current screen and the progress dialog stay until
	 * doDealResponse reports back through onDealCompelete.
	 */
	private void payEnd() {
		if (response.flag == 0) {
			cancelProgress();
			removeView();
			BaseView view = getPayError(response.errorCode, response.errorMsg);
			addView(view);
		} else {
			order = new AccountRechargeOrder((JSONObject) response.data);
			
			// BackICData is copied from the response's backICData key, so this branch depends on
			// that key.
			if(!StringUtil.dealResponseNeedSecondIssuance(((AccountRechargeOrder)order).BackICData)){
				cancelProgress();
				removeView();
				BaseView view = getPaySucess((AccountRechargeOrder) order);
				addView(view);
			}else{
				
				doDealResponse(((AccountRechargeOrder)order).BackICData);
			}
		}
	}

	@Override
	protected void onInputPasswdCompelete() {
		doRecharge();

	}

	/**
	 * payEnd set order before calling doDealResponse, so the success path reuses it here.
	 */
	@Override
	protected void onDealCompelete(boolean flag) {
		if(flag){
			removeView();
			BaseView view = getPaySucess((AccountRechargeOrder) order);
			addView(view);
		}else{
			reverse();
		}
		
	}
	
	/**
	 * Sends the reversal with flowId from the recharge response field, not from order, and catches
	 * only PayException. onPosExcute shows the error screen with the reversal response's code and
	 * message whatever its flag.
	 */
	private void reverse(){
		
		showProgress("交易失败,正在冲正...");
		CustomerAsyncTask task = new CustomerAsyncTask(mContext) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = PayManager.getInstance(url).reverse(mContext,userAccount, response.flowId);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				cancelProgress();
				removeView();
				BaseView view = getPayError(res.errorCode, res.errorMsg);
				addView(view);
			}

		};
		task.excute();
	}

}
