/*
 * Adds a bank card number to the common order fields.
 */
package com.teltalio.customer.enty.order;

import org.json.JSONObject;

/**
 * 账户充值、刷卡充值订单，多一个银行卡号
 */
public class RechargeOrder extends BaseOrder {

	private String cardNumber;

	public RechargeOrder(JSONObject json) {
		super(json);
		if (json != null) {
			cardNumber = json.optString("cardNumber");
		}
	}

	/**
	 * 只显示前6位和后4位，中间用*代替；服务器已遮盖的卡号原样返回
	 */
	public String getCardNumber() {
		// Example: a 16-digit number becomes its first 6 digits, six asterisks and its last 4.
		// Numbers of 10 characters or fewer come back unchanged.
		if (cardNumber != null && cardNumber.length() > 10
				&& cardNumber.indexOf('*') < 0) {
			return cardNumber.substring(0, 6) + "******"
					+ cardNumber.substring(cardNumber.length() - 4);
		}
		return cardNumber;
	}
}
