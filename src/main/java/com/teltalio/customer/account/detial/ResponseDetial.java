/*
 * Holds one order's detail record parsed from a JSON object string. The constructor passes the
 * text to ResponseDate and then reads ten string fields by key, which are then exposed through
 * getters and setters, with getCardNumber returning a masked card number.
 */
package com.teltalio.customer.account.detial;

import com.teltalio.customer.ResponseDate;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseDetial extends ResponseDate{
	
	private static final String JSON_FLAG_CUSTOMERNAME = "customerName";
	private static final String JSON_FLAG_STATUS = "status";
	private static final String JSON_FLAG_ORDERNAME = "orderName";
	private static final String JSON_FLAG_TARGET = "target";
	private static final String JSON_FLAG_CUSTOMERID = "customerID";
	private static final String JSON_FLAG_MONEY = "money";
	private static final String JSON_FLAG_ORDERID = "orderId";
	private static final String JSON_FLAG_ORDERTIME = "orderTime";
	private static final String JSON_FLAG_CARDNUMBER = "cardNumber";
	private static final String JSON_FLAG_SIGNURL = "signUrl";
	private String customerName;
	private String status;
	private String orderName;
	private String target;
	private String customerID;
	private String money;
	private String orderId;
	private String orderTime;
	private String cardNumber;
	private String signUrl;
	
	/**
	 * A parse failure is printed and leaves every field null, though the superclass has already
	 * received the same text.
	 */
	public ResponseDetial(String responseDate) {
		super(responseDate);
		try {
			parseJson(responseDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaves all fields null until setters or parseJson fill them.
	 */
	public ResponseDetial() {
	}

	/**
	 * optString returns an empty string for a missing key, so absent fields come back empty
	 * instead of failing; only text that is not a JSON object throws.
	 */
	public void parseJson(String jsonString) throws JSONException {
		JSONObject jsonData = new JSONObject(jsonString);
		customerName = jsonData.optString(JSON_FLAG_CUSTOMERNAME);
		status = jsonData.optString(JSON_FLAG_STATUS);
		orderName = jsonData.optString(JSON_FLAG_ORDERNAME);
		target = jsonData.optString(JSON_FLAG_TARGET);
		customerID = jsonData.optString(JSON_FLAG_CUSTOMERID);
		money = jsonData.optString(JSON_FLAG_MONEY);
		orderId = jsonData.optString(JSON_FLAG_ORDERID);
		orderTime = jsonData.optString(JSON_FLAG_ORDERTIME);
		cardNumber = jsonData.optString(JSON_FLAG_CARDNUMBER);
		signUrl = jsonData.optString(JSON_FLAG_SIGNURL);
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getCardNumber() {
		// Keeps the first six and last four characters with six asterisks between, so
		// "1234567890123456" becomes "123456******3456"; "1234567" gives "123456******4567"
		// because the kept parts overlap. Values of six characters or fewer are returned
		// unchanged.
		if(cardNumber.length()>6){
			// The masked value overwrites the field until setCardNumber replaces it; masking it
			// again yields the same string, since its first six and last four characters are kept.
			cardNumber = cardNumber.substring(0, 6) + "******"+cardNumber.substring(cardNumber.length()-4);
		}
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getSignUrl() {
		return signUrl;
	}

	public void setSignUrl(String signUrl) {
		this.signUrl = signUrl;
	}

}
