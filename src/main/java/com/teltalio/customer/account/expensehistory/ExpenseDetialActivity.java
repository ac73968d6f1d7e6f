/*
 * Shows one order's detail from an Order object handed over in the intent, without any network
 * request. open() stores the Order under the "order" extra. onCreate reads it, binds the views,
 * loads the signature image and then calls showDetial to fill the rows. When the extra is missing
 * or unreadable, onCreate stops right after setting the layout, leaving the header, the button
 * listener and the rows unset.
 */
package com.teltalio.customer.account.expensehistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Order;
import com.teltalio.customer.utils.image.ImageManager;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.StringUtil;

public class ExpenseDetialActivity extends WeijinBaseActivity implements
		View.OnClickListener {
	private TextView orderCustomerName;
	private TextView orderNumber;
	private TextView orderName;
	private TextView orderMoney;
	private TextView orderStatus;
	private TextView orderTarget;
	private TextView orderCardNumber;
	private TextView orderTime;
	private Order mOrder;
	private ImageView ivSignData;

	/**
	 * The Order travels as a Parcelable, so the screen works on the copy read back under the same
	 * key.
	 */
	public static void open(Context context, Order order) {
		Intent intent = new Intent(context, ExpenseDetialActivity.class);
		intent.putExtra("order", order);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expense_detial);
		try {
			mOrder = getIntent().getParcelableExtra("order");
		} catch (Exception e) {
		}
		// Without an order nothing below runs, so showDetial is never reached with a null
		// argument.
		if (mOrder == null) {
			return;
		}
		// Confirm goes through doLeft, the same path as the header's left button.
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
		orderCustomerName = (TextView) findViewById(R.id.order_detail_customerName);
		orderNumber = (TextView) findViewById(R.id.order_detail_orderNumber);
		orderName = (TextView) findViewById(R.id.order_detail_orderName);
		orderMoney = (TextView) findViewById(R.id.order_detail_orderMoney);
		orderTarget = (TextView) findViewById(R.id.order_detail_orderTarget);
		orderStatus = (TextView) findViewById(R.id.order_detail_orderStatus);
		orderTime = (TextView) findViewById(R.id.order_detail_orderTime);
		ivSignData = (ImageView) findViewById(R.id.sign);
		// The signature image is shown only for a non-empty URL, loaded through ImageManager, and
		// removed from the layout otherwise.
		if (!StringUtil.isEmpty(mOrder.getSignUrl())) {
			ImageManager.getInstace(this).display(ivSignData,
					mOrder.getSignUrl());
			ivSignData.setVisibility(View.VISIBLE);
		} else {
			ivSignData.setVisibility(View.GONE);
		}

		setLeft(R.drawable.icon_arrow_left);
		setCenter("交易详细");
		showDetial(mOrder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.teltalio.p2p.R.id.confirm:
			doLeft();
			break;

		default:
			break;
		}
	}

	/**
	 * Fills each row with an HTML label in dark grey and the value in grey, with the amount in
	 * red. The number row shows the flow id and the status row the status name; a flow id of 8801,
	 * for example, renders as 交易号码: 8801.
	 */
	private void showDetial(Order order) {
		String html;
		html = "<font color=#1F1F1F>商户名称: </font><font color=#909090>"
				+ BaseApplication.getLoginUser().getCustomerName() + "</font>";
		orderCustomerName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易号码: </font><font color=#909090>"
				+ order.getFlowId() + "</font>";
		orderNumber.setText(Html.fromHtml(html));

		html = "<font color=#1F1F1F>交易名称: </font><font color=#909090>"
				+ order.getpName() + "</font>";
		orderName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易金额: </font><font color=#FF0000>"
				+ order.getMoney() + "</font>";
		orderMoney.setText(Html.fromHtml(html));
		if (orderCardNumber != null
				&& TextUtils.isEmpty(order.getCardNumber()) == false) {
			html = "<font color=#1F1F1F>银行卡号: </font><font color=#909090>"
					+ order.getCardNumber() + "</font>";
			orderCardNumber.setText(Html.fromHtml(html));
			orderCardNumber.setVisibility(View.VISIBLE);
		} else if (orderCardNumber != null) {
			orderCardNumber.setVisibility(View.GONE);
		}
		// The recharge number row appears only when the order has a target; GONE removes it, so no
		// blank line is left.
		if (TextUtils.isEmpty(order.getTarget()) == false) {
			html = "<font color=#1F1F1F>充值号码: </font><font color=#909090>"
					+ order.getTarget() + "</font>";
			orderTarget.setText(Html.fromHtml(html));
			orderTarget.setVisibility(View.VISIBLE);
		} else {
			orderTarget.setVisibility(View.GONE);
		}
		html = "<font color=#1F1F1F>交易状态: </font><font color=#909090>"
				+ order.getStatusName() + "</font>";
		orderStatus.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易时间: </font><font color=#909090>"
				+ order.getOrderTime() + "</font>";
		orderTime.setText(Html.fromHtml(html));
	}

}
