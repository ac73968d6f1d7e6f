/*
 * Common order fields shared by the order subclasses, read from JSON keys of the same names.
 * getBaseOrders turns a JSON array into a list for order listings. Subclasses call this
 * constructor first and then read their own keys.
 */
package com.teltalio.customer.enty.order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单（订单列表的一项，或订单详情）
 * 键名为 Pay 解析后的名称：orderId, code, orderName, money, credit, fee, statusName, orderTime, signUrl
 */
public class BaseOrder {

	private String orderId;		//交易号码
	private String code;		//产品类别，决定详情页面
	private String orderName;	//交易名称
	private String money;
	private String credit;		//积分
	private String fee;			//手续费
	private String statusName;
	private String orderTime;
	private String signUrl;		//签名图片地址

	/**
	 * json为null时各字段保持null
	 */
	public BaseOrder(JSONObject json) {
		// With a non-null json every field becomes a string, empty when its key is missing,
		// because optString returns an empty string for absent keys.
		if (json != null) {
			orderId = json.optString("orderId");
			code = json.optString("code");
			orderName = json.optString("orderName");
			money = json.optString("money");
			credit = json.optString("credit");
			fee = json.optString("fee");
			statusName = json.optString("statusName");
			orderTime = json.optString("orderTime");
			signUrl = json.optString("signUrl");
		}
	}

	/**
	 * 解析订单列表，不是对象的项跳过
	 */
	public static List<BaseOrder> getBaseOrders(JSONArray jsonArray) {
		// A null array gives an empty list.
		ArrayList<BaseOrder> orders = new ArrayList<BaseOrder>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				orders.add(new BaseOrder(json));
			}
		}
		return orders;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getCode() {
		return code;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getMoney() {
		return money;
	}

	public String getCredit() {
		return credit;
	}

	public String getFee() {
		return fee;
	}

	public String getStatusName() {
		return statusName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getSignUrl() {
		return signUrl;
	}
}
