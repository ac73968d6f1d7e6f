/*
 * Reads the user's bound fast-payment cards from a JSON array into id, bank name and card number,
 * keeping each value as the server sent it.
 */
package com.teltalio.model.fastpayment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户在快捷支付中绑定的银行卡(Pay解析后的键: id, bankName, cardNumber)
 */
public class BankCard {

	private String id;// 绑定ID, 支付时作为bindId
	private String bankName;// 银行名称
	private String cardNumber;// 卡号(服务器返回的, 可能已屏蔽中间位)

	public BankCard(JSONObject json) {
		id = json.optString("id");
		bankName = json.optString("bankName");
		cardNumber = json.optString("cardNumber");
	}

	/**
	 * 解析绑定卡列表, 跳过不是对象的项
	 */
	public static List<BankCard> getList(JSONArray array) {
		List<BankCard> cards = new ArrayList<BankCard>();
		// A null array ends the loop at once and gives an empty list; items that are not objects
		// are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				cards.add(new BankCard(json));
			}
		}
		return cards;
	}

	public String getId() {
		return id;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

}
