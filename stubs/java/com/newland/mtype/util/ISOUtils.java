/*
 * Stand-in for com.newland.mtype.util.ISOUtils of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; hex conversion.
 */
package com.newland.mtype.util;

/**
 * 编码工具
 */
public class ISOUtils {

	/**
	 * 十六进制字符串转字节数组,如 "0A1B" 转为 {0x0A, 0x1B}
	 */
	public static byte[] hex2byte(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length must be even: " + s);
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
