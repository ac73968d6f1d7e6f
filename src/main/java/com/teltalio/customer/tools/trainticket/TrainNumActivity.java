/*
 * Shows one train's seat classes and stop list for a chosen travel day, and lets the user move
 * that day or start booking a seat. open() packs the product id, stations, day and a TrainNum into
 * the intent, and initView reads them back and hands the day to setDate. setDate is the single
 * path for every day change, whether from the initial extra, the previous/next buttons or the
 * calendar result. It syncs the shared calendar, stores the Date as the tag of the date label,
 * reloads data through queryTrainNum and refreshes the button states. The query result is merged
 * into the held TrainNum, which putSeats and putStations then render into reused rows.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.enty.TrainSeat;
import com.teltalio.customer.enty.TrainStation;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TrainNumActivity extends ProcessBaseActivity implements View.OnClickListener{
	/**
	 * Formats the selected day for the date label with Chinese year, month and day markers.
	 */
	private SimpleDateFormat format=new SimpleDateFormat("yyyy年MM月dd日");
	
	private String fromStation;
	private String toStation;
	private Date date;
	private TextView tvShowDate;
	private TrainNum trainNum;
	private Calendar calendar;
	private View preButton;
	private View nextButton;
	private String pid;
	
	private LayoutInflater inflater=null;
	private LinearLayout llySeats=null;
	private TableLayout tlStations=null;
	
	/**
	 * Upper limit, in days from now, for the selected day; once the distance reaches this value
	 * the next-day button is disabled.
	 */
	private int maxDay=20;
	
	/**
	 * Extras are keyed "pid", "date", "fromStation", "toStation" and "trainNum"; initView reads
	 * these same keys, so renaming one on either side leaves the matching field null.
	 */
	public static void open(Context context,String pid,String fromStation,String toStation,Date date,TrainNum trainNum){
		Intent intent=new Intent(context,TrainNumActivity.class);
		intent.putExtra("pid", pid);
		intent.putExtra("date", date);
		intent.putExtra("fromStation", fromStation);
		intent.putExtra("toStation", toStation);
		intent.putExtra("trainNum", trainNum);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws, so it must stay ahead of the layout call.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainticket_trainnum);
		setLeft(R.drawable.icon_arrow_left);
		setCenter(getString(R.string.trainticket));
		initView();
	}
	
	private void initView(){
		pid=this.getIntent().getStringExtra("pid");
		fromStation=this.getIntent().getStringExtra("fromStation");
		toStation=this.getIntent().getStringExtra("toStation");
		date=(Date)this.getIntent().getSerializableExtra("date");
		trainNum=(TrainNum)getIntent().getParcelableExtra("trainNum");
		llySeats=(LinearLayout)findViewById(R.id.seats);
		tlStations=(TableLayout)findViewById(R.id.stations);
		inflater=LayoutInflater.from(this);
		preButton=findViewById(R.id.preDay);
		preButton.setOnClickListener(this);
		nextButton=findViewById(R.id.nextDay);
		nextButton.setOnClickListener(this);
		tvShowDate=(TextView)findViewById(R.id.showDate);
		tvShowDate.setOnClickListener(this);
		calendar=Calendar.getInstance();
		
		setLeft(R.drawable.icon_arrow_left);
		// Replaces the title set in onCreate with "from-to" station names.
		setCenter(new StringBuilder().append(fromStation).append("-").append(toStation).toString());
		// setDate already fires the first network query, so every view that putSeats and
		// putStations use must be looked up before this call.
		setDate(date);
		TextView trainInfo=(TextView)findViewById(R.id.trainInfo);
		long costTime=trainNum.getCostTime();
		// Minutes become text: under 60 only the minutes show, so 45 gives "45分钟"; otherwise 135
		// gives 135/60 = 2 and 135%60 = 15, so "2时15分钟".
		String costTimeString=new StringBuilder().append(costTime<60?new StringBuilder().append(costTime).toString():(new StringBuilder().append(costTime/60).append("时").append(costTime%60)).toString()).append("分钟").toString();
		trainInfo.setText(new StringBuilder().append(trainNum.getCode()).append("  历时 ").append(costTimeString).toString());
	}
	
	/**
	 * Fetches seat and stop data for the day held in the date label's tag; it is copied into a
	 * final local before the task starts, so a later day change does not alter this request.
	 */
	private void queryTrainNum(){
		final Date d=(Date) tvShowDate.getTag();
		CustomerAsyncTask mTask=new CustomerAsyncTask(this){

			Response res=null;
			@Override
			public void onPrepare() {
				setMessage("正在获取车次信息");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try{
					// Any exception becomes a Response with flag 0 and the exception message, so
					// onPosExcute always has a non-null res to check.
					res=TrainNumActivity.this.getApi().getTrainTicket(TrainNumActivity.this, BaseApplication.getLoginUser().getCustomerID(), pid, trainNum.getCode(), fromStation, toStation, d);
				}catch(Exception e){
					e.printStackTrace();
					res=new Response();
					res.flag=0;
					res.errorMsg=e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// A flag of 0 only shows the message; otherwise res.data is parsed as a
				// JSONObject, and only its seats and stations are copied into the existing
				// trainNum, so the other train fields from the intent stay.
				if(res.flag==0){
					TrainNumActivity.this.showToast(res.errorMsg);
				}else{
					TrainNum temp=new TrainNum((JSONObject)res.data);
					if(temp!=null){
						trainNum.updateMorTicket(temp.getmTrainSeats());
						trainNum.setmTrainStation(temp.getmTrainStation());
						putSeats();
						putStations();
					}
				}
			}
			
		};
		mTask.excute();
	}
	
	/**
	 * Draws one row per entry of the seat map, in the map's key iteration order, reusing the child
	 * at the same index when it exists. Each row keeps its holder in its tag, and its reserve view
	 * carries the TrainSeat as tag, which reverseClickListener reads back.
	 */
	private void putSeats(){
		Map<Integer,TrainSeat> seats=trainNum.getmTrainSeats();
		Set<Integer> keys=seats.keySet();
		int i=0;
		TrainSeat seat;
		SeatViewHolder holder;
		for(Integer key:keys){
			seat=seats.get(key);
			// A count of 0 or less shows "无票" and disables the reserve view; a count of 3 shows "3
			// 张" and enables it.
			boolean hasMore=seat.getMore()>0?true:false;
			if(llySeats.getChildCount()<i+1){
				holder=new SeatViewHolder();
				View view=inflater.inflate(R.layout.trainticket_seat_item, null);
				llySeats.addView(view);
				holder.seatType=(TextView)view.findViewById(R.id.seatType);
				holder.price=(TextView)view.findViewById(R.id.price);
				holder.reverse=(TextView)view.findViewById(R.id.reverse);
				holder.more=(TextView)view.findViewById(R.id.more);
				holder.reverse.setOnClickListener(reverseClickListener);
				view.setTag(holder);
			}else{
				// The cast needs every child of llySeats to be a row created in the branch above.
				holder=(SeatViewHolder)llySeats.getChildAt(i).getTag();
			}
			holder.seatType.setText(seat.getTypeName());
			holder.price.setText(" ¥ "+seat.getSelectPrice());
			if(hasMore){
				holder.more.setText(new StringBuilder().append(seat.getMore()).append(" 张").toString());
				holder.reverse.setEnabled(true);
			}else{
				holder.more.setText("无票");
				holder.reverse.setEnabled(false);
			}
			holder.reverse.setTag(seat);
			i++;
		}
		
		// drop rows left over from a previous, longer seat list
		while(i<llySeats.getChildCount()){
			llySeats.removeViewAt(i);
		}
	}
	
	/**
	 * Station i is drawn in table child i+1, so child 0 is never touched here; the i+2 check
	 * inflates a row when that child index does not yet exist. With 5 stations the table ends with
	 * 6 children, and any child past index 5 is removed. A null station list leaves the table as
	 * it was.
	 */
	private void putStations(){
		List<TrainStation> stations=trainNum.getmTrainStation();
		if(stations!=null){
			int size=stations.size();
			StationViewHolder holder;
			TrainStation station;
			for(int i=0;i<size;i++){
				station=stations.get(i);
				if(tlStations.getChildCount()<i+2){
					holder=new StationViewHolder();
					View view=inflater.inflate(R.layout.trainticket_station_item,null);
					holder.no=(TextView)view.findViewById(R.id.no);
					holder.name=(TextView)view.findViewById(R.id.name);
					holder.startTime=(TextView)view.findViewById(R.id.startTime);
					holder.arriveTime=(TextView)view.findViewById(R.id.arriveTime);
					holder.interval=(TextView)view.findViewById(R.id.interval);
					view.setTag(holder);
					tlStations.addView(view);
				}else{
					holder=(StationViewHolder)tlStations.getChildAt(i+1).getTag();
				}
				holder.no.setText(new StringBuilder().append(station.getNo()).toString());
				holder.name.setText(station.getName());
				holder.interval.setText(station.getInterval());
				holder.startTime.setText(station.getStartTime());
				holder.arriveTime.setText(station.getArriveTime());
			}
			while(size+1<tlStations.getChildCount()){
				tlStations.removeViewAt(size+1);
			}
		}
	}
	
	/**
	 * Opens the order screen for the tapped seat with the day currently shown, which may differ
	 * from the day passed in the intent.
	 */
	private View.OnClickListener reverseClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			TrainSeat seat=(TrainSeat) v.getTag();
			if(seat!=null){
				TrainTicketMakeOrderActivity.lanuch(TrainNumActivity.this, pid, trainNum, seat, (Date) tvShowDate.getTag());
			}
		}
		
	};
	
	class SeatViewHolder{
		TextView seatType;
		TextView price;
		TextView more;
		TextView reverse;
	}
	
	class StationViewHolder{
		TextView no;
		TextView name;
		TextView arriveTime;
		TextView startTime;
		TextView interval;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.preDay){
			preDay();
		}else if(id==R.id.nextDay){
			nextDay();
		}else if(id==R.id.showDate){
			showDate();
		}
	}
	
	/**
	 * Opens the calendar with the shown day preselected and a range from now to now plus
	 * Config.TicketMakDays days; the pick comes back through onActivityResult.
	 */
	private void showDate(){
		Date d=(Date) tvShowDate.getTag();
		Date now=new Date();
		Calendar c=Calendar.getInstance();
		c.setTime(now);
		c.add(Calendar.DATE, Config.TicketMakDays);
		CalendarActivity.lanuch(this,d,new Date(), c.getTime());
	}
	
	/**
	 * Moves the shared calendar, which setDate keeps equal to the shown day, back by one day, then
	 * goes through setDate so data and buttons refresh.
	 */
	private void preDay(){
		calendar.add(Calendar.DATE, -1);
		Date d=calendar.getTime();
		setDate(d);
	}
	
	private void nextDay(){
		calendar.add(Calendar.DATE, 1);
		Date d=calendar.getTime();
		setDate(d);
	}
	
	private void setDate(Date date){
		calendar.setTime(date);
		tvShowDate.setTag(date);
		tvShowDate.setText(format.format(date));
		queryTrainNum();
		setNextDayButton(date);
		setPreDayButton(date);
	}
	
	/**
	 * The previous-day button is enabled only while DateUtil.getDayDistance from now to d is above
	 * 0.
	 */
	private void setPreDayButton(Date d){
		int dis=DateUtil.getDayDistance(new Date(), d);
		preButton.setEnabled(dis>0);
	}
	
	private void setNextDayButton(Date d){
		int dis=DateUtil.getDayDistance(new Date(), d);
		nextButton.setEnabled(dis<maxDay);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled: its "date" extra goes through setDate,
		// which also reruns the query.
		if(requestCode==1&&resultCode==RESULT_OK){
			Date d=(Date) data.getSerializableExtra("date");
			setDate(d);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
