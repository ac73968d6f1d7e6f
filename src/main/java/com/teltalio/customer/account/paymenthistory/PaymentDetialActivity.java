/*
 * Shows the details of one order. open() packs the Order into the Intent under "order", and
 * onCreate reads it back with getParcelableExtra. When an order is present, onCreate binds the
 * views, shows the signature image only if a sign URL exists, sets the header, and calls
 * showDetial to fill each labelled row. The confirm button calls doLeft. If the extra is missing
 * or cannot be read, the layout appears but no view is bound or filled.
 */
package com.teltalio.customer.account.paymenthistory;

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

public class PaymentDetialActivity extends WeijinBaseActivity implements View.OnClickListener {

	/**
	 * Assigned only from the Intent extra. It stays null when the extra is absent, and then all
	 * view setup in onCreate is skipped.
	 */
	private Order mOrder;
	private TextView orderCustomerName, orderNumber, orderName, orderMoney, orderTarget, orderStatus, orderTime, orderCardNumber;
	private ImageView ivSignData;

	/**
	 * The order goes in under the key "order", the same key onCreate reads with
	 * getParcelableExtra.
	 */
	public static void open(Context activity,Order order){
		Intent intent=new Intent(activity, PaymentDetialActivity.class);
		intent.putExtra("order", order);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_detial);
		// If reading the extra throws, the catch swallows it and mOrder stays null, so the whole
		// binding block below is skipped.
		try {
			mOrder = (Order) getIntent().getParcelableExtra("order");
			
		} catch (Exception e) {
		}
		if (mOrder != null) {
			// Tapping confirm is routed to doLeft in onClick, the same handler as the header's
			// left arrow.
			findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);
			orderCustomerName = (TextView) findViewById(R.id.order_detail_customerName);
			orderNumber = (TextView) findViewById(R.id.order_detail_orderNumber);
			orderName = (TextView) findViewById(R.id.order_detail_orderName);
			orderMoney = (TextView) findViewById(R.id.order_detail_orderMoney);
			orderTarget = (TextView) findViewById(R.id.order_detail_orderTarget);
			orderStatus = (TextView) findViewById(R.id.order_detail_orderStatus);
			orderTime = (TextView) findViewById(R.id.order_detail_orderTime);
			ivSignData=(ImageView)findViewById(R.id.sign);
			// The signature image is loaded and shown only for a non-empty sign URL. Otherwise it
			// is GONE, so it takes no space in the layout.
			if(!StringUtil.isEmpty(mOrder.getSignUrl())){
				ImageManager.getInstace(this).display(ivSignData, mOrder.getSignUrl());
				ivSignData.setVisibility(View.VISIBLE);
			}else{
				ivSignData.setVisibility(View.GONE);
			}
			
			
			setLeft(R.drawable.icon_arrow_left);

			setCenter("交易详细");

			showDetial(mOrder);
		}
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
	 * Each row is an HTML string with a dark label and a grey value, rendered with Html.fromHtml.
	 * The amount is shown in red instead. The merchant name comes from the logged-in user, not
	 * from the order.
	 */
	private void showDetial(Order order) {
		String html;
		html = "<font color=#1F1F1F>商户名称: </font><font color=#909090>"+BaseApplication.getLoginUser().getCustomerName()+"</font>";
		orderCustomerName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易号码: </font><font color=#909090>"+order.getFlowId()+"</font>";
		orderNumber.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易名称: </font><font color=#909090>"+order.getpName()+"</font>";
		orderName.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易金额: </font><font color=#FF0000>"+order.getMoney()+"</font>";
		orderMoney.setText(Html.fromHtml(html));
		
		// The card row is shown only if its view exists and the order has a card number. If the
		// view exists but there is no number, it is hidden.
		if (orderCardNumber != null && !TextUtils.isEmpty(order.getCardNumber())) {
			html = "<font color=#1F1F1F>银行卡号: </font><font color=#909090>"+order.getCardNumber()+"</font>";
			orderCardNumber.setText(Html.fromHtml(html));
			orderCardNumber.setVisibility(View.VISIBLE);
		} else if (orderCardNumber != null) {
			orderCardNumber.setVisibility(View.GONE);
		}
		// The top-up number row is hidden entirely when the order has no target, instead of
		// showing an empty value.
		if (!TextUtils.isEmpty(order.getTarget())) {
			html = "<font color=#1F1F1F>充值号码: </font><font color=#909090>"+order.getTarget()+"</font>";
			orderTarget.setText(Html.fromHtml(html));
			orderTarget.setVisibility(View.VISIBLE);
		} else {
			orderTarget.setVisibility(View.GONE);
		}
		
		html = "<font color=#1F1F1F>交易状态: </font><font color=#909090>"+order.getStatusName()+"</font>";
		orderStatus.setText(Html.fromHtml(html));
		html = "<font color=#1F1F1F>交易时间: </font><font color=#909090>"+order.getOrderTime()+"</font>";
		orderTime.setText(Html.fromHtml(html));
	}
}
