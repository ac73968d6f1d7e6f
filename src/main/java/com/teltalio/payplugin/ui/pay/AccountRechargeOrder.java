/*
 * Holds the fields of a successful recharge response, read from the JSON data after the same
 * object is passed to Order's constructor.
 */
package com.teltalio.payplugin.ui.pay;

import com.teltalio.payplugin.ui.Order;

import org.json.JSONObject;

public class AccountRechargeOrder extends Order{
	
	/**
	 * 返回的IC卡数据
	 */
	public String BackICData;

	/**
	 * 商户编号
	 */
	public String customerID;

	/**
	 * 商户名称
	 */
	public String customerName;
	
	/**
	 * 商户号
	 */
	public String customerNumber;

	/**
	 * 终端编号
	 */
	public String terminalNumber;

	/**
	 * 卡号
	 */
	public String cardNumber;

	/**
	 * 交易类型
	 */
	public String dealType;

	/**
	 * 单位银行卡受理号
	 */
	public String singleInstitution;

	/**
	 * 发卡机构代码
	 */
	public String issueCardInstitution;

	/**
	 * 交易时间
	 */
	public String createTime;

	/**
	 * 交易标识
	 */
	public String flowId;

	/**
	 * 交易金额
	 */
	public String money;

	/**
	 * 批次号
	 */
	public String batchNumber;

	/**
	 * 授权码
	 */
	public String grantNumber;

	/**
	 * 参考号
	 */
	public String referenceNumber;

	public AccountRechargeOrder(JSONObject json) {
		// Each field is read with optString, so a missing key yields an empty string instead of a
		// JSONException.
		super(json);
		// 商户编号
		customerID = json.optString("customerID");
		customerName = json.optString("customerName");
		customerNumber = json.optString("customerNumber");
		terminalNumber = json.optString("terminalNumber");
		cardNumber = json.optString("cardNumber");
		dealType = json.optString("dealType");
		singleInstitution = json.optString("singleInstitution");
		issueCardInstitution = json.optString("issueCardInstitution");
		createTime = json.optString("createTime");
		flowId = json.optString("flowId");
		money = json.optString("money");
		batchNumber = json.optString("batchNumber");
		grantNumber = json.optString("grantNumber");
		referenceNumber = json.optString("referenceNumber");
		// The JSON key is backICData with a lowercase b, while the field is BackICData;
		// AccountRecharge passes this value to the second-issuance check.
		BackICData = json.optString("backICData");
	}
}
