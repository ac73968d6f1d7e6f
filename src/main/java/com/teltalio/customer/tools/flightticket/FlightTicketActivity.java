/*
 * Search form for flights with departure and arrival airports, travel date and cabin type. On
 * creation a background task loads the airport list and gives each city field its own autocomplete
 * adapter. Submit looks up each typed name with LoadAssetUtil.getAirportByName and, if both match,
 * opens FlightListActivity with the product pid, both names, the selected date and the cabin type.
 * The date view's tag holds the selected Date; setDate keeps the tag and the text in step, and a
 * calendar result returns through onActivityResult.
 */
package com.teltalio.customer.tools.flightticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.Airport;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.DateUtil;
import com.teltalio.util.LoadAssetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 机票查询条件界面
 */

public class FlightTicketActivity extends ProcessBaseActivity implements View.OnClickListener {

	private AutoCompleteTextView fromCity;
	private AutoCompleteTextView toCity;
	private TextView dateTextView;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Product id taken from the Intent's product extra and passed on to the flight list.
	 */
	private String pid = "";
	private RadioGroup cabintypeRG;
	private List<Airport> airports;
	/**
	 * Cabin type code sent with the search: "0", "1" or "2" by radio button, "0" until one is
	 * picked.
	 */
	private String cabintype = "0";

	/**
	 * initView reads this product extra, so the screen must be started with a Product.
	 */
	public static void open(Context context, Product p) {
		Intent intent = new Intent(context, FlightTicketActivity.class);
		intent.putExtra("product", p);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flightticket_inputconditions);
		setLeft(R.drawable.icon_arrow_left);
		setCenter(getString(R.string.flightticket));
		setRight("账单");
		initView();
	}

	@Override
	protected void doRight() {
		// The right header button ("账单") opens the order list.
		startActivity(new Intent(this, FlightOrderListActivity.class));
	}

	private void initView() {
		LoadAirport();

		Product p = (Product) getIntent().getSerializableExtra("product");
		pid = p.getPID();

		fromCity = (AutoCompleteTextView) findViewById(R.id.fromCity);
		toCity = (AutoCompleteTextView) findViewById(R.id.toCity);
		findViewById(R.id.submmit).setOnClickListener(this);
		findViewById(R.id.transfer).setOnClickListener(this);
		dateTextView = (TextView) findViewById(R.id.date);
		dateTextView.setOnClickListener(this);
		// Suggestions start after a single typed character.
		fromCity.setThreshold(1);
		toCity.setThreshold(1);

		// The search date starts as the current date.
		setDate(new Date());
		cabintypeRG = (RadioGroup) findViewById(R.id.query_input_cabintype);
		cabintypeRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radio1) {
							cabintype = "0";
						} else if (checkedId == R.id.radio2) {
							cabintype = "1";
						} else if (checkedId == R.id.radio3) {
							cabintype = "2";
						}
					}
				});
	}

	private void LoadAirport() {
		CustomerAsyncTask mTask = new CustomerAsyncTask(this) {

			List<Airport> tempAirports = null;

			@Override
			public void onPrepare() {
				setMessage("正在获取城市信息...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				tempAirports = LoadAssetUtil.getAirports(FlightTicketActivity.this);
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// If loading fails, the city fields simply have no suggestions.
				if (tempAirports != null) {
					 airports = tempAirports;
					AirportEdiTextAdapter fromAdapter = null, toAdapter = null;
					// Each field gets its own adapter so typing in one does not filter the other's
					// suggestions.
					fromAdapter = new AirportEdiTextAdapter(
							FlightTicketActivity.this, airports);
					toAdapter = new AirportEdiTextAdapter(
							FlightTicketActivity.this, airports);
					fromCity.setAdapter(fromAdapter);
					toCity.setAdapter(toAdapter);
				}
			}
		};
		mTask.excute();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.submmit) {

			String startCity = fromCity.getText().toString();
			// Typed text is accepted only if it matches a known airport name; only the typed names
			// are passed on, not the Airport objects.
			Airport fromAirport = LoadAssetUtil.getAirportByName(startCity);
			if (fromAirport == null) {
				showToast("请输入出发城市！");
				return;
			}
			String arrCity = toCity.getText().toString();
			Airport toAirport = LoadAssetUtil.getAirportByName(arrCity);
			if (toAirport == null) {
				showToast("请输入到达城市！");
				return;
			}
			// The tag always holds the Date last passed to setDate.
			Date d = (Date) dateTextView.getTag();
			FlightListActivity.lanuch(this, pid, startCity, arrCity, d, cabintype);
		} else if (id == R.id.transfer) {
			String fromText = fromCity.getText().toString();
			String toText = toCity.getText().toString();
			if (TextUtils.isEmpty(fromText))
				fromText = "";
			if (TextUtils.isEmpty(toText))
				toText = "";
			// Swaps the departure and arrival text.
			fromCity.setText(toText);
			toCity.setText(fromText);
		} else if (id == R.id.date) {
			Date d = (Date) dateTextView.getTag();
			// Passes the current selection and the current time to the calendar; the chosen day
			// returns to onActivityResult.
			CalendarActivity.lanuch(this, d, new Date(), null);
		}
	}

	/**
	 * Stores the Date in the tag for submit and the calendar, and shows it as "yyyy-MM-dd"
	 * followed by the weekday in parentheses.
	 */
	private void setDate(Date date) {
		dateTextView.setTag(date);
		dateTextView.setText(new StringBuilder().append(format.format(date))
				.append("(").append(DateUtil.getWeekString(date)).append(")")
				.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with an OK result updates the date; any other result leaves it
		// unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Date date = (Date) data.getSerializableExtra("date");
			setDate(date);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
