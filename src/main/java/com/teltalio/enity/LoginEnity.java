package com.teltalio.enity;

import org.json.JSONObject;

/**
 * The P2P module's current user, as stored by P2PApplication (prefs "P2P", key "user"). The JSON
 * keys are the ones the main screen writes from the app's extras: customerID, P2PAccountID,
 * accountType, mobilePhone, name, age, province, city, industry, marriage, wage.
 */
public class LoginEnity {

	private String customerID;
	/** P2P 账户ID（P2PAccountID） */
	private String memberId;
	/** 0 正式用户, 1 注册用户 */
	private String accountType;
	private String mobilePhone;
	private String name;
	private String age;
	private String province;
	private String city;
	private String industry;
	private String isMarried;
	private String wage;

	/**
	 * Null input gives null. optString turns a missing key into "".
	 */
	public static LoginEnity onParseResponse(JSONObject json) {
		if (json == null) {
			return null;
		}
		LoginEnity loginEnity = new LoginEnity();
		loginEnity.customerID = json.optString("customerID");
		loginEnity.memberId = json.optString("P2PAccountID");
		loginEnity.accountType = json.optString("accountType");
		loginEnity.mobilePhone = json.optString("mobilePhone");
		loginEnity.name = json.optString("name");
		loginEnity.age = json.optString("age");
		loginEnity.province = json.optString("province");
		loginEnity.city = json.optString("city");
		loginEnity.industry = json.optString("industry");
		loginEnity.isMarried = json.optString("marriage");
		loginEnity.wage = json.optString("wage");
		return loginEnity;
	}

	public String getCustomerID() {
		return customerID;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getIndustry() {
		return industry;
	}

	public String getIsMarried() {
		return isMarried;
	}

	public String getWage() {
		return wage;
	}
}
