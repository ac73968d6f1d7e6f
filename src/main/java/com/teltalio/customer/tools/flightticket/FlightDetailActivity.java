/*
 * Shows the details of one flight and its displayed cabin from the extras that lanuch puts in the
 * intent. These include a fare breakdown, a policy text, seat status and the rebate. The reserve
 * button passes pid, cities, date, flight and the child flag on to FlightMakeOrderActivity.
 */
package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Cabin;
import com.teltalio.customer.enty.Flight;
import com.teltalio.customer.zykj.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlightDetailActivity extends ProcessBaseActivity implements
		View.OnClickListener {
    private Cabin cabin;
	private Flight flight;
	private Date date;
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
	private TextView tvCabin;
	private TextView tvStatus;
	private TextView tvProxyFee;
	private TextView tvPollicy;
	private Button btReserve;
	private String pid;
	/**
	 * Two fixed decimals with an optional integer part: 900 prints "900.00" and 0.5 prints ".50".
	 */
	DecimalFormat dataformatter=new DecimalFormat("#.00");
	private SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
	
	private boolean isChild;

	/**
	 * initView reads the date with getSerializableExtra and the flight with getParcelableExtra, so
	 * both must keep those types.
	 */
	public static void lanuch(Context context, String pid, Date date,
			String fromCity, String toCity, Flight flight) {
		Intent intent = new Intent(context, FlightDetailActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("date", date);
		intent.putExtra("flight", flight);
		intent.putExtra("fromCity", fromCity);
		intent.putExtra("toCity", toCity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		// 关闭标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flightticket_cabins);
		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		pid = getIntent().getStringExtra("pid");
		fromCity = getIntent().getStringExtra("fromCity");
		toCity = getIntent().getStringExtra("toCity");
		date = (Date) getIntent().getSerializableExtra("date");
		flight = (Flight) getIntent().getParcelableExtra("flight");

		// Without a cabin the method toasts and returns, and the screen's views stay unbound.
		cabin = flight.getShowCabin();
		if (cabin == null) {
			showToast("没有航班信息 cabin = null");
			return;
		}

		
		tvPollicy = (TextView)findViewById(R.id.cabins_policy);
		// The three fee strings are parsed as floats and summed. For example, 850, 50 and 0 give
		// "(850+50+0)=900.00". A non-numeric value throws NumberFormatException, which is not
		// caught here. Each "$" in the policy text becomes a blank-line break.
		tvPollicy.setText("报价说明："
				+ "\r\n成人票＝(票价+机建+燃油)"
				+ "\r\n　　　＝("
				+flight.getShowCabin().getFacePrice() + "+"+flight.getAirportFee()+"+"+ flight.getOilFee()+")="
				+ dataformatter.format(Float.parseFloat(flight.getShowCabin().getFacePrice()) + Float.parseFloat(flight.getAirportFee())
						+ Float.parseFloat(flight.getOilFee()))
				+ "\r\n"
				+"\r\n政策说明："
				+ "\r\n"+flight.getShowCabin().getPolicyText().replace("$", "\r\n\r\n")
				+ "\r\n"
				+ "注：最终政策以航空公司出票规定为准。" );

		

		if (flight == null) {
			showToast("没有航班信息 flight = null");
			return;
		}

		vwDepartPort = (TextView) findViewById(R.id.departport);
		vwArrivePort = (TextView) findViewById(R.id.arriveport);
		vwDepartTime = (TextView) findViewById(R.id.departtime);
		vwArriveTime = (TextView) findViewById(R.id.arrivetime);
		vwCabinType = (TextView) findViewById(R.id.cabintype);
		vwPrice = (TextView) findViewById(com.teltalio.p2p.R.id.price);
		vwDepartDate =(TextView) findViewById(R.id.departdate);
		vwPlanInfo = (TextView)findViewById(R.id.planinfo);


		vwDepartDate.setText(flight.getDepartDate());
		// "机场" is removed from airport names before the terminal is appended.
		vwDepartPort
				.setText(flight.getDepartName().replace("机场", "")+flight.getDepartTerm());
		vwArrivePort
				.setText(flight.getArriveName().replace("机场", "")+flight.getArriveTerm());
		vwDepartTime.setText(flight.getDepartTime());
		vwArriveTime.setText(flight.getArriveTime());
		((TextView)findViewById(R.id.duration)).setText("历时 "+flight.getDuration()+"分");
		((TextView)findViewById(R.id.mileage)).setText("里程-"+flight.getMiles());
		((TextView)findViewById(R.id.airportfee)).setText("机建 ¥"+flight.getAirportFee());
		((TextView)findViewById(R.id.airportoil)).setText("燃油 ¥"+flight.getOilFee());
		vwPlanInfo.setText("【"+flight.getCompanyNameBref()+flight.getFlightNumber()+"|"+flight.getPlanTypeName()+flight.getPlanType()+"】");

		setLeft(R.drawable.icon_arrow_left);
		setCenter(fromCity + " - " + toCity);

	
		tvCabin = (TextView) findViewById(R.id.cabin);
		tvStatus = (TextView) findViewById(R.id.status);
		tvProxyFee = (TextView) findViewById(R.id.proxyfee);

		String discount = "折";
	
		// Same derivation as in the list adapter, with an added space: discount "85" gives the
		// name, a space, then "8.5折".
		discount = cabin.nameFormCode()+" "
				+ Math.round(Integer.parseInt(cabin.getDiscount()))
				/ 10f + discount;
		
		vwCabinType.setText(discount);
		vwPrice.setText("￥" +cabin.getFacePrice());
		tvCabin.setText("座号" + cabin.getCabinCode());
		// "10" means available; otherwise the remaining count is shown, for example "剩余3张".
		String seatleft = cabin.getLeftSeats().equals("10")?"有票":"剩余"+cabin.getLeftSeats()+"张";
		tvStatus.setText(seatleft);
		tvProxyFee.setText("返现 ￥" + cabin.getRebate());
		btReserve = (Button) findViewById(R.id.reserve);
		btReserve.setOnClickListener(this);
		btReserve.setTag(cabin);
	}

	@Override
	public void onClick(View v) {
		FlightMakeOrderActivity.lanuch(FlightDetailActivity.this, pid,
				fromCity, toCity, date, flight, isChild);

	}
}
