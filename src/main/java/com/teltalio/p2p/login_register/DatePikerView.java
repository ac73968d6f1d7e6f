/*
 * Static helper that opens a dialog with a date picker set to today. When the user confirms, it
 * writes the chosen date into a TextView as yyyy-MM-dd. There is only a confirm button, and
 * dismissing the dialog any other way leaves the text unchanged.
 */
package com.teltalio.p2p.login_register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.teltalio.p2p.R;

import java.util.Calendar;

/**
 * 日期选择对话框
 */
public class DatePikerView {

	/**
	 * Private constructor: the class is only used through its static method.
	 */
	private DatePikerView() {
	}

	/**
	 * Opens a date picker at today's date; the chosen date goes into v (a TextView) as
	 * yyyy-MM-dd.
	 */
	public static void datePiker(Context context, View v) {
		// v must be a TextView, or this cast throws ClassCastException.
		final TextView eidtView = (TextView) v;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = View.inflate(context, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// No change listener is set. The picker's value is read only when the confirm button is
		// pressed.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		builder.setTitle("选取出生日期");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			// Formats the date with zero padding. For example, month index 0 and day 7 are written
			// as "-01-07" after the year.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DatePicker 的月份从 0 开始
				eidtView.setText(String.format("%d-%02d-%02d",
						datePicker.getYear(),
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				// Closes the dialog once the text has been written.
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
}
