/*
 * Order for a bound-card recharge. It adds nothing and parses the same fields as
 * AccountRechargeOrder.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import com.teltalio.payplugin.ui.pay.AccountRechargeOrder;

import org.json.JSONObject;

/**
 * 绑定卡充值的订单,服务端返回与银行卡充值相同的字段
 */
public class BindCardRechargeOrder extends AccountRechargeOrder {

	public BindCardRechargeOrder(JSONObject json) {
		super(json);
	}
}
