/*
 * Shows one transaction's detail, fetched by its id each time the screen resumes. open() passes
 * the id under the "detial" extra; onCreate reads it and binds the views. onResume calls
 * getHistoryDetial, which shows a progress dialog and runs the request on a new thread. The thread
 * reports back through mHandler: message 1 carries a ResponseDetial for showDetial, and message 0
 * carries a failed Response whose code and message are shown. mProgress is shared by the loader,
 * the handler and onDestroy.
 */
package com.teltalio.customer.account.detial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.utils.image.ImageManager;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

public class ShowAccountDetialActivity extends WeijinBaseActivity implements
		View.OnClickListener {
	private TextView orderCustomerName;
	private TextView orderNumber;
	private TextView orderName;
	private TextView orderMoney;
	private TextView orderStatus;
	private TextView orderTarget;
	private TextView orderCardNumber;
	private TextView orderTime;
	private ProgressDialog mProgress;
	private ImageView ivSignData;
	private String mDetialId;

	/**
	 * Starts this screen for one transaction; the id string is its only input and reaches the
	 * request unchanged through mDetialId.
	 */
	public static void open(Context context, String detial) {
		Intent intent = new Intent(context, ShowAccountDetialActivity.class);
		intent.putExtra("detial", detial);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detial_account);
		try {
			// A missing extra leaves mDetialId null, and that null is then passed to the request
			// as it is.
			mDetialId = getIntent().getStringExtra("detial");
		} catch (Exception e) {
		}
		// The confirm button calls BaseApplication.exit() instead of finishing only this screen.
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("交易详细");

		orderCustomerName = (TextView) findViewById(R.id.order_detail_customerName);
		orderNumber = (TextView) findViewById(R.id.order_detail_orderNumber);
		orderName = (TextView) findViewById(R.id.order_detail_orderName);
		orderMoney = (TextView) findViewById(R.id.order_detail_orderMoney);
		orderTarget = (TextView) findViewById(R.id.order_detail_orderTarget);
		orderStatus = (TextView) findViewById(R.id.order_detail_orderStatus);
		orderTime = (TextView) findViewById(R.id.order_detail_orderTime);
		ivSignData = (ImageView) findViewById(R.id.sign);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refetches the detail every time the screen returns
		// to the foreground.
		getHistoryDetial();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from a load that is still running from staying attached
		// to the destroyed window.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		this.finish();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.teltalio.p2p.R.id.confirm:
			BaseApplication.getInstance().exit();
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views;
	 * what selects the branch, and obj holds the payload type that branch casts to.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each branch closes the dialog opened by getHistoryDetial before it updates the
				// screen.
				mProgress.dismiss();
				ResponseDetial res = (ResponseDetial) msg.obj;
				showDetial(res);
				break;
			case 0:
				mProgress.dismiss();
				Response re = (Response) msg.obj;
				showMsg(re.errorCode + ":" + re.errorMsg);
				break;
			default:
				break;
			}
		};
	};

	private void getHistoryDetial() {
		// A dialog from an earlier resume is closed first, so only the newest dialog is on screen
		// and referenced by mProgress.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mProgress = new ProgressDialog(this);
		mProgress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the main thread; flag 1 means success, and res.data is passed as
					// text to the ResponseDetial constructor.
					Response res = getApi().getOrderDetail(
							ShowAccountDetialActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							mDetialId);
					if (res.flag == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = new ResponseDetial(res.data.toString());
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// Any flag other than 1 is rewritten to 0, so the message's what value
						// selects the handler's error branch.
						res.flag = 0;
						msg.what = res.flag;
						msg.obj = res;
						mHandler.sendMessage(msg);
					}
				} catch (PayException e) {
					// 展示错误信息
					Message msg = new Message();
					// A PayException is packed into a fresh Response with flag 0 and the exception
					// message, so the handler shows it like any other error.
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

	/**
	 * Each row is built as HTML, with the label in dark grey followed by the value in grey (red
	 * for the amount); an order id of 1001, for example, renders as 交易号码: 1001. The merchant name
	 * comes from the logged-in user, not from the response.
	 */
	private void showDetial(ResponseDetial mResponseDetial) {
		String html;
		html = "<font color=#1F1F1F>商户名称: </font><font color=#909090>"
				+ BaseApplication.getLoginUser().getCustomerName() + "</font>";
		orderCustomerName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易号码: </font><font color=#909090>"
				+ mResponseDetial.getOrderId() + "</font>";
		orderNumber.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易名称: </font><font color=#909090>"
				+ mResponseDetial.getOrderName() + "</font>";
		orderName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易金额: </font><font color=#FF0000>"
				+ mResponseDetial.getMoney() + "</font>";
		orderMoney.setText(Html.fromHtml(html));
		if (orderCardNumber != null
				&& TextUtils.isEmpty(mResponseDetial.getCardNumber()) == false) {
			html = "<font color=#1F1F1F>银行卡号: </font><font color=#909090>"
					+ mResponseDetial.getCardNumber() + "</font>";
			orderCardNumber.setText(Html.fromHtml(html));
			orderCardNumber.setVisibility(View.VISIBLE);
		} else if (orderCardNumber != null) {
			orderCardNumber.setVisibility(View.GONE);
		}

		// The recharge number row is shown only when the response carries a target; otherwise GONE
		// removes it from the layout.
		if (TextUtils.isEmpty(mResponseDetial.getTarget()) == false) {
			html = "<font color=#1F1F1F>充值号码: </font><font color=#909090>"
					+ mResponseDetial.getTarget() + "</font>";
			orderTarget.setText(Html.fromHtml(html));
			orderTarget.setVisibility(View.VISIBLE);
		} else {
			orderTarget.setVisibility(View.GONE);
		}

		html = "<font color=#1F1F1F>交易状态: </font><font color=#909090>"
				+ mResponseDetial.getStatus() + "</font>";
		orderStatus.setText(Html.fromHtml(html));

		html = "<font color=#1F1F1F>交易时间: </font><font color=#909090>"
				+ mResponseDetial.getOrderTime() + "</font>";
		orderTime.setText(Html.fromHtml(html));

		// The signature image is loaded through ImageManager only when a URL is present, and
		// hidden otherwise.
		if (!StringUtil.isEmpty(mResponseDetial.getSignUrl())) {
			ImageManager.getInstace(this).display(ivSignData,
					mResponseDetial.getSignUrl());
			ivSignData.setVisibility(View.VISIBLE);
		} else {
			ivSignData.setVisibility(View.GONE);
		}
	}

}
