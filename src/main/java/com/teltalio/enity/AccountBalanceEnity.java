package com.teltalio.enity;

import org.json.JSONObject;

/**
 * Reply of the "balance" action: the member's name, the P2P account balance (Balance) and the
 * balance of the linked merchant account (SABalance), which the transfer-in screen shows.
 */
public class AccountBalanceEnity {

	private String memberName;
	private String balance;
	private String SABalance;

	/**
	 * Null input gives null. optString turns a missing key into "".
	 */
	public static AccountBalanceEnity onParseResponse(JSONObject json) {
		if (json == null) {
			return null;
		}
		AccountBalanceEnity accountBalanceEnity = new AccountBalanceEnity();
		accountBalanceEnity.memberName = json.optString("MemberName");
		accountBalanceEnity.balance = json.optString("Balance");
		accountBalanceEnity.SABalance = json.optString("SABalance");
		return accountBalanceEnity;
	}

	public String getMemberName() {
		return memberName;
	}

	public String getBalance() {
		return balance;
	}

	public String getSABalance() {
		return SABalance;
	}
}
