/*
 * Gives a standard progress dialog with a default message.
 */
package com.teltalio.customer.utils.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 通用进度框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Sets only the message and does not show the dialog, so the caller calls show().
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage("请稍候...");
		return dialog;
	}
}
