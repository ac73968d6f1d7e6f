/*
 * Mutable holder for one fast-payment order. It is filled through setters and read by the channel
 * launchers, and each launcher copies only the fields its screen needs into Intent extras. No
 * field has a default, so every getter returns null until its setter is called.
 */
package com.teltalio.fastpayment;

import java.util.Date;

public class FastPaymentParams {

	private String postUrl;// 第三方请求地址
	private String postData;// 请求数据体
	private String money;// 充值金额

	/**
	 * Selects the channel in FastPaymentController; it must be non-empty or start throws.
	 */
	private String tag;
	
	private String userAccountID;//用户userAccountId
	/**
	 * Sent as the merchantid extra by OneNinePay.
	 */
	private String angencyId;//商户号
	/**
	 * OneNinePay sends this one value as both merchantname and shopname.
	 */
	private String angencyName;
	private String angencyKey;
	/**
	 * Sent by OneNinePay as the payment notification address, notifyurlforpay.
	 */
	private String backUrl;
	private String url;   //商户地址
	private String customerName;//客户名称
	private String orderId;
	
	private String shopeName; //商家名称
	private String deviceModel;  //手机型号
	private String goodsName;    //商品名称
	
	/**
	 * Kept as a Date object, not formatted text; the ChinaBank and YJ launchers pass it on as a
	 * Serializable extra.
	 */
	private Date orderTime;  //订单时间
	
	


	public Date getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}

	public String getPostData() {
		return postData;
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getShopeName() {
		return shopeName;
	}

	public void setShopeName(String shopeName) {
		this.shopeName = shopeName;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getAngencyId() {
		return angencyId;
	}

	public void setAngencyId(String angencyId) {
		this.angencyId = angencyId;
	}

	public String getAngencyName() {
		return angencyName;
	}

	public void setAngencyName(String angencyName) {
		this.angencyName = angencyName;
	}

	public String getAngencyKey() {
		return angencyKey;
	}

	public void setAngencyKey(String angencyKey) {
		this.angencyKey = angencyKey;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	
	/**
	 * Passed by OneNinePay as identitycode.
	 */
	private String verify;

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	/**
	 * OneNinePay uses this as orderno, while orderId goes to the ChinaBank and YJ screens.
	 */
	private String backOrderID;
	/**
	 * Prefixed to userAccountID by OneNinePay to form merchantuserid, e.g. "P1" and "42" give
	 * "P142".
	 */
	private String platID;

	public String getBackOrderID() {
		return backOrderID;
	}

	public void setBackOrderID(String backOrderID) {
		this.backOrderID = backOrderID;
	}

	public String getPlatID() {
		return platID;
	}

	public void setPlatID(String platID) {
		this.platID = platID;
	}
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setDeviceModel(String deviceModel){
		this.deviceModel=deviceModel;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public void setUserAccountID(String userAccountID){
		this.userAccountID=userAccountID;
	}
	public String getUserAccountID() {
		return userAccountID;
	}


}
