/*
 * Read-only snapshot of a fast-payment recharge order built from one JSON object. Each field is
 * read with optString, so a missing key leaves an empty string, not null. Key case differs between
 * fields, for example orderId and money but Tag, PostUrl and PostData, so the keys here must match
 * exactly what the response parser writes or the fields stay empty.
 */
package com.teltalio.model.order;

import org.json.JSONObject;

/**
 * 快速充值订单: fastpaymentrecharge 下单返回的数据(Pay.parseFastPaymentRechargeResponse 整理后的键)
 */
public class FastPaymentOrder {

	private String orderId;// 订单号
	private String orderName;// 订单名称
	private String orderTime;// 下单时间 yyyy-MM-dd HH:mm:ss
	private String money;// 金额
	private String tag;// 支付渠道
	private String angencyId;// 商户号
	private String angencyName;// 商户名称
	private String angencyKey;// 商户密钥
	private String backUrl;// 支付回调地址
	private String verfify;// 校验码
	private String backOrderId;// 渠道订单号
	private String platId;// 平台号
	private String postUrl;// 第三方请求地址
	private String postData;// 请求数据体

	/**
	 * json must not be null; a null argument throws NullPointerException on the first read.
	 */
	public FastPaymentOrder(JSONObject json) {
		orderId = json.optString("orderId");
		orderName = json.optString("orderName");
		orderTime = json.optString("orderTime");
		money = json.optString("money");
		tag = json.optString("Tag");
		angencyId = json.optString("AngencyID");
		angencyName = json.optString("AngencyName");
		angencyKey = json.optString("AngencyKey");
		backUrl = json.optString("BackUrl");
		verfify = json.optString("Verfify");
		backOrderId = json.optString("BackOrderID");
		platId = json.optString("PlatID");
		postUrl = json.optString("PostUrl");
		postData = json.optString("PostData");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderName() {
		return orderName;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getMoney() {
		return money;
	}

	public String getTag() {
		return tag;
	}

	public String getAngencyId() {
		return angencyId;
	}

	public String getAngencyName() {
		return angencyName;
	}

	public String getAngencyKey() {
		return angencyKey;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public String getVerfify() {
		return verfify;
	}

	public String getBackOrderId() {
		return backOrderId;
	}

	public String getPlatId() {
		return platId;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getPostData() {
		return postData;
	}

}
