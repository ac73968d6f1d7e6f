/*
 * Checks and formats payment input. It validates six-digit passwords, bank-card numbers against a
 * Luhn check digit, three-digit CVV2 codes, 18-character ID numbers by weighted checksum, and
 * 11-character phone numbers. Other helpers pad strings, group amounts, mask card numbers, and
 * test a hex response for tag 91 through TLVUtil.
 */
package com.teltalio.util;

import android.text.TextUtils;

import com.teltalio.model.TLV;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class StringUtil {
	public static boolean isEmpty(String text) {
		// Whitespace-only text counts as non-empty.
		return text == null || text.length() <= 0;
	}

	public static boolean isPayPasswd(String passwd) {
		// Requires exactly six characters that Integer.parseInt accepts, for example "123456".
		boolean isOk = passwd != null && passwd.length() == 6;
		if (isOk) {
			isOk = false;
			try {
				Integer.parseInt(passwd);
				isOk = true;
			} catch (Exception e) {

			}
		}
		return isOk;
	}

	public static boolean isLoginPasswd(String passwd) {
		// Follows the same rule as isPayPasswd.
		boolean isOk = passwd != null && passwd.length() == 6;
		if (isOk) {
			isOk = false;
			try {
				Integer.parseInt(passwd);
				isOk = true;
			} catch (Exception e) {

			}
		}
		return isOk;
	}

	public static boolean isBankCardNumber(String cardNumber) {
		boolean result = false;
		try {
			if (!StringUtil.isEmpty(cardNumber)) {
				int len = cardNumber.length();
				if (len >= 2) {
					// The last character is the check digit, and DataUtil.doLuhn gets the rest.
					// The number passes only when doLuhn's non-negative result equals that digit.
					// A non-digit last character makes parseInt throw, which yields false.
					char cv = cardNumber.charAt(len - 1);
					String cn = cardNumber.substring(0, len - 1);
					int countCv = DataUtil.doLuhn(cn);
					LogUtil.log("StringUtil", "countCv:" + countCv);
					if (countCv >= 0) {
						if (countCv == Integer.parseInt(cv + ""))
							result = true;
					}
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static boolean isCVV2(String cvv2) {
		boolean result = false;
		if (!StringUtil.isEmpty(cvv2) && cvv2.length() == 3) {
			try {
				Integer.parseInt(cvv2);
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	// 权重因子
	private static int[] weight = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5,
			8, 4, 2 };
	// 校验字符，和11的余数作为下标获得字符
	private static char[] validate = { '1', '0', 'X', '9', '8', '7', '6', '5',
			'4', '3', '2' };

	/**
	 * 对前17位数字本体码进行加权求和，对11取模，验证校验位一致
	 * 
	 * @return 身份证号码是否正确
	 */
	public static boolean isIDs(String cardNumber) {
		boolean result = false;
		if (!StringUtil.isEmpty(cardNumber)) {
			int len = cardNumber.length();
			// Fifteen-character numbers are accepted with no further checks, and lengths other
			// than 15 and 18 give false.
			if (len == 15) {
				result = true;
			} else if (len == 18) {
				//身份证前17位数字必须是数字
				String _17Number= cardNumber.substring(0, 17);
				try {
					Long.parseLong(_17Number);
				} catch (Exception e1) {
					return false;
				}
				//身份证号码中 第7-14位 一定是日期字符串
				String _6to14Number=cardNumber.substring(6, 14);
				// substring(6, 14) takes the eight characters the comment above calls positions
				// 7–14 and reads them as yyyyMMdd.
				SimpleDateFormat sf=new SimpleDateFormat("yyyyMMdd");
				try {
					sf.parse(_6to14Number);
				} catch (ParseException e) {
					e.printStackTrace();
					return false;
				}
				
				// 非15位身份证号码
				// 最后一位数字
				char val = 0;
				try {
					val = cardNumber.charAt(len - 1);
					int sum = 0;
					// 对前17位数字本体码进行加权求和
					for (int i = 0; i < len - 1; i++) {
						// Digit i of the first 17 is multiplied by weight[i], which has exactly 17
						// entries for i from 0 to 16.
						sum += (Integer.parseInt(cardNumber.charAt(i) + ""))
								* weight[i];
					}
					// 求模
					int mod = sum % 11;
					// For example, a weighted sum of 189 gives 189 % 11 = 2, so the last character
					// must be validate[2], 'X'. The char comparison is case-sensitive.
					if (val == validate[mod]) {
						result = true;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return result;
	}

	// 取每两个字符中的第二个，并转为大写
	public static String converHexToHexString(String src) {
		String result = src;
		// Odd-length input is returned unchanged. For example, "3a3b" keeps indexes 1 and 3 and
		// gives "AB".
		if (src.length() % 2 == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < src.length() / 2; i++) {
				sb.append(src.charAt(i * 2 + 1));
			}
			result = sb.toString().toUpperCase();
		}

		return result;
	}

	/*
	 * 长度不够时，在左侧补齐leftPad
	 */
	public static String leftPad(String leftPad, String src, int length) {
		String result = src;
		if (!StringUtil.isEmpty(leftPad) && !StringUtil.isEmpty(src)
				&& src.length() < length) {
			StringBuilder sb = new StringBuilder();
			// The pad string is appended once per missing character, so leftPad("0", "42", 5)
			// gives "00042", and a longer pad string produces more than length characters. An
			// empty pad, an empty src, or a src already at length returns src as is.
			for (int i = 0; i < length - src.length(); i++) {
				sb.append(leftPad);
			}
			sb.append(src);
			result = sb.toString();
		}
		return result;
	}

	/*
	 * 长度不够时，在右侧补齐leftPad
	 */
	public static String rightPad(String leftPad, String src, int length) {
		String result = src;
		if (!StringUtil.isEmpty(leftPad) && !StringUtil.isEmpty(src)
				&& src.length() < length) {
			StringBuilder sb = new StringBuilder();
			sb.append(src);
			// Mirrors leftPad, so rightPad("0", "42", 5) gives "42000".
			for (int i = 0; i < length - src.length(); i++) {
				sb.append(leftPad);
			}
			result = sb.toString();
		}
		return result;
	}

	public static boolean isPhoneNumber(String phone) {
		// Only the leading '1' and the length are checked; the other characters are not tested as
		// digits.
		return !isEmpty(phone) && phone.startsWith("1") && phone.length() == 11;
	}

	public static String formatMoney(String moneyShow, int accuracy) {
		String result;
		if (!TextUtils.isEmpty(moneyShow)) {
			double money = Double.parseDouble(moneyShow);
			NumberFormat formater = null;
			if (accuracy != 0) {
				StringBuffer buff = new StringBuffer();
				// The decimal places are optional '#' digits, so trailing zeros are dropped: with
				// accuracy 2, "1234.50" formats as "1,234.5".
				buff.append("###,###.");
				for (int i = 0; i < accuracy; i++) {
					buff.append("#");
				}
				formater = new DecimalFormat(buff.toString());
			} else {
				formater = new DecimalFormat("###,###");
			}
			result = formater.format(money);

			// A result without a decimal point gets ".00", so "1234" becomes "1,234.00" after the
			// prefix. Results that keep decimals are not padded to two places.
			if (result.indexOf(".") == -1) {
				result = "\ufffd\ufffd" + result + ".00";
			} else {
				result = "\ufffd\ufffd" + result;
			}
		} else {
			// Null or empty input is returned as given, and non-numeric text makes parseDouble
			// throw NumberFormatException.
			result = moneyShow;
		}
		return result;
	}

	// 对银行卡号进行处理 格式如下：123456******7890
	public static String formatBankCardNumber(String cardNumber) {
		String result = cardNumber;
		if (isBankCardNumber(cardNumber)) {
			// A valid 16-digit number keeps its first six and last four digits, with six asterisks
			// between them. Numbers that fail isBankCardNumber come back unmasked.
			result = cardNumber.substring(0, 6) + "******"
					+ cardNumber.substring(cardNumber.length() - 4);
		}
		return result;
	}

	// 判断返回值是否需要二次发卡处理
	public static boolean dealResponseNeedSecondIssuance(String data) {
		boolean result = false;
		if (!StringUtil.isEmpty(data)) {
			Map<String, TLV> map91 = TLVUtil.parseTLVdata(data);
			// Only the presence of tag "91" among the top-level elements matters; its value is not
			// read.
			if (map91.containsKey("91")) {
				result = true;
			}
		}
		return result;
	}

}
