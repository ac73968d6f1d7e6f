/*
 * Builds one flight cabin from its JSON entry and the economy full price yPrice. The constructor
 * turns the seat status into a count string and works out the discount percentage once. The
 * getters then map the cabin code to a class type and a class name.
 */
package com.teltalio.customer.enty;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 航班舱位。 服务器字段: Code 舱位代码, Status 座位状态(A表示10张以上, 数字为剩余张数, 其余为无座),
 * Price 票面价, Rebate 返现, Policy 政策说明(多条以$分隔), HashCode 舱位校验码, IsNeedRT,
 * ProxyFee 代理费, PriceSource 价格来源。 折扣由票面价和经济舱全价(YPrice)算出。
 */
public class Cabin implements Serializable {

	private String cabinCode;
	private String leftSeats;
	private String facePrice;
	private String discount;
	private String rebate;
	private String policyText;
	private String hashCode;
	private String isNeedRT;
	private String proxyFee;
	private String priceSource;

	public Cabin(JSONObject json, String yPrice) {
		cabinCode = json.optString("Code");
		String status = json.optString("Status");
		// "A" becomes "10" and a single digit is kept as it is. Anything else becomes "0",
		// including an empty status and multi-digit counts, since the pattern matches one digit
		// only; for example, "12" becomes "0".
		if ("A".equals(status)) {
			leftSeats = "10";
		} else if (status.matches("[0-9]")) {
			leftSeats = status;
		} else {
			leftSeats = "0";
		}
		// A missing Price, Rebate, IsNeedRT or ProxyFee defaults to "0"; a missing Policy,
		// HashCode or PriceSource becomes "".
		facePrice = json.optString("Price", "0");
		rebate = json.optString("Rebate", "0");
		policyText = json.optString("Policy");
		hashCode = json.optString("HashCode");
		isNeedRT = json.optString("IsNeedRT", "0");
		proxyFee = json.optString("ProxyFee", "0");
		priceSource = json.optString("PriceSource");
		// 折扣 = 票面价/全价, 以百分数表示, 如85为8.5折
		discount = "100";
		// For example, Price 850 with yPrice 1000 gives round(85.0) = 85. A yPrice of 0 or less,
		// or either string failing to parse, keeps "100".
		try {
			float y = Float.parseFloat(yPrice);
			if (y > 0) {
				discount = String.valueOf(Math.round(Float.parseFloat(facePrice) * 100 / y));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 剩余座位数, "10"表示10张以上
	 */
	public String getLeftSeats() {
		return leftSeats;
	}

	/**
	 * True for any leftSeats other than "0", including "10" for status A.
	 */
	public boolean hasSeats() {
		return !"0".equals(leftSeats);
	}

	public String getFacePrice() {
		return facePrice;
	}

	/**
	 * 舱位等级名称
	 */
	public String nameFormCode() {
		String type = getCabinType();
		if ("2".equals(type)) {
			return "头等舱";
		} else if ("1".equals(type)) {
			return "公务舱";
		}
		return "经济舱";
	}

	public String getDiscount() {
		return discount;
	}

	public String getRebate() {
		return rebate;
	}

	public String getPolicyText() {
		return policyText;
	}

	public String getCabinCode() {
		return cabinCode;
	}

	/**
	 * 舱位类型, 与查询条件相同: "0"经济舱, "1"公务舱, "2"头等舱
	 */
	public String getCabinType() {
		// F, A and P map to "2", C, D and J map to "1", and every other code maps to "0".
		if ("F".equals(cabinCode) || "A".equals(cabinCode) || "P".equals(cabinCode)) {
			return "2";
		} else if ("C".equals(cabinCode) || "D".equals(cabinCode) || "J".equals(cabinCode)) {
			return "1";
		}
		return "0";
	}

	public String getHashCode() {
		return hashCode;
	}

	public String getIsNeedRT() {
		return isNeedRT;
	}

	public String getProxyFee() {
		return proxyFee;
	}

	public String getPriceSource() {
		return priceSource;
	}
}
