package com.melmerio.utils;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between Strings, hex and the terminal's C structs. Numbers are little-endian, the
 * byte order of the terminal's structs (RevLen, Lc, LenOut and the comm mode).
 */
public class CommonConvert {
	private static final String ENCODING = "GBK";

	/** The bytes up to the first 0 (the C string). */
	public static String BytesToString(byte[] b) {
		try {
			return new String(b, 0, ByteUtils.strlen(b), ENCODING);
		} catch (UnsupportedEncodingException e) {
			return new String(b, 0, ByteUtils.strlen(b));
		}
	}

	public static byte[] StringToBytes(String s) {
		return StringToBytes(s, ENCODING);
	}

	public static byte[] StringToBytes(String s, String enc) {
		try {
			return s.getBytes(enc);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	public static String bytes2HexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02X", b[i] & 0xFF));
		return sb.toString();
	}

	public static byte[] hexStringToByte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	public static int bytesToInt(byte[] b) {
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	public static byte[] intToBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static long bytesToLong(byte[] b) {
		return bytesToInt(b) & 0xFFFFFFFFL;
	}

	public static byte[] longToBytes(long v) {
		return intToBytes((int) v);
	}

	public static short bytesToShort(byte[] b) {
		return (short) ((b[0] & 0xFF) | (b[1] & 0xFF) << 8);
	}

	public static byte[] shortToBytes(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}
}
