/*
 * Holds a bank's full name and union number. getList returns one entry for each object in the
 * array, in array order, typed as List<Object>, and skips entries that are not objects.
 */
package com.teltalio.customer.enty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按名称查询到的开户银行全称和联行号（BankName, UnionNumber）
 * 下拉列表直接显示 toString()，即银行全称
 */
public class BankName {

	private String bankName;
	private String unionNumber;

	public BankName(JSONObject json) {
		// A null json leaves both fields null, and then toString returns null.
		if (json != null) {
			bankName = json.optString("BankName");
			unionNumber = json.optString("UnionNumber");
		}
	}

	/**
	 * 解析查询结果，空数组返回空列表
	 */
	public static List<Object> getList(JSONArray jsonArray) {
		// A null array yields an empty list.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				list.add(new BankName(json));
			}
		}
		return list;
	}

	public String getBankName() {
		return bankName;
	}

	public String getUnionNumber() {
		return unionNumber;
	}

	@Override
	public String toString() {
		return bankName;
	}
}
