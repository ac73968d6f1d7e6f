/*
 * Holds one bound card's fields as plain strings. onParseResponse copies each JSON key into its
 * field. The getter and setter pairs then read or replace values one by one, so an instance can
 * also be built with the default constructor and filled in through the setters. Parsing converts
 * no types and checks no values.
 */
package com.teltalio.enity;

import org.json.JSONObject;

/**
 * One bank card bound to the P2P account (an entry of GetBankCardList's "Cards"). The field names
 * are the JSON keys.
 */
public class BindBankCardEnity {

	/**
	 * Every field is a String, so numbers and times arrive as text, unchanged.
	 */
	private String accountType;
	private String bankCardID;
	private String bankCode;
	private String bankName;
	private String bankCardNumber;
	private String accountName;
	private String accountUserID;
	private String bankSubName;
	private String bankFenName;
	private String province;
	private String city;
	private String mobileNumber;
	private String entryTime;

	/**
	 * Null input gives null. optString turns a missing key into "".
	 */
	public static BindBankCardEnity onParseResponse(JSONObject json) {
		// A null input returns null rather than an empty object, so callers check for null.
		if (json == null) {
			return null;
		}
		BindBankCardEnity enity = new BindBankCardEnity();
		// optString gives "" for a missing key and converts non-string values to text. A JSON
		// number 3 becomes "3".
		enity.accountType = json.optString("AccountType");
		enity.bankCardID = json.optString("BankCardID");
		enity.bankCode = json.optString("BankCode");
		enity.bankName = json.optString("BankName");
		enity.bankCardNumber = json.optString("BankCardNumber");
		enity.accountName = json.optString("AccountName");
		enity.accountUserID = json.optString("AccountUserID");
		enity.bankSubName = json.optString("BankSubName");
		enity.bankFenName = json.optString("BankFenName");
		enity.province = json.optString("Province");
		enity.city = json.optString("City");
		enity.mobileNumber = json.optString("MobileNumber");
		enity.entryTime = json.optString("EntryTime");
		return enity;
	}

	/**
	 * Getters return the stored value, which can be null if a setter stored null.
	 */
	public String getAccountType() {
		return accountType;
	}

	/**
	 * Setters overwrite a single field and do no checking.
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getBankCardID() {
		return bankCardID;
	}

	public void setBankCardID(String bankCardID) {
		this.bankCardID = bankCardID;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankCardNumber() {
		return bankCardNumber;
	}

	public void setBankCardNumber(String bankCardNumber) {
		this.bankCardNumber = bankCardNumber;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountUserID() {
		return accountUserID;
	}

	public void setAccountUserID(String accountUserID) {
		this.accountUserID = accountUserID;
	}

	public String getBankSubName() {
		return bankSubName;
	}

	public void setBankSubName(String bankSubName) {
		this.bankSubName = bankSubName;
	}

	public String getBankFenName() {
		return bankFenName;
	}

	public void setBankFenName(String bankFenName) {
		this.bankFenName = bankFenName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEntryTime() {
		return entryTime;
	}

	public void setEntryTime(String entryTime) {
		this.entryTime = entryTime;
	}
}
