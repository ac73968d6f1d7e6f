/*
 * Debug-level logging wrapper that logs a null message as the text "null" instead of passing null
 * on.
 */
package com.teltalio.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}
}
