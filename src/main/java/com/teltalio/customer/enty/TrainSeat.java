/*
 * One seat class of a train: type code, tickets left and price list, parsed leniently from JSON.
 * It is Serializable so TrainNum can put it into its parcel.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车次的一种席别。 字段: Type 席别代码, More 余票张数, Prices 票价数组(卧铺依次为上铺,中铺,下铺)。
 */
public class TrainSeat implements Serializable {

	private int type;
	private int more;
	private List<Float> price = new ArrayList<Float>();

	public TrainSeat(JSONObject json) {
		// A missing or non-numeric Type becomes -1, which getTypeName maps to the fallback label;
		// a missing More becomes 0.
		type = parseInt(json.optString("Type"), -1);
		more = parseInt(json.optString("More"), 0);
		JSONArray prices = json.optJSONArray("Prices");
		for (int i = 0; prices != null && i < prices.length(); i++) {
			price.add((float) prices.optDouble(i, 0));
		}
	}

	/**
	 * Catches any exception, including one from a null string, and returns the default.
	 */
	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** 席别代码 */
	public int getType() {
		return type;
	}

	public String getTypeName() {
		switch (type) {
		case 0:
			return "无座";
		case 1:
			return "硬座";
		case 2:
			return "软座";
		case 3:
			return "硬卧";
		case 4:
			return "软卧";
		case 5:
			return "高级软卧";
		case 6:
			return "商务座";
		case 7:
			return "特等座";
		case 8:
			return "一等座";
		case 9:
			return "二等座";
		default:
			return "其他";
		}
	}

	/** 余票张数 */
	public int getMore() {
		return more;
	}

	void setMore(int more) {
		this.more = more;
	}

	public List<Float> getPrice() {
		return price;
	}

	void setPrice(List<Float> price) {
		this.price = price;
	}

	/**
	 * 下单使用的票价: 有多个铺位价时取最高的一个(下铺)
	 */
	public float getSelectPrice() {
		// The highest price, starting from 0: [120.5, 135.5] gives 135.5, and an empty list gives
		// 0.
		float p = 0;
		for (Float f : price) {
			if (f > p) {
				p = f;
			}
		}
		return p;
	}
}
