/*
 * Reads a withdrawal result from the Response data object into strings, renaming the server keys:
 * dealType becomes consumeType, createTime becomes date, flowId becomes orderNum and money becomes
 * realMoney.
 */
package com.teltalio.customer.account;

import com.teltalio.pay.http.Response;

import org.json.JSONObject;

/**
 * 提现结果，来自 deposit 接口成功时的 Response.data
 */
public class ResponseDeposit {

	private String customerID;
	private String customerName;
	private String consumeType;	//交易类型
	private String cardNumber;	//到账卡号
	private String date;
	private String orderNum;
	private String realMoney;	//实际到账金额

	public ResponseDeposit(Response res) {
		// res.data must be a non-null JSONObject; anything else makes construction throw.
		JSONObject json = (JSONObject) res.data;
		// optString turns each missing key into an empty string, so the getters never return null.
		customerID = json.optString("customerID");
		customerName = json.optString("customerName");
		consumeType = json.optString("dealType");
		cardNumber = json.optString("cardNumber");
		date = json.optString("createTime");
		orderNum = json.optString("flowId");
		realMoney = json.optString("money");
	}

	public String getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getConsumeType() {
		return consumeType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getDate() {
		return date;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getRealMoney() {
		return realMoney;
	}
}
