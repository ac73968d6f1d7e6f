/*
 * Shows the receipt of a completed payment. setOrder stores an AccountRechargeOrder, and init then
 * binds the confirm button and fills each labelled TextView from that order's fields. setOrder
 * must come before init, because init reads the order only once; with no order the labels keep
 * their layout text. Pressing confirm reports completion to the BaseView listener with an empty
 * string.
 */
package com.teltalio.payplugin.ui.pay;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

/**
 * 付款成功界面: 显示签购单内容,确定后进入签名
 */
public class PaySucess extends BaseView implements View.OnClickListener {
	private AccountRechargeOrder order;

	public PaySucess(Context context) {
		super(context);
	}

	public void setOrder(AccountRechargeOrder order) {
		this.order = order;
	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		if (order != null) {
			setContent(R.id.pay_result_customerName, R.string.pay_result_customerName, order.customerName);
			setContent(R.id.pay_result_custoneNumber, R.string.pay_result_custoneNumber, order.customerNumber);
			setContent(R.id.pay_result_terminalNumber, R.string.pay_result_terminalNumber, order.terminalNumber);
			setContent(R.id.pay_result_customerID, R.string.pay_result_customerID, order.customerID);
			setContent(R.id.pay_result_cardNumber, R.string.pay_result_cardNumber, order.cardNumber);
			setContent(R.id.pay_result_dealType, R.string.pay_result_dealType, order.dealType);
			setContent(R.id.pay_result_flowId, R.string.pay_result_flowId, order.flowId);
			setContent(R.id.pay_result_singleInstitution, R.string.pay_result_singleInstitution, order.singleInstitution);
			setContent(R.id.pay_result_issueCardInstitution, R.string.pay_result_issueCardInstitution, order.issueCardInstitution);
			setContent(R.id.pay_result_createTime, R.string.pay_result_createTime, order.createTime);
			setContent(R.id.pay_result_money, R.string.pay_result_money, "(RMB) " + order.money);
			setContent(R.id.pay_result_batchNumber, R.string.pay_result_batchNumber, order.batchNumber);
			setContent(R.id.pay_result_grantNumber, R.string.pay_result_grantNumber, order.grantNumber);
			setContent(R.id.pay_result_referenceNumber, R.string.pay_result_referenceNumber, order.referenceNumber);
		}
	}

	/**
	 * Each line is the label string followed by the value; a null value leaves only the label.
	 */
	private void setContent(int id, int labelId, String content) {
		TextView tv = (TextView) getContentView().findViewById(id);
		tv.setText(getContext().getString(labelId) + (content == null ? "" : content));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_pay_sucess;
	}

	@Override
	public void onClick(View v) {
		if (mBaseViewListener != null) {
			// The empty string is the only result passed, so the listener learns only that the
			// screen was confirmed.
			mBaseViewListener.onCompelete("");
		}
	}
}
