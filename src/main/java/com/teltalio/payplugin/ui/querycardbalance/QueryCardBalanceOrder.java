/*
 * Balance-query result, built from the server JSON by the Order base and then this constructor.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import com.teltalio.payplugin.ui.Order;

import org.json.JSONObject;

/**
 * 银行卡余额查询的返回结果
 */
public class QueryCardBalanceOrder extends Order {

	/**
	 * 卡号(服务端不返回,由刷卡结果填入)
	 */
	public String cardNumber;

	/**
	 * 卡内余额
	 */
	public String cardBalance;

	/**
	 * 返回的IC卡数据
	 */
	public String backICData;

	public QueryCardBalanceOrder(JSONObject json) {
		super(json);
		// optString gives an empty string for a missing key, so a missing field becomes "" rather
		// than null.
		cardNumber = json.optString("cardNumber");
		cardBalance = json.optString("cardBalance");
		backICData = json.optString("backICData");
	}
}
