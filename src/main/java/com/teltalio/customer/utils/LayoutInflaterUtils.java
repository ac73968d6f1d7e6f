/*
 * Wraps LayoutInflater.from(context).inflate: with a non-null root, the layout is attached to root
 * and root is returned.
 */
package com.teltalio.customer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflaterUtils {

	public static View inflate(Context context, int layoutId, ViewGroup root) {
		return LayoutInflater.from(context).inflate(layoutId, root);
	}
}
