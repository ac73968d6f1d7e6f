/*
 * Lets the caller pick a date on a CalendarView and hands it back through the activity result. A
 * lanuch overload starts it for result with the initial date and, optionally, lower and upper
 * bounds. onCreate applies whichever extras are present. Tapping a day returns that Date under
 * "date" with RESULT_OK.
 */
package com.teltalio.customer.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltalio.customer.utils.ui.CalendarView;
import com.teltalio.customer.zykj.R;

import java.util.Date;

/**
 * 日历的Activity
 */

public class CalendarActivity extends WeijinBaseActivity implements CalendarView.OnItemClickListener{

	private CalendarView mCalendarView;
	/**
	 * Callers match this in onActivityResult to recognise this picker's result.
	 */
	public static final int RequestCode = Activity.RESULT_FIRST_USER;
	public static void lanuch(Activity activity, Date date)
	{
		Intent intent = new Intent(activity, CalendarActivity.class);
		intent.putExtra("date", date);
		activity.startActivityForResult(intent, RequestCode);
	}
	public static void lanuch(Activity activity, Date date, Date minDate, Date maxDate)
	{
		Intent intent = new Intent(activity, CalendarActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("minDate", minDate);
		intent.putExtra("maxDate", maxDate);
		activity.startActivityForResult(intent, RequestCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		
		Intent intent = getIntent();
		Date date = (Date)intent.getSerializableExtra("date");
		mCalendarView = (CalendarView)findViewById(R.id.calendar);
		// Bounds are set only when the extra exists, so the single-date lanuch leaves the view's
		// own limits as they are.
		if(intent.hasExtra("minDate"))
		{
			Date minDate = (Date)intent.getSerializableExtra("minDate");
			mCalendarView.setMinDate(minDate);
		}
		if(intent.hasExtra("maxDate"))
		{
			Date maxDate = (Date)intent.getSerializableExtra("maxDate");
			mCalendarView.setMaxDate(maxDate);
		}
		// A null date skips setInitDate and leaves the view at its default.
		if(date != null)
		{
			mCalendarView.setInitDate(date, false);
		}
		mCalendarView.setOnItemClickListener(this);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("选择日期");
	}
	@Override
	public void OnItemClick(Date date) {
		Intent intent = new Intent();
		intent.putExtra("date", date);
		setResult(RESULT_OK, intent);
		finish();
	}
}
