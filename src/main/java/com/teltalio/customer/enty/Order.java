/*
 * Transaction record that exists only as a Parcelable: its sole constructor reads from a Parcel,
 * so instances are rebuilt through CREATOR from data written by writeToParcel. All eight fields
 * are strings with getters only.
 */
package com.teltalio.customer.enty;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交易记录（消费、收款明细页面通过 Intent 的 "order" 传递）
 */
public class Order implements Parcelable {

	private String flowId;		//交易号
	private String pName;		//交易名称
	private String money;
	private String cardNumber;
	private String target;		//充值号码
	private String statusName;
	private String orderTime;
	private String signUrl;		//签名图片地址

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one side without
	 * the other shifts every later value.
	 */
	private Order(Parcel in) {
		flowId = in.readString();
		pName = in.readString();
		money = in.readString();
		cardNumber = in.readString();
		target = in.readString();
		statusName = in.readString();
		orderTime = in.readString();
		signUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(flowId);
		dest.writeString(pName);
		dest.writeString(money);
		dest.writeString(cardNumber);
		dest.writeString(target);
		dest.writeString(statusName);
		dest.writeString(orderTime);
		dest.writeString(signUrl);
	}

	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {

		@Override
		public Order createFromParcel(Parcel source) {
			return new Order(source);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

	public String getFlowId() {
		return flowId;
	}

	public String getpName() {
		return pName;
	}

	public String getMoney() {
		return money;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getTarget() {
		return target;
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
