/*
 * Parses magnetic-stripe output from a card reader. decodeDecriptData splits the hex stream into
 * three tracks and converts each to ASCII, and decodeCardInfo takes the card number, holder,
 * expiry and service code from those tracks. The remaining helpers derive the PIN-block account
 * digits and tell chip cards from stripe-only cards. Malformed track data raises an Exception with
 * a message, while card fields that are absent come back as empty strings.
 */
package com.teltalio.util;

/**
 * 磁道数据解析
 */
public class TrackUtil {

	/**
	 * 解析读卡器返回的磁条数据(十六进制字符串): A1 磁道一 A2 磁道二 A3 磁道三,
	 * 每个磁道为 ASCII 字符的十六进制; 磁道内容为空或 F5 表示没有数据, F1-F4 表示读取出错。
	 * 磁道一、三没有数据或出错时为 "", 磁道二必须有数据。
	 *
	 * @return 磁道一、磁道二、磁道三
	 */
	public static String[] decodeDecriptData(String data) throws Exception {
		// Spaces are removed and letters uppercased so the marker checks work on input such as "a2
		// 31 32".
		String hex = data.replace(" ", "").toUpperCase();
		if (hex.length() % 2 != 0) {
			throw new Exception("磁道数据长度错误");
		}
		StringBuilder[] tracks = new StringBuilder[3];
		// Index of the track receiving bytes; it stays -1 until the first marker, so any byte
		// before a marker is rejected.
		int current = -1;
		// 按字节读取, 标记字节 A1/A2/A3 不会出现在 ASCII 磁道内容中
		for (int i = 0; i < hex.length(); i += 2) {
			// Example: "A2 3B 31 3D 3F" starts track two and appends 3B313D3F to it, while tracks
			// one and three stay absent.
			String b = hex.substring(i, i + 2);
			int index = b.equals("A1") ? 0 : b.equals("A2") ? 1 : b.equals("A3") ? 2 : -1;
			if (index >= 0) {
				// A repeated marker for the same track is rejected rather than continuing that
				// track.
				if (tracks[index] != null) {
					throw new Exception("磁道数据格式错误");
				}
				tracks[index] = new StringBuilder();
				current = index;
			} else if (current < 0) {
				throw new Exception("磁道数据格式错误");
			} else {
				tracks[current].append(b);
			}
		}

		String[] result = new String[3];
		for (int n = 0; n < 3; n++) {
			String t = tracks[n] == null ? "" : tracks[n].toString();
			if (t.length() == 0 || t.equals("F5")) {
				if (n == 1) {
					throw new Exception("磁道二数据为空");
				}
				result[n] = "";
			} else if (t.equals("F1") || t.equals("F2") || t.equals("F3") || t.equals("F4")) {
				if (n == 1) {
					throw new Exception("磁道二读取错误");
				}
				result[n] = "";
			} else {
				result[n] = hexToAscii(t);
			}
		}
		return result;
	}

	private static String hexToAscii(String hex) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2) {
			int c = Integer.parseInt(hex.substring(i, i + 2), 16);
			// Only printable ASCII from 0x20 to 0x7E is accepted, so a status byte such as F1
			// mixed into track data throws.
			if (c < 0x20 || c > 0x7E) {
				throw new Exception("磁道数据含有无效字符");
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * 从磁道数据中取出卡片信息。磁道二: 卡号=有效期(YYMM)服务代码(3位)..., 芯片卡等效磁道的填充 F 会去掉;
	 * 磁道一: B卡号^持卡人^有效期服务代码...。取不到的项为 ""。
	 *
	 * @return 卡号、持卡人、有效期、服务代码
	 */
	public static String[] decodeCardInfo(String track1, String track2, String track3) {
		String[] info = new String[] { "", "", "", "" };

		String t2 = track2 == null ? "" : track2.trim();
		// The start sentinel ; and the end sentinel ? are removed when present, so
		// ";6222=2512101?" becomes "6222=2512101".
		if (t2.startsWith(";")) {
			t2 = t2.substring(1);
		}
		int end = t2.indexOf('?');
		if (end >= 0) {
			t2 = t2.substring(0, end);
		}
		// Trailing F padding is removed before the split, so "6222=2512201FFF" still yields the
		// service code "201".
		while (t2.endsWith("F") || t2.endsWith("f")) {
			t2 = t2.substring(0, t2.length() - 1);
		}
		// For "6222=2512101" the separator is at index 4, giving the number "6222", the expiry
		// "2512" and the service code "101".
		int sep = t2.indexOf('=');
		if (sep > 0) {
			info[0] = t2.substring(0, sep);
			putDateAndService(info, t2.substring(sep + 1));
		}

		String t1 = track1 == null ? "" : track1.trim();
		if (t1.startsWith("%")) {
			t1 = t1.substring(1);
		}
		String[] parts = t1.split("\\^");
		// Track one supplies the holder name whenever it has three ^-separated parts, but supplies
		// number, expiry and service code only when track two gave no number.
		if (parts.length >= 3) {
			info[1] = parts[1].trim();
			if (info[0].length() == 0) {
				String pan = parts[0];
				// The leading B format code is removed from the number.
				if (pan.startsWith("B")) {
					pan = pan.substring(1);
				}
				info[0] = pan.trim();
				putDateAndService(info, parts[2]);
			}
		}
		return info;
	}

	private static void putDateAndService(String[] info, String data) {
		// Data that is too short leaves the expiry or service code as ""; for example, "25" sets
		// neither.
		if (data.length() >= 4) {
			info[2] = data.substring(0, 4);
		}
		if (data.length() >= 7) {
			info[3] = data.substring(4, 7);
		}
	}

	/**
	 * 卡号去掉最后一位校验位后最右边的 12 位(不足左补 0), 用于组 PIN 块; 卡号为空时返回 ""
	 */
	public static String getPanFromCardNumber(String cardNumber) {
		if (cardNumber == null || cardNumber.trim().length() == 0) {
			return "";
		}
		String pan = cardNumber.trim();
		// Drops the final check digit; a one-digit number leaves "", which is then padded to
		// twelve zeros.
		pan = pan.substring(0, pan.length() - 1);
		// Example: "6222021234567890123" loses its final 3, and the rightmost 12 of the remaining
		// 18 digits give "123456789012".
		if (pan.length() > 12) {
			pan = pan.substring(pan.length() - 12);
		}
		while (pan.length() < 12) {
			pan = "0" + pan;
		}
		return pan;
	}

	/**
	 * 服务代码第一位为 2 或 6 的是芯片卡
	 */
	public static boolean isICCard(String serviceCode) {
		if (serviceCode == null || serviceCode.length() == 0) {
			return false;
		}
		// Only the first character decides, so "201" is a chip card and "101" is not.
		char c = serviceCode.charAt(0);
		return c == '2' || c == '6';
	}
}
