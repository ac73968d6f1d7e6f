/*
 * Keeps a static list of activities registered through addCache so that exitProcess can finish all
 * of them in one call.
 */
package com.teltalio.customer.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ProcessController {
	private static List<Activity> ProcessCache = new ArrayList<Activity>();

	public static void addCache(Activity activity) {
		ProcessCache.add(activity);
	}

	public static void removeCache(Activity activity) {
		// List.remove drops only the first matching entry.
		ProcessCache.remove(activity);
	}

	public static void exitProcess() {
		// Walks from the end of the list, so the most recently added activity is finished first.
		for (int i = ProcessCache.size() - 1; i >= 0; i--) {
			Activity acy = ProcessCache.get(i);
			acy.finish();
		}
		// Clears the list whether or not the finished activities called removeCache themselves.
		ProcessCache.clear();
	}
}
