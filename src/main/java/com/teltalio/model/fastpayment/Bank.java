/*
 * Reads the banks supported by fast payment from a JSON array; Code and Name are kept as strings,
 * and Type is mapped to a BankCardType by Define.getBankCardType.
 */
package com.teltalio.model.fastpayment;

import com.teltalio.systemdefine.Define;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷支付支持的银行(Pay解析后的键: Code, Name, Type)
 */
public class Bank implements Serializable {

	private String code;// 银行代码
	private String name;// 银行名称
	private Define.BankCardType type;// 支持的卡类型: "1"借记卡, "2"信用卡, 其它未知

	/**
	 * Missing keys become empty strings through optString; json itself must not be null.
	 */
	public Bank(JSONObject json) {
		code = json.optString("Code");
		name = json.optString("Name");
		type = Define.getBankCardType(json.optString("Type"));
	}

	/**
	 * 解析银行列表, 跳过不是对象的项
	 */
	public static List<Bank> getList(JSONArray array) {
		List<Bank> banks = new ArrayList<Bank>();
		// Testing array for null in the loop condition makes a null array give an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				banks.add(new Bank(json));
			}
		}
		return banks;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public Define.BankCardType getType() {
		return type;
	}

}
