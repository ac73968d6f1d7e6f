/*
 * Shows the trains between two stations for one travel date and lets the user step or pick the
 * date, sort the list and open a train. lanuch passes the stations, date, pid and train type as
 * extras, and onCreate reads them and wires the views. Every date change goes through setDate,
 * which syncs calendar and the tvShowDate tag, updates the previous/next-day buttons and starts
 * doQueryTrainNums. The query runs in a CustomerAsyncTask, keeps only trains of the chosen
 * TrainType and appends them to datas, the list the adapter reads. The date stored as the
 * tvShowDate tag is the one used by the query, the calendar picker and item clicks.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.utils.TrainType;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class TrainTicketListActivity extends ProcessBaseActivity 
implements android.view.View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Formats the shown date as year, month and day, each followed by its Chinese unit character.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
	private String fromStation;
	private String pid;
	private String toStation;
	private Date date;
	private TrainType trainType;
	private List<TrainNum> datas; //listView数据对象
	private BaseAdapter adapter;
	private ListView listView;
	private View preButton;
	private View nextButton;
	private int maxDay=59;
	/**
	 * Holds the date on screen; preDay and nextDay shift it by one day, and setDate resets it so
	 * steps start from a date picked in the calendar.
	 */
	private Calendar calendar;
	/**
	 * Sorts when the bottom radio group changes its checked button; the same ids are also sorted
	 * from onClick.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int id = checkedId;
			if (id == R.id.price) {

				sortDatas(id);
			} else if (id == com.teltalio.customer.zykj.R.id.startTime) {

				sortDatas(id);
			} else if (id == com.teltalio.customer.zykj.R.id.costTime) {

				sortDatas(id);
			} else if (id == com.teltalio.customer.zykj.R.id.more) {

				sortDatas(id);
			}			
		}
	};
	private TextView tvShowDate;
	/**
	 * Every extra set here is read back in initView; date and trainType travel as Serializable
	 * extras and are cast back on read.
	 */
	public static void lanuch(Context context,String pid,String fromStation,String toStation,Date date,TrainType trainType){
		Intent intent = new Intent(context, TrainTicketListActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("fromStation", fromStation);
		intent.putExtra("toStation", toStation);
		intent.putExtra("pid", pid);
		intent.putExtra("trainType",trainType);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.teltalio.customer.zykj.R.layout.trainticket_list); 
		initView();
	}
	/**
	 * 初始化数据
	 */
	private void initView() {
		
		fromStation = getIntent().getStringExtra("fromStation");
		toStation = getIntent().getStringExtra("toStation");
		date = (Date) getIntent().getSerializableExtra("date");
		trainType=(TrainType) getIntent().getSerializableExtra("trainType");
		datas = new ArrayList<>();
		pid = getIntent().getStringExtra("pid");
		
		
		listView = (ListView) findViewById(com.teltalio.fastpayment.R.id.list);
		listView.setOnItemClickListener(this);
		// The adapter keeps this same datas instance, so the code changes datas only with clear
		// and addAll followed by notifyDataSetChanged; assigning a new list would leave the
		// ListView showing the old one.
		adapter = new TrainTicketAdapter(this, datas);
		listView.setAdapter(adapter);
		// 设置起点终点  
		setLeft(com.teltalio.customer.zykj.R.drawable.icon_arrow_left);
		setCenter(fromStation+"-"+toStation);
		// 设置前一天 
		preButton = findViewById(com.teltalio.customer.zykj.R.id.preDay);
		preButton.setOnClickListener(this);
		// 设置下一天 
		nextButton = findViewById(com.teltalio.customer.zykj.R.id.nextDay);
		nextButton.setOnClickListener(this);
		// 设置日期 
		tvShowDate = (TextView) findViewById(com.teltalio.customer.zykj.R.id.showDate);
		tvShowDate.setOnClickListener(this);
		
		// calendar must exist before setDate, which calls calendar.setTime on it.
		calendar = Calendar.getInstance(); 
		setDate(date);
		setPreDayButton(date);
		setNextDayButton(date);
		
		findViewById(com.teltalio.customer.zykj.R.id.startTime).setOnClickListener(this);
		findViewById(com.teltalio.customer.zykj.R.id.costTime).setOnClickListener(this);
		findViewById(com.teltalio.customer.zykj.R.id.more).setOnClickListener(this);
		
		findViewById(R.id.price).setOnClickListener(this);
		RadioGroup radioGroupBottom=(RadioGroup)findViewById(R.id.bottom);
		 radioGroupBottom.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == com.teltalio.customer.zykj.R.id.preDay){
			preDay();
		}else if (id == com.teltalio.customer.zykj.R.id.nextDay) {
			nextDay();
		}else if (id == com.teltalio.customer.zykj.R.id.showDate) {
			showDate();
		}else if (id == R.id.price) {
			sortDatas(id);
		}else if (id == com.teltalio.customer.zykj.R.id.startTime) {
			sortDatas(id);
		}else if (id == com.teltalio.customer.zykj.R.id.costTime) {
			sortDatas(id);
		}else if (id == com.teltalio.customer.zykj.R.id.more) {
			sortDatas(id);
		}
	}
	
	/**
	 * 根据选中的单选按钮对车次列表排序
	 * @param id
	 */
	private void sortDatas(int id) {
		// An empty or null list has nothing to reorder, and the adapter is not notified.
		if(datas==null || datas.size()<=0){
			return;
		}
		// Insertion sort into temps: each item goes before the first placed item whose key is
		// larger or missing, so keys end up ascending, items without a key (null seat or time,
		// cost time -1) go last, and equal keys keep their earlier order.
		List<TrainNum> temps = new ArrayList<>();
		for(int i=0;i<datas.size();i++){
			TrainNum iTrainNum = datas.get(i);
			for(int j=0;j<temps.size();j++){
				TrainNum jTrainNum = temps.get(j);
				if(id == R.id.price){
					if(iTrainNum.getDefaultSeat()!=null){
						if(jTrainNum.getDefaultSeat()==null){
							temps.add(j, iTrainNum);
							break;
						}
						float iPrice = iTrainNum.getDefaultSeat().getSelectPrice();
						float jPrice = jTrainNum.getDefaultSeat().getSelectPrice();
						if(iPrice<jPrice ){
							temps.add(j, iTrainNum);
							break;
						}
					}
				}else if (id == com.teltalio.customer.zykj.R.id.startTime) {
					if(iTrainNum.getDstTime()!=null){
						if(jTrainNum.getDstTime()==null){
							temps.add(j, iTrainNum);
							break;
						}
						// 时、分补零后按字符串比较
						String iStartTime = String.format("%02d%02d", iTrainNum.getDstTime().getHours(), iTrainNum.getDstTime().getMinutes());
						String jStartTime = String.format("%02d%02d", jTrainNum.getDstTime().getHours(), jTrainNum.getDstTime().getMinutes());
						if(iStartTime.compareTo(jStartTime)<0){
							temps.add(j, iTrainNum);
							break;
						}
					}
				}else if (id == com.teltalio.customer.zykj.R.id.costTime) {
					if(iTrainNum.getCostTime()!=-1){
						if(jTrainNum.getCostTime()==-1){
							temps.add(j, iTrainNum);
							break;
						}
						if(iTrainNum.getCostTime()<jTrainNum.getCostTime()){
							temps.add(j, iTrainNum);
							break;
						}
					}
				}else if (id == com.teltalio.customer.zykj.R.id.more) {
					if(iTrainNum.getDefaultSeat()!=null){
						if(jTrainNum.getDefaultSeat()==null){
							temps.add(j, iTrainNum);
							break;
						}
						int iMore = iTrainNum.getDefaultSeat().getMore();
						int jMore = jTrainNum.getDefaultSeat().getMore();
						if(iMore<jMore){
							temps.add(j, iTrainNum);
							break;
						}
					}
				}
			}
			// Each pass adds exactly one item, so temps holds i items before it; still having
			// fewer than i+1 means no insertion point was found and the item is appended. Example
			// by price [30, no seat, 20]: 30 is appended, the seatless train is appended after it,
			// then 20 is inserted at index 0, giving [20, 30, no seat].
			if(temps.size()<(i+1)){
				temps.add(iTrainNum);
			}
		}
		datas.clear();
		datas.addAll(temps);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 启动界面：日历
	 */
	private void showDate() {
		// The tag holds the currently shown date, which the calendar opens on; the range runs from
		// today to today plus Config.TicketMakDays.
		Date d = (Date) tvShowDate.getTag();
		Date now = new Date();
	    Calendar c = Calendar.getInstance();
	    c.setTime(now);
	    c.add(Calendar.DAY_OF_MONTH, Config.TicketMakDays); //最大日期
		CalendarActivity.lanuch(this,d, new Date(),c.getTime());
	}

	/**
	 * 更新查看日期
	 */
	private void preDay(){
		// setDate takes it from here, refreshing the label, both buttons and the train query.
		calendar.add(Calendar.DATE, -1);
		setDate(calendar.getTime());
		setPreDayButton(calendar.getTime());
		setNextDayButton(calendar.getTime());
	}
	
	private void nextDay(){
		calendar.add(Calendar.DATE, 1);
		setDate(calendar.getTime());
		setNextDayButton(calendar.getTime());
		setPreDayButton(calendar.getTime());
	}
	//前一天按钮设置成可操作
	private void setPreDayButton(Date d){
		// The previous-day button stays enabled only while DateUtil.getDayDistance from now to d
		// is positive.
		int dis = DateUtil.getDayDistance(new Date(),d);
		preButton.setEnabled(dis>0);
	}
	//下一天按钮设置成可操作
	private void setNextDayButton(Date d){
		// The last bookable day is today plus Config.TicketMakDays; next-day stays enabled only
		// while the distance from that day to d is negative.
		Calendar c = Calendar.getInstance();
	    c.setTime(new Date());
	    c.add(Calendar.DAY_OF_MONTH, Config.TicketMakDays);
		int dis = DateUtil.getDayDistance(c.getTime(),d);
		nextButton.setEnabled(dis<0);
	}
	
	/**
	 * 设置火车票的日期并查询车次
	 * @param date
	 */
	private void setDate(Date date) {
		// Syncing calendar here keeps later preDay/nextDay steps relative to a date that arrived
		// from the picker or the launch intent.
		this.calendar.setTime(date);
		tvShowDate.setTag(date);
		tvShowDate.setText(format.format(date));
		setNextDayButton(date);
		setPreDayButton(date);
		doQueryTrainNums(); //查询车次操作
	}
	/**
	 * 后台获得异步查询车次的信息
	 */
	private void doQueryTrainNums() {
		// The date is read on the UI thread and captured as final so doInBack queries the date
		// shown when the query started.
		final Date d = (Date) tvShowDate.getTag();
		// The old trains are cleared and the list redrawn before the request, so results for a
		// previous date are not shown while loading.
		datas.clear();
		adapter.notifyDataSetChanged();
		CustomerAsyncTask mTask = new CustomerAsyncTask(this){
			Response res=null;
			@Override
			public void onPrepare() {
				setMessage("正在获取车次列表");
				super.onPrepare();
			}
			@Override
			public void doInBack() {
				try{
					res=TrainTicketListActivity.this.getApi().getTrainTickets(TrainTicketListActivity.this
							, 
							BaseApplication.getLoginUser().getCustomerID(), 
							pid, fromStation, 
							toStation, d);
				}catch(Exception e){
					e.printStackTrace();
					// Any exception becomes a flag-0 Response, so onPosExcute always has a
					// non-null res to check.
					res=new Response();
					res.flag=0;
					res.errorMsg="查询车次信息失败！请确认存在可用车次后重试";
				}
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(res.flag==0){
					TrainTicketListActivity.this.showToast(res.errorMsg);
				}else{
					List<TrainNum> temp = TrainNum.getTrainNums((JSONArray)res.data);
					if(temp!=null && temp.size()>0){
						// Trains are filtered before being appended to datas, so the list only
						// ever holds the chosen train type.
						dealTrainNums(temp);
						datas.addAll(temp);
						adapter.notifyDataSetChanged();
					}else{
						TrainTicketListActivity.this.showMsg("查询车次信息失败！请确认存在可用车次后重试");
					}
				}
			};
		};
		mTask.excute();
	}

	/**
	 * 按车型过滤车次，移除不符合所选车型的车次
	 * @param temp
	 */
	private void dealTrainNums(List<TrainNum> temp) {
		if(temp!=null && temp.size()>0){
			for(int i=0;i<temp.size();i++){
				TrainNum tn = temp.get(i);
				// After removing an item the later ones shift down by one, so i is stepped back to
				// check the item that moved into this slot. Example with only type G kept on [G1,
				// K2, K3]: K2 is removed, i returns to 1 and K3 is checked next.
				if(!trainType.isTrainType(tn.getCode())){
					temp.remove(tn);
					i--;
				}
			}
		}
	}
	/**
	 * 对list对用按钮进行响应--》转到火车票的选择座位
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are checked against datas so a click is ignored if the list has been cleared,
		// for example during a new query.
		if(position<datas.size()){
			Date d = (Date) tvShowDate.getTag();
			TrainNumActivity.open(this,pid, fromStation, toStation,d,  datas.get(position));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 1 and RESULT_OK brings the picked date under "date" and goes
		// through setDate, which also requeries.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setDate((Date)data.getSerializableExtra("date"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
