package com.melmerio.trans.api;

import android.app.Activity;

import com.melmerio.base.interfaces.EventCallback;

import java.util.Vector;

/**
 * The library's shared state: the Activity, its screen callback and the display list. Loads the
 * terminal's native library.
 */
public class AppContext {
	static {
		System.loadLibrary("melmerio");
	}

	public static Activity Context;
	public static EventCallback EventCall;
	public static Vector BODYTEXTLIST = new Vector();
	public static String TEMPSTR = "";
}
