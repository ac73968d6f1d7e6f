/*
 * Shows the detail screen for one order. onCreate binds the views and reads the "orderId" intent
 * extra in init, then getOrderDetail fetches the order on a CustomerAsyncTask. The response passes
 * through onParseResponse and then showOrderDetail. Subclasses override both to return their own
 * BaseOrder subtype and to append extra rows to getProductViewGroup built with getItemView. The
 * protected order field is written by the fetch and read by every display method. The confirm
 * button calls doConfirm, and refurshOrder runs the same fetch and redraw again.
 */
package com.teltalio.customer.order;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.image.ImageManager;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

public class BaseOrderActivity extends WeijinBaseActivity implements
		View.OnClickListener {

	/**
	 * Set once in init from the intent; every fetch uses it, reloads included.
	 */
	private String orderID;
	/**
	 * Null until the first successful fetch; subclasses cast it to the subtype their
	 * onParseResponse created.
	 */
	protected BaseOrder order;
	private TextView orderCustomerName, orderNumber, orderName, orderMoney,
			orderStatus, orderTime, orderFee, orderCredit;
	
	private ImageView ivSignData;

	private LinearLayout llyProduct;

	private TextView tvConfirm;

	private LayoutInflater inflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order);
		// init must come first, because the fetch reads orderID and its result is written into the
		// views bound there.
		init();
		getOrderDetail();

	};

	private void init() {
		orderCustomerName = (TextView) findViewById(R.id.order_detail_customerName);
		orderNumber = (TextView) findViewById(R.id.order_detail_orderNumber);
		orderName = (TextView) findViewById(R.id.order_detail_orderName);
		orderMoney = (TextView) findViewById(R.id.order_detail_orderMoney);
		orderStatus = (TextView) findViewById(R.id.order_detail_orderStatus);
		orderTime = (TextView) findViewById(R.id.order_detail_orderTime);
		orderFee = (TextView) findViewById(R.id.order_detail_orderFee);
		ivSignData = (ImageView) findViewById(R.id.sign);
		llyProduct = (LinearLayout) findViewById(R.id.order_detail_products);
		orderCredit = (TextView) findViewById(R.id.order_detail_integral);

		orderID = getIntent().getStringExtra("orderId");

		tvConfirm = (TextView) findViewById(com.teltalio.p2p.R.id.confirm);
		tvConfirm.setOnClickListener(this);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("交易详细");
	}

	private void getOrderDetail() {
		// res is filled off the main thread in doInBack and read in onPosExcute, so the fallback
		// response below keeps it non-null for that check.
		CustomerAsyncTask task = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				this.setMessage("获取订单详细");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = BaseOrderActivity.this.getApi().getOrderDetail(
							BaseOrderActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							orderID);
				} catch (PayException e) {
					e.printStackTrace();
					// A PayException becomes a flag 0 response carrying the exception message,
					// which onPosExcute shows the same way as a server error.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					BaseOrderActivity.this.showMsg(res.errorMsg);
				} else {
					// order is overwritten even when parsing returns null; in that case the screen
					// keeps its previous contents.
					order = onParseResponse(res);
					if (order != null) {
						showOrderDetail();
					}
				}
			}

		};
		task.excute();
	}

	protected void showOrderDetail() {
		// A reload shows the subclass rows afresh.
		llyProduct.removeAllViews();
		// Each row is one HTML string with a dark label and a coloured value: money, credit and
		// fee are red, the rest are grey. A null getter result appears as the text null through
		// string concatenation. The merchant name comes from the logged-in user, not from the
		// order.
		String html_1 = "<font color=#1F1F1F>商户名称: </font><font color=#909090>"
				+ BaseApplication.getLoginUser().getCustomerName() + "</font>";
		orderCustomerName.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>交易号码: </font><font color=#909090>"
				+ order.getOrderId() + "</font>";
		orderNumber.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>交易名称: </font><font color=#909090>"
				+ order.getOrderName() + "</font>";
		orderName.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>交易金额: </font><font color=#FF0000>"
				+ order.getMoney() + "</font>";
		orderMoney.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>积分: </font><font color=#FF0000>"
				+ order.getCredit() + "</font>";
		orderCredit.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>手续  费: </font><font color=#FF0000>"
				+ order.getFee() + "</font>";
		orderFee.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>交易状态: </font><font color=#909090>"
				+ order.getStatusName() + "</font>";
		orderStatus.setText(Html.fromHtml(html_1));

		html_1 = "<font color=#1F1F1F>交易时间: </font><font color=#909090>"
				+ order.getOrderTime() + "</font>";
		orderTime.setText(Html.fromHtml(html_1));

	
		
		// The signature image is loaded only when the order has a non-empty sign URL; otherwise
		// GONE removes the view from the layout so it takes no space.
		if (!StringUtil.isEmpty(order.getSignUrl())){
			ImageManager.getInstace(this).display(ivSignData, order.getSignUrl());
			ivSignData.setVisibility(View.VISIBLE);
		}else 
			ivSignData.setVisibility(View.GONE);
	
	
	}

	protected ViewGroup getProductViewGroup() {
		return llyProduct;
	}

	/**
	 * Default confirm action, also used by subclasses when no order-specific action applies.
	 */
	protected void doConfirm() {
		this.doLeft();
	}

	protected void setConfirmText(String textConfirmTex) {
		tvConfirm.setText(textConfirmTex);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == com.teltalio.p2p.R.id.confirm) {
			doConfirm();
		}
	}

	protected void refurshOrder() {
		getOrderDetail();
	}

	/**
	 * The row is inflated with no parent, so the layout's own root params are not applied; the
	 * params set here make each row full width with a 1 pixel top gap. The cast requires the root
	 * of order_item to be a TextView, and the inflater is created on first use and then reused.
	 */
	protected View getItemView() {
		if (inflater == null)
			inflater = LayoutInflater.from(this);
		TextView view = (TextView) inflater.inflate(R.layout.order_item, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 1, 0, 0);
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * The base version wraps res.data, which must be a JSONObject, in a plain BaseOrder and never
	 * returns null.
	 */
	protected BaseOrder onParseResponse(Response res) {
		return new BaseOrder((JSONObject) res.data);
	}

}
