/*
 * Collects a departure station, an arrival station, a travel day and a train type, then opens the
 * ticket list with them. Station names load from app assets on a CustomerAsyncTask and feed the
 * autocomplete of both station fields. Submission goes ahead only when
 * LoadAssetUtil.getStationByName finds each typed name. The chosen day is kept as a Date in the
 * date label's tag and the type as an index into mTrainTypes, and both are read back at submit.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.TrainType;
import com.teltalio.customer.utils.ui.ConditionPopupWindow;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.Station;
import com.teltalio.util.DateUtil;
import com.teltalio.util.LoadAssetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 动车票
 *
 */
public class TrainTicketActivity extends ProcessBaseActivity implements View.OnClickListener{
	
	/**出发站*/
	private AutoCompleteTextView fromStation;
	/**日期*/
	private TextView dateTextView;
	private SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat format1=new SimpleDateFormat("MM月dd日");
	/**到达站*/
	private AutoCompleteTextView toStation;
	private List<Station> stations;
	
	private TextView tvTrainType;
	
	/**
	 * Default product id, replaced in initView by the PID of the Product extra that open() puts in
	 * the intent.
	 */
	private String pid="P1000001";
	/**
	 * Index into mTrainTypes of the chosen type; it starts at the first type and changes only in
	 * the popup listener.
	 */
	private int selectTrainTypeIndex=0;
	
	public static void open(Context context,Product p){
		Intent intent=new Intent(context,TrainTicketActivity.class);
		intent.putExtra("product", p);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainticket_inputconditions);
		setLeft(R.drawable.icon_arrow_left);
		setCenter(getString(R.string.trainticket));
		setRight("账单");
		initView();
	}
	
	/**
	 * Handles the right title-bar action labelled "账单" by opening the order list.
	 */
	@Override
	protected void doRight() {
		startActivity(new Intent(this, TicketOrderListActivity.class));
	}

	/**
	 * initView expects a non-null "product" extra. mTrainTypes must be filled before setTrainType
	 * and showPopwindow read it, and setDate must run after dateTextView is found because it
	 * writes that view's tag.
	 */
	private void initView(){
		loadStation();
		Product p=(Product) getIntent().getSerializableExtra("product");
		pid=p.getPID();
		tvTrainType=(TextView)findViewById(R.id.trainType);
		tvTrainType.setOnClickListener(this);
		mTrainTypes=TrainType.getTrainTypes();
		fromStation=(AutoCompleteTextView)findViewById(R.id.fromStation);
		toStation=(AutoCompleteTextView)findViewById(R.id.toStation);
		findViewById(R.id.submmit).setOnClickListener(this);
		findViewById(R.id.transfer).setOnClickListener(this);
		dateTextView=(TextView)findViewById(R.id.date);
		dateTextView.setOnClickListener(this);
		// Suggestions appear after a single typed character.
		fromStation.setThreshold(1);
		toStation.setThreshold(1);
		setDate(new Date());
		setTrainType();
	}
	
	private void loadStation(){
		CustomerAsyncTask task=new CustomerAsyncTask(this){
			
			List<Station> tempStations=null;
			@Override
			public void onPrepare() {
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				tempStations=LoadAssetUtil.getStations(TrainTicketActivity.this);
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Each field gets its own adapter over the same list; if loading returns null,
				// neither field gets an adapter or suggestions.
				if(tempStations!=null){
					stations=tempStations;
					TrainStationEdiTextAdapter fromAdapter=new TrainStationEdiTextAdapter(TrainTicketActivity.this,stations);
					TrainStationEdiTextAdapter toAdapter=new TrainStationEdiTextAdapter(TrainTicketActivity.this,stations);
					fromStation.setAdapter(fromAdapter);
					toStation.setAdapter(toAdapter);
				}
			}
			
		};
		task.excute();
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.submmit){
				String startStation=fromStation.getText().toString();
				// Typed text is accepted only when it matches a known station name, so any other
				// text is rejected with a prompt.
				if(LoadAssetUtil.getStationByName(startStation)==null){
					showToast("请输入出发车站");
					return;
				}
				String arrStation=toStation.getText().toString();
				if(LoadAssetUtil.getStationByName(arrStation)==null){
					showToast("请输入到达车站");
					return;
				}
				
				Date d=(Date) dateTextView.getTag();
				TrainTicketListActivity.lanuch(this, pid,startStation,arrStation,d, mTrainTypes.get(selectTrainTypeIndex));
		}else if(id==R.id.transfer){
			String str=fromStation.getText().toString();
			String str1=toStation.getText().toString();
			// Empty texts are normalised to "" before the two fields swap contents.
			str=TextUtils.isEmpty(str)?"":str;
			str1=TextUtils.isEmpty(str1)?"":str1;
			fromStation.setText(str1);
			toStation.setText(str);
		}else if(id==R.id.date){
			Date d=(Date) dateTextView.getTag();
			Date now=new Date();
			Calendar c=Calendar.getInstance();
			c.setTime(now);
			c.add(Calendar.DATE, Config.TicketMakDays);
			// Lets the calendar pick a day from now to now plus Config.TicketMakDays days, with
			// the current choice preselected.
			CalendarActivity.lanuch(this,d,new Date(), c.getTime());
		}else if(id==R.id.trainType){
			showPopwindow(v, mTrainTypes);
		}
	}
	
	private void setTrainType(){
		TrainType type=mTrainTypes.get(selectTrainTypeIndex);
		tvTrainType.setText(type.toString());
	}
	
	private List<TrainType> mTrainTypes=null;
	private ConditionPopupWindow mPopupWindow=null;
	List<String> datas;
	/**
	 * The popup and its label list are built once, from the types passed on the first call; later
	 * calls only reset the highlighted index and show it 4 pixels below the anchor.
	 */
	private void showPopwindow(View mAnchorView,List<TrainType> mTrainTypes){
		if(mPopupWindow==null){
			mPopupWindow=new ConditionPopupWindow(this,mAnchorView,onClickListener);
			datas=new ArrayList<String>();
			for(TrainType trainType:mTrainTypes){
				datas.add(trainType.toString());
			}
		}
		mPopupWindow.setData(datas,selectTrainTypeIndex);
		mPopupWindow.showAsDropDown(mAnchorView, 0, 4);
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Popup rows carry their Integer position as tag, which becomes the new selection
			// before the label updates and the popup closes.
			selectTrainTypeIndex=(Integer)v.getTag();
			setTrainType();
			mPopupWindow.dismiss();
		}
	};
	
	private void setDate(Date date){
		dateTextView.setTag(date);
		// The label shows month and day followed by DateUtil's week string in parentheses.
		dateTextView.setText(new StringBuilder().append(format1.format(date)).append("(").append(DateUtil.getWeekString(date)).append(")").toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK updates the day; the superclass still receives every
		// result.
		if(requestCode==1&&resultCode==RESULT_OK){
			Date d=(Date) data.getSerializableExtra("date");
			setDate(d);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
