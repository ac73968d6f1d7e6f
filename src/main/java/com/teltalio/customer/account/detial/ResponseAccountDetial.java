/*
 * Parses one page of account records. The constructor stores the raw text and calls parseJson,
 * which reads total and turns each object in list into a Detial, kept in array order.
 */
package com.teltalio.customer.account.detial;

import com.teltalio.customer.ResponseDate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户收支明细的一页：{total, list:[{flowId, flowName, money, type, orderTime}]}
 */
public class ResponseAccountDetial extends ResponseDate {

	private int total;
	/**
	 * parseJson appends to this list rather than replacing it, so calling parseJson a second time
	 * adds the same records again.
	 */
	private ArrayList<Detial> mDetialList = new ArrayList<Detial>();

	/**
	 * 数据格式错误时只打印异常，列表为空、total为0
	 */
	public ResponseAccountDetial(String responseDate) {
		super(responseDate);
		try {
			parseJson(responseDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parseJson(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		// A missing or non-numeric total reads as 0.
		total = json.optInt("total");
		JSONArray list = json.optJSONArray("list");
		// A missing list leaves the page empty, and entries that are not objects are skipped.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item != null) {
				mDetialList.add(new Detial(item));
			}
		}
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<Detial> getmDetialList() {
		return mDetialList;
	}

	/**
	 * 一条收支记录；type "0" 为支出，"1" 为收入
	 */
	public static class Detial {
		private String orderNum;
		private String orderName;
		private String money;
		private String type;
		private String orderTime;

		public Detial(JSONObject json) {
			// The server keys flowId and flowName become orderNum and orderName; any missing key
			// becomes an empty string.
			orderNum = json.optString("flowId");
			orderName = json.optString("flowName");
			money = json.optString("money");
			type = json.optString("type");
			orderTime = json.optString("orderTime");
		}

		public String getOrderNum() {
			return orderNum;
		}

		public String getOrderName() {
			return orderName;
		}

		public String getMoney() {
			return money;
		}

		public String getType() {
			return type;
		}

		public String getOrderTime() {
			return orderTime;
		}
	}
}
