/*
 * Base class for transaction orders built from JSON. It reads only orderId, which optString sets
 * to empty text when the key is missing.
 */
package com.teltalio.payplugin.ui;

import org.json.JSONObject;

/**
 * 交易返回的订单,子类解析各自的字段
 */
public class Order {

	/**
	 * 订单号
	 */
	public String orderId;

	public Order(JSONObject json) {
		orderId = json.optString("orderId");
	}
}
