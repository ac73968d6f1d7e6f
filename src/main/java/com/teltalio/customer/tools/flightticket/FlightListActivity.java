/*
 * Flight list for one route and date. The launch extras give the product id, the departure and
 * arrival city names, the date and the cabin type, and onCreate starts a single query. The
 * background step maps each city name to an airport code from the bundled airport data, calls the
 * flight API, and on success refills the shared flights list that the adapter displays. Tapping a
 * row opens the detail screen with the same route and date and the chosen flight.
 */
package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Flight;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.Airport;
import com.teltalio.pay.http.Response;
import com.teltalio.util.DateUtil;
import com.teltalio.util.LoadAssetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 航班列表: 按出发/到达城市(以城市机场三字码查询), 日期和舱位类型查询航班, 点击进入舱位详情。
 */
public class FlightListActivity extends ProcessBaseActivity implements AdapterView.OnItemClickListener {
	private String pid;
	private String fromCity;
	private String toCity;
	private Date date;
	private String cabinType;
	private List<Flight> flights = new ArrayList<Flight>();
	private FlightAdapter adapter;
	private TextView tvInfo;
	private TextView tvEmpty;
	/**
	 * One formatter serves both the header and the query, so the API receives the same day string
	 * the header shows.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The extras are read back in onCreate under the same keys. date must be non-null, because
	 * onCreate formats it straight away.
	 */
	public static void lanuch(Context context, String pid, String fromCity, String toCity, Date date,
			String cabinType) {
		Intent intent = new Intent(context, FlightListActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("fromCity", fromCity);
		intent.putExtra("toCity", toCity);
		intent.putExtra("date", date);
		intent.putExtra("cabinType", cabinType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightticket_flights);
		pid = getIntent().getStringExtra("pid");
		fromCity = getIntent().getStringExtra("fromCity");
		toCity = getIntent().getStringExtra("toCity");
		date = (Date) getIntent().getSerializableExtra("date");
		cabinType = getIntent().getStringExtra("cabinType");

		setLeft(R.drawable.icon_arrow_left);
		setCenter(fromCity + " - " + toCity);
		tvInfo = (TextView) findViewById(R.id.flight_list_info);
		// At first the header shows only the date and weekday. The flight count is appended after
		// a successful query.
		tvInfo.setText(format.format(date) + "(" + DateUtil.getWeekString(date) + ")");
		tvEmpty = (TextView) findViewById(R.id.flight_list_empty);
		ListView list = (ListView) findViewById(R.id.flight_list);
		adapter = new FlightAdapter(this, flights);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		queryFlights();
	}

	private void queryFlights() {
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在查询航班...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					// 查询条件为城市对应机场的三字码
					LoadAssetUtil.getAirports(FlightListActivity.this);
					Airport from = LoadAssetUtil.getAirportByName(fromCity);
					Airport to = LoadAssetUtil.getAirportByName(toCity);
					// A city with no airport entry throws here. The catch turns this into a failed
					// Response, so the message appears as a toast.
					if (from == null || to == null) {
						throw new Exception("没有该城市的机场信息");
					}
					res = getApi().getFlights(FlightListActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), pid, from.getCode(),
							to.getCode(), format.format(date), cabinType);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					showToast(res.errorMsg);
				} else {
					flights.clear();
					// Flight.getFlights also receives the query date. The list is cleared and
					// refilled in place because the adapter was built on this same list object,
					// and notifyDataSetChanged redraws it.
					flights.addAll(Flight.getFlights(((JSONObject) res.data).optJSONArray("flights"), date));
					adapter.notifyDataSetChanged();
					tvInfo.setText(format.format(date) + "(" + DateUtil.getWeekString(date) + ")  共"
							+ flights.size() + "个航班");
				}
				// This runs on both paths. A failed first query shows the empty hint, while a
				// failed later query keeps the earlier rows and hides the hint if any rows remain.
				tvEmpty.setVisibility(flights.size() > 0 ? View.GONE : View.VISIBLE);
			}
		}.excute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes flights directly, so the list must have no header rows.
		FlightDetailActivity.lanuch(this, pid, date, fromCity, toCity, flights.get(position));
	}
}
