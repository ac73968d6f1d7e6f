/*
 * Adds the top-up target, read from the "target" key, to the common order fields; it stays null
 * when built from null JSON.
 */
package com.teltalio.customer.enty.order;

import org.json.JSONObject;

/**
 * 手机、游戏等充值订单，多一个充值号码
 */
public class HandyOrder extends BaseOrder {

	private String target;	//充值号码

	public HandyOrder(JSONObject json) {
		super(json);
		if (json != null) {
			target = json.optString("target");
		}
	}

	public String getTarget() {
		return target;
	}
}
