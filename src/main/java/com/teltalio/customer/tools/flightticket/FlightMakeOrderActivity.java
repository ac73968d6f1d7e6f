/*
 * Shows one flight and its cabin, collects passengers and a contact, and submits a flight order.
 * lanuch packs the extras, and onCreate hands off to initView, which reads them and fills the
 * summary views. Passenger choices come back through onActivityResult, which changes
 * listPassengers and refreshes the passenger text and total price. The submit button runs
 * makeOrder, which validates input, builds the passenger and route strings, and calls the order
 * API on a background task; on success it opens FlightOrderActivity with the returned data.
 */
package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Cabin;
import com.teltalio.customer.enty.Flight;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.enty.order.FlightOrder;
import com.teltalio.customer.tools.trainticket.AddPassengerActivity;
import com.teltalio.customer.tools.trainticket.ChoicePassengerActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 输入乘机人和联系人Activity
 */
public class FlightMakeOrderActivity extends ProcessBaseActivity implements
		View.OnClickListener {

	private CheckBox chxPrint;
	private EditText etName, etMobile;
	private TextView tvPassengers;
	private Cabin cabin;
	private Flight flight;
	private Date date;
	private boolean isChild;
	private String pid;
	/**
	 * Rebuilt by getPassengers on each submit and read later inside the background task, so it
	 * must be filled before the task starts.
	 */
	private StringBuilder passengers = null;
	/**
	 * Appended to when a single passenger comes back and replaced wholesale when a chooser returns
	 * a list; see onActivityResult.
	 */
	private List<Passenger> listPassengers = new ArrayList<Passenger>();
	private TextView vwMailCode, vwAddress, vwPrint, vwPriceInfo;
	/**
	 * Formats the travel date into the last field of the routes string in makeOrder.
	 */
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

	/**
	 * The "#.00" pattern always keeps two decimals, so 550 prints as "550.00", and a value below
	 * one drops the leading zero, so 0.5 prints as ".50".
	 */
	DecimalFormat dataformatter = new DecimalFormat("#.00");
	private String fromCity;

	private String toCity;

	private TextView vwDepartPort;

	private TextView vwArrivePort;

	private TextView vwDepartTime;

	private TextView vwArriveTime;

	private TextView vwCabinType;

	private TextView vwPrice;

	private TextView vwDepartDate;

	private TextView vwPlanInfo;

	private TextView vwFlightInfo;

	private TextView tvPollicyOperaion;

	private TextView tvPollicy;

	/**
	 * Filled by syncOrderEntry on each submit attempt that passes validation.
	 */
	private FlightOrder order = new FlightOrder(null);

	/**
	 * Puts the extras that initView reads: fromcity, tocity, flight, date (serializable), pid and
	 * isChild (false when absent).
	 */
	public static void lanuch(Context context, String pid, String fromCity,
			String toCity, Date date, Flight flight, Boolean isChild) {
		Intent intent = new Intent(context, FlightMakeOrderActivity.class);
		intent.putExtra("fromcity", fromCity);
		intent.putExtra("tocity", toCity);
		intent.putExtra("date", date);
		intent.putExtra("pid", pid);
		intent.putExtra("flight", flight);
		intent.putExtra("isChild", isChild);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flightticket_flight_passengers);
		initView();
	}

	/**
	 * Parses a date and a time joined by a space, such as a depart date followed by "08:30", into
	 * the Date values the order API takes; a mismatch throws inside doInBack.
	 */
	private SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private void initView() {
		// The flight extra is required: without it the next line throws and the screen cannot
		// open.
		flight = getIntent().getParcelableExtra("flight");
		// The displayed cabin comes from the flight itself; its prices and policy feed the labels,
		// the quote panel and the order request.
		cabin = flight.getShowCabin();
		date = (Date) getIntent().getSerializableExtra("date");
		pid = getIntent().getStringExtra("pid");
		isChild = getIntent().getBooleanExtra("isChild", false);
		tvPollicyOperaion = (TextView) findViewById(R.id.policy_operation);
		tvPollicyOperaion.setOnClickListener(this);
		findViewById(R.id.add_passenger).setOnClickListener(this);
		findViewById(R.id.flightorder_submmit).setOnClickListener(this);
		tvPollicy = (TextView) findViewById(R.id.policy);
		tvPassengers = (TextView) findViewById(R.id.passengeres);
		tvPassengers.setOnClickListener(this);
		etName = (EditText) findViewById(com.teltalio.fastpayment.R.id.name);
		etMobile = (EditText) findViewById(com.teltalio.fastpayment.R.id.mobile);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("填写订单");

		fromCity = getIntent().getStringExtra("fromcity");
		toCity = getIntent().getStringExtra("tocity");
		vwDepartPort = (TextView) findViewById(R.id.fillorder_departport);
		vwArrivePort = (TextView) findViewById(R.id.fillorder_arriveport);
		vwDepartTime = (TextView) findViewById(R.id.fillorder_departtime);
		vwArriveTime = (TextView) findViewById(R.id.fillorder_arrivetime);
		vwCabinType = (TextView) findViewById(R.id.fillorder_cabintype);
		vwPrice = (TextView) findViewById(R.id.fillorder_price);
		vwDepartDate = (TextView) findViewById(R.id.fillorder_departdate);
		vwPlanInfo = (TextView) findViewById(R.id.fillorder_planinfo);
		vwFlightInfo = (TextView) findViewById(R.id.fillorder_flightnumber);
		// Port labels drop the "机场" suffix from the airport name and append the terminal.
		vwDepartPort
				.setText(flight.getDepartName().replace("机场", "")
						+ flight.getDepartTerm());
		vwArrivePort.setText(flight.getArriveName().replace("机场", "")
				+ flight.getArriveTerm());
		vwDepartTime.setText(flight.getDepartTime());
		vwArriveTime.setText(flight.getArriveTime());
		// Shows cabin code, discount and "折" run together with no separator.
		vwCabinType.setText(cabin.getCabinCode() + cabin.getDiscount() + "折");
		vwPrice.setText("￥" + cabin.getFacePrice());
		vwDepartDate.setText(flight.getDepartDate());
		vwPlanInfo.setText(flight.getPlanTypeName() + flight.getPlanType());
		vwFlightInfo
				.setText(flight.getCompanyNameBref() + flight.getFlightNumber());

		chxPrint = (CheckBox) findViewById(R.id.isPrint);
		vwPrint = (TextView) findViewById(R.id.printInfo);
		vwAddress = (TextView) findViewById(R.id.address);
		vwMailCode = (TextView) findViewById(R.id.mailcode);
		// Print delivery fields are visible only while the box is checked, but syncOrderEntry
		// reads their text either way.
		chxPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					vwPrint.setVisibility(View.VISIBLE);
					vwAddress.setVisibility(View.VISIBLE);
					vwMailCode.setVisibility(View.VISIBLE);
				} else {
					vwPrint.setVisibility(View.GONE);
					vwAddress.setVisibility(View.GONE);
					vwMailCode.setVisibility(View.GONE);
				}
			}
		});
		vwPriceInfo = (TextView) findViewById(R.id.priceInfo);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Which screen opens depends on whether any passenger is already listed; the result comes
		// back through onActivityResult.
		if (id == R.id.add_passenger) {
			if (listPassengers.size() > 0)
				AddPassengerActivity.lanuch(FlightMakeOrderActivity.this, 1, 0);
			else
				ChoicePassengerActivity.lanuch(FlightMakeOrderActivity.this,
						(ArrayList<Passenger>) listPassengers, 1, 1);
		} else if (id == R.id.flightorder_submmit) {
			makeOrder();

		} else if (id == R.id.passengeres) {
			ChoicePassengerActivity.lanuch(FlightMakeOrderActivity.this,
					(ArrayList<Passenger>) listPassengers, 1, 1);

		} else if (id == R.id.policy_operation) {
			// Toggles the quote and policy panel, and the link text flips to match its state.
			if (tvPollicy.getVisibility() == View.GONE) {
				tvPollicy.setVisibility(View.VISIBLE);
				// The adult fare line adds face price, airport fee and oil fee, e.g. 500 + 50 + 0
				// = 550.00; a non-numeric value makes parseFloat throw here. Each "$" in the
				// policy text becomes a blank line.
				tvPollicy
						.setText("报价说明：\r\n"
								+ "成人票＝(票价+机建+燃油)\r\n"
								+ "　　　＝("
								+ cabin.getFacePrice()
								+ "+"
								+ flight.getAirportFee()
								+ "+"
								+ flight.getOilFee()
								+ ")"
								+ "="
								+ dataformatter.format(
										Float.parseFloat(cabin.getFacePrice())
												+ Float.parseFloat(flight
														.getAirportFee())
												+ Float.parseFloat(flight
														.getOilFee()))
								+ "\r\n\r\n"
								+ "政策说明：\r\n"
								+ cabin.getPolicyText().replace("$", "\r\n\r\n")
								+ "\r\n" + "注：最终政策以航空公司出票规定为准。");
				tvPollicyOperaion
						.setText("收起报价,取票,退票,改签政策");
			} else {
				tvPollicy.setVisibility(View.GONE);
				tvPollicyOperaion
						.setText("查看报价,取票,退票,改签政策");
			}
		}
	}

	/**
	 * Encodes each passenger as "0|type ordinal|name|id type ordinal|id| $" and concatenates them,
	 * so two passengers give "0|0|A|0|123| $0|1|B|0|456| $". Ordinals are used, so reordering
	 * either enum changes what is sent. Returns false only for an empty list, which makeOrder
	 * treats as no passenger chosen.
	 */
	private boolean getPassengers() {
		passengers = new StringBuilder();
		for (int i = 0; i < listPassengers.size(); ++i) {
			Passenger p = listPassengers.get(i);
			passengers.append("0|");
			passengers.append(p.getType().ordinal() + "|");
			passengers.append(p.getName() + "|");
			passengers.append(p.getIdsType().ordinal() + "|");
			passengers.append(p.getIds() + "|");
			passengers.append(" $");
		}
		return passengers.length() > 0;
	}

	/**
	 * Copies flight, cabin and contact values into order; address and mail code are copied even
	 * when the print box is unchecked.
	 */
	private void syncOrderEntry() {

		order.setCompanyNameBref(flight.getCompanyNameBref());
		order.setFlightNumber(flight.getFlightNumber());
		order.setPlanType(flight.getPlanType());
		order.setFromCity(fromCity);
		order.setToCity(toCity);
		order.setDepartPort(flight.getDepartName());
		order.setArrivePort(flight.getArriveName());
		order.setDepartTerm(flight.getDepartTerm());
		order.setArriveTerm(flight.getArriveTerm());
		order.setDepartTime(flight.getDepartTime());
		order.setArriveTime(flight.getArriveTime());
		order.setDepartDate(flight.getDepartDate());
		order.setCabinType(cabin.getCabinType());
		order.setContactName(etName.getText().toString().trim());
		order.setContactPhone(etMobile.getText().toString().trim());
		order.setIsPrintTicket(chxPrint.isChecked() ? "Y" : "N");
		order.setContactAddress(vwAddress.getText().toString().trim());
		order.setContactMailCode(vwMailCode.getText().toString().trim());
		order.setPassengers(listPassengers);

	}

	/**
	 * Checks run in the order passengers, name, phone and stop at the first failure; getPassengers
	 * must run first because the task reads the builder it fills.
	 */
	private void makeOrder() {
		if (!getPassengers()) {
			showToast("请选择至少一位乘客");
			return;
		}
		final String name = etName.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showEditTextError(etName, "输入联系人姓名！");
			return;
		}
		final String osiMobile = etMobile.getText().toString();
		if (TextUtils.isEmpty(osiMobile)) {
			showToast("请输入联系人手机号码!");
			return;
		}

		// Joins flight number, cabin hash code, the depart and arrive codes written together, and
		// the travel date as yyyy-MM-dd, separated by "|".
		final String routes = flight.getFlightNumber() + "|" + cabin.getHashCode() + "|"
				+ flight.getDepartCode() + flight.getArriveCode() + "|"
				+ format1.format(date);
		syncOrderEntry();

		// The task shows a progress message in onPrepare, runs the API call in doInBack and
		// reports in onPosExcute; the final locals above are captured for use there.
		final CustomerAsyncTask mTask = new CustomerAsyncTask(
				FlightMakeOrderActivity.this) {

			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在下单...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				// Any exception here, including a date-time parse failure, is replaced by a
				// Response with flag 0 and a fixed message, which onPosExcute then shows.
				try {
					// The passenger string drops its last character, the trailing "$", so the
					// two-passenger example from getPassengers is sent ending in "456| "; isChild
					// is sent as "1" or "0".
					res = FlightMakeOrderActivity.this.getApi().fligtTicketMakeOrder(
							FlightMakeOrderActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							pid,
							flight.getFlightNumber(),
							cabin.getCabinCode(),
							flight.getArriveName(),
							flight.getArriveTerm(),
							parse.parse(flight.getArriveDate() + " "
									+ flight.getArriveTime()),
							flight.getDepartName(),
							flight.getDepartTerm(),
							parse.parse(flight.getDepartDate() + " "
									+ flight.getDepartTime()), date,
							flight.getOilFee(), osiMobile,
							cabin.getPolicyText(), flight.getAirportFee(),
							routes, passengers.toString().substring(0,
									passengers.length() - 1), "", "",
							cabin.getFacePrice(), isChild ? "1" : "0",
							flight.getyPrice(), flight.getCompanyCode(),
							flight.getCompanyNameBref(), flight.getMiles(),
							cabin.getDiscount(), flight.getPlanType(),
							flight.getPlanTypeName(), flight.getDepartCode(),
							flight.getArriveCode(), cabin.getIsNeedRT(),
							cabin.getProxyFee(), cabin.getPriceSource()// 购票数据源
							,cabin.getFacePrice(),cabin.getPolicyText());
				} catch (Exception e) {
					e.printStackTrace();
					 res = new Response();
					 res.flag = 0;
					 res.errorMsg = "预定失败(注意不要预定距离起飞时间不足3个小时的航班!)";
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// A flag of 0 shows errorMsg; any other flag opens FlightOrderActivity with the
				// passenger list, phone and res.data as a string.
				if (res.flag == 0) {
					FlightMakeOrderActivity.this.showToast(res.errorMsg);
				} else {
					FlightOrderActivity.lanuch(FlightMakeOrderActivity.this,
							pid, date, flight, cabin, isChild,
							(ArrayList<Passenger>) listPassengers, osiMobile,
							res.data.toString());
				}
			}
		};
		mTask.excute();
	}

	/**
	 * Multiplies the per-adult total by the passenger count: at 550.00 per adult with two
	 * passengers the line reads "订单总价:成人X2=550.00X2=￥1100.00". Any parse failure is logged and the
	 * previous text stays.
	 */
	public void setTotalPrice() {
		try {
			Float adtPrice = Float.parseFloat(cabin.getFacePrice())
					+ Float.parseFloat(flight.getAirportFee())
					+ Float.parseFloat(flight.getOilFee());
			String info = "订单总价:成人X" + listPassengers.size() + "="
					+ dataformatter.format(adtPrice) + "X"
					+ listPassengers.size() + "=￥"
					+ dataformatter.format(adtPrice * listPassengers.size());
			vwPriceInfo.setText(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty list hides the passenger view and returns before setTotalPrice, so the price
	 * line keeps its last text.
	 */
	private void setPassengerInfo() {
		if (listPassengers == null || listPassengers.size() <= 0) {
			tvPassengers.setVisibility(View.GONE);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < listPassengers.size(); ++i) {
			Passenger p = listPassengers.get(i);
			// Each passenger takes two lines: name and type name, then ID type name and number.
			String str = p.getName() + " " + p.getTypeName() + " " + "\n"
					+ p.getIdsTypeName() + " " + p.getIds();
			sb.append(str + "\n");
		}
		tvPassengers.setVisibility(View.VISIBLE);
		// drop the trailing line break
		tvPassengers.setText(sb.toString().substring(0, sb.length() - 1));
		setTotalPrice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 appends one returned passenger, while request 1 replaces the whole list with
		// the returned one; only RESULT_OK changes anything.
		if (requestCode == 0) {// 添加乘客
			if (resultCode == RESULT_OK) {
				Passenger p = data.getParcelableExtra("passenger");
				listPassengers.add(p);
				setPassengerInfo();
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				listPassengers = data.getParcelableArrayListExtra("passengers");
				setPassengerInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Puts the error on the field and focuses it so the message shows next to the input.
	 */
	private void showEditTextError(EditText et, String error) {
		et.setError(error);
		et.requestFocus();
	}

}
