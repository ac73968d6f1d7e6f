/*
 * Formats numeric strings and doubles as money text with comma grouping and exactly two decimals.
 * It also has a compact form that scales large amounts into ten-thousand or ten-million units. The
 * string entry points map null, empty or zero to "0.00", and otherwise parse the input and share
 * one formatting rule.
 */
package com.teltalio.util;

import java.text.DecimalFormat;

public class FormatString {
	public String formatStringToTwoDecimal(String strFormat) {
		if (strFormat == null || strFormat.equals("")) {
			strFormat = "0.00";

		} else {
			// Non-numeric text makes Double.valueOf throw NumberFormatException here.
			if (Double.valueOf(strFormat) == 0.00) {
				strFormat = "0.00";
			} else {
				double dFormat = Double.valueOf(strFormat);
				strFormat = formatStringToTwoDecimal(dFormat);
			}
		}
		return strFormat;
	}

	public static String formatStringToTwoDecimal(double dFormat) {
		DecimalFormat df = new DecimalFormat(",###.00");

		// 整数部分为0时补上前导的0
		int dFormatTemp = (int) dFormat;
		if (dFormatTemp == 0) {
			// The pattern forces no integer digit, so 0.5 prints ".50" and -0.5 prints "-.50". The
			// regex puts the 0 after any sign, giving "0.50" or "-0.50". The int cast truncates
			// toward zero, so both values reach this branch.
			return df.format(dFormat).replaceFirst("^(-?)\\.", "$10.");
		} else {
			return df.format(dFormat);
		}
	}

	public static String formatStringToTwoDecimalStatic(String strFormat) {
		if (strFormat == null || strFormat.equals("")) {
			strFormat = "0.00";

		} else {
			if (Double.valueOf(strFormat) == 0.00) {
				strFormat = "0.00";
			} else {
				DecimalFormat df = new DecimalFormat(",###.00");
				double dFormat = Double.valueOf(strFormat);
				// 整数部分为0时补上前导的0
				int dFormatTemp = (int) dFormat;
				if (dFormatTemp == 0) {
					return df.format(dFormat).replaceFirst("^(-?)\\.", "$10.");
				} else {
					return df.format(dFormat);
				}
			}
		}
		return strFormat;
	}

	public static String formateMoney(String balance) {
		// 金额较大时先按单位缩小，再保留两位小数
		try {
			Double dmoney = Double.valueOf(balance);
			if (dmoney > 100000) {
				// For example, 250000000 becomes 25.0 and prints "25.00千万", while 123456 becomes
				// 12.3456 and prints "12.35万".
				if (dmoney > 100000000) {
					dmoney = dmoney / 10000000;
					balance = formatStringToTwoDecimal(dmoney) + "千万";
				} else {
					dmoney = dmoney / 10000;
					balance = formatStringToTwoDecimal(dmoney) + "万";
				}
			} else {
				balance = FormatString.formatStringToTwoDecimalStatic(balance);
			}
		} catch (Exception e) {
		}
		// Any parse failure, including null input, returns balance unchanged.
		return balance;
	}
}
