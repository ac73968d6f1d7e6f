/*
 * getCardNum never returns null: the field starts as "", and optString also gives "" when
 * cardNumber is missing.
 */
package com.teltalio.customer.account;

import com.teltalio.pay.http.Response;

import org.json.JSONObject;

/**
 * 提现到账的银行卡，来自 getDepositBankcard 的 Response.data；请求失败时 data 不是 JSONObject，卡号为空
 */
public class ResponseDepositCard {

	private String cardNum = "";

	public ResponseDepositCard(Response res) {
		if (res.data instanceof JSONObject) {
			cardNum = ((JSONObject) res.data).optString("cardNumber");
		}
	}

	public String getCardNum() {
		return cardNum;
	}
}
