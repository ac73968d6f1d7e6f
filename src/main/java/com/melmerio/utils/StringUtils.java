package com.melmerio.utils;

public class StringUtils {
	/** Left-pads s with pad up to len characters; a longer s is returned as it is. */
	public static String FillStr(String s, char pad, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < len; i++)
			sb.append(pad);
		return sb.append(s).toString();
	}
}
