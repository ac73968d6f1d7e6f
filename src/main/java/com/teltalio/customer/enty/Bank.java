/*
 * Holds one bank's name from the bank list. getList builds one Bank for each object entry, in
 * array order, skips entries that are not objects, and gives an empty list for a null array.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行（银行列表 getbanks 的一项：Name, Code）
 * 选择银行后通过 Intent 的 "result" 返回，所以可序列化
 */
public class Bank implements Serializable {

	private String name;

	public Bank(JSONObject json) {
		// A null json leaves name null.
		if (json != null) {
			name = json.optString("Name");
		}
	}

	/**
	 * 解析银行列表，空数组返回空列表
	 */
	public static List<Bank> getList(JSONArray jsonArray) {
		List<Bank> banks = new ArrayList<Bank>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				banks.add(new Bank(json));
			}
		}
		return banks;
	}

	public String getName() {
		return name;
	}
}
