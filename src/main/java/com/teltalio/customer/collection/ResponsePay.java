/*
 * Reads a card-payment receipt from the Response data object into string fields, one optString per
 * server key, each one exposed by a getter.
 */
package com.teltalio.customer.collection;

import com.teltalio.pay.http.Response;

import org.json.JSONObject;

/**
 * 刷卡交易凭证，来自刷卡充值成功时的 Response.data
 */
public class ResponsePay {

	/**
	 * These fields are set only in the constructor and have no setters, so an instance does not
	 * change after it is built.
	 */
	private String customerID;
	private String customerName;
	private String custoneNumber;		//客户编号
	private String terminalNumber;
	private String cardNumber;
	private String dealType;
	private String flowId;
	private String singleInstitution;	//收单机构
	private String issueCardInstitution;	//发卡机构
	private String createTime;
	private String money;
	private String batchNumber;
	private String grantNumber;			//授权号
	private String referenceNumber;		//参考号

	public ResponsePay(Response res) {
		// res.data must be a non-null JSONObject; otherwise construction throws.
		JSONObject json = (JSONObject) res.data;
		// Each missing key becomes an empty string, so no getter returns null; apart from
		// customerNumber, each field keeps the name of its server key.
		customerID = json.optString("customerID");
		customerName = json.optString("customerName");
		// The server key customerNumber is stored as custoneNumber and read back through
		// getCustoneNumber.
		custoneNumber = json.optString("customerNumber");
		terminalNumber = json.optString("terminalNumber");
		cardNumber = json.optString("cardNumber");
		dealType = json.optString("dealType");
		flowId = json.optString("flowId");
		singleInstitution = json.optString("singleInstitution");
		issueCardInstitution = json.optString("issueCardInstitution");
		createTime = json.optString("createTime");
		// money keeps the server's text as it is, with no number parsing or formatting.
		money = json.optString("money");
		batchNumber = json.optString("batchNumber");
		// grantNumber and referenceNumber are kept as text, so leading zeros survive.
		grantNumber = json.optString("grantNumber");
		referenceNumber = json.optString("referenceNumber");
	}

	public String getCustomerID() {
		return customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public String getCustoneNumber() {
		return custoneNumber;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getDealType() {
		return dealType;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getSingleInstitution() {
		return singleInstitution;
	}

	public String getIssueCardInstitution() {
		return issueCardInstitution;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMoney() {
		return money;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public String getGrantNumber() {
		return grantNumber;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}
}
