/*
 * Collects passengers and a contact for one chosen train and seat, then places the train ticket
 * order. lanuch passes pid, the TrainNum, the TrainSeat and the travel date; putTrainInfo shows
 * the train, seat and formatted prices from them. Passengers arrive through onActivityResult,
 * either one at a time (code 0) or as a whole list (code 1), and setPassengerInfo redraws their
 * summary. makeOrder validates, encodes the passengers with getPassengers and sends the order in a
 * CustomerAsyncTask, opening TrainTicketOrderActivity with the returned data on success.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.enty.TrainSeat;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainTicketMakeOrderActivity extends
		ProcessBaseActivity implements View.OnClickListener {
	private EditText etName;
	private EditText etMobile;
	private TextView tvPollicy;
	private TextView tvPollicyOperaion;
	private TextView tvPassengers;
	private TextView fromStation;
	private TextView fromTime;
	private TextView seatType;
	private TextView toStation;
	private TextView toTime;
	private TextView ticketPrice;
	private TrainNum mTrainNum;
	private TrainSeat mTrainSeat;
	private TextView trainCode;
	private TextView tvDate;
	private Date date;
	private String pid;
	/**
	 * Filled by getPassengers on the UI thread right before the order task starts; doInBack then
	 * reads it.
	 */
	private StringBuilder passengers=null;
	/**
	 * Stays an ArrayList, since it starts as one and getParcelableArrayListExtra returns one,
	 * which is why the casts to ArrayList in onClick and makeOrder hold.
	 */
	private List<Passenger> listPassengers=new ArrayList<>(); //乘客列表
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

	/**
	 * 启动填写订单界面
	 * @param context
	 * @param pid
	 * @param mTrainNum
	 * @param mTrainSeat
	 * @param date
	 */
	public static void lanuch(Context context,String pid,TrainNum mTrainNum,TrainSeat mTrainSeat,Date date) {
		Intent intent = new Intent(context, TrainTicketMakeOrderActivity.class);
		intent.putExtra("date",date);
		intent.putExtra("TrainNum", mTrainNum);
		intent.putExtra("TrainSeat", mTrainSeat);
		intent.putExtra("pid", pid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the application-wide activity list kept by BaseApplication.
		BaseApplication.instance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.trainticket_trainticket_passengers);
		initView();
	
	}

	/**
	 * 从Train参数中获取数据，并处理界面（如购票信息等）
	 */
	private void initView() {
		Intent intent=getIntent();
		// TrainNum travels as a Parcelable, while TrainSeat and the date travel as Serializable
		// extras, matching how lanuch stores them.
		mTrainNum = intent.getParcelableExtra("TrainNum");
		mTrainSeat = (TrainSeat)intent.getSerializableExtra("TrainSeat");
		date = (Date) getIntent().getSerializableExtra("date");
		pid = getIntent().getStringExtra("pid");
		findViewById(R.id.policy_operation).setOnClickListener(this);
		tvPollicyOperaion = (TextView) findViewById(R.id.policy_operation);
		findViewById(R.id.add_passenger).setOnClickListener(this);
		findViewById(R.id.submmit).setOnClickListener(this);
		tvPollicy = (TextView) findViewById(R.id.policy);
		tvPassengers = (TextView) findViewById(R.id.passengeres);
		tvPassengers.setOnClickListener(this);
		etName = (EditText) findViewById(com.teltalio.fastpayment.R.id.name);
		etMobile = (EditText) findViewById(com.teltalio.fastpayment.R.id.mobile);
		// 设置标题栏 baseActivity
		setLeft(R.drawable.icon_arrow_left);
		setCenter("填写订单");
		// 添加基本信息 
		putTrainInfo();
	}
	/**
	 * 添加相关信息
	 */
	private void putTrainInfo() {
		fromStation = (TextView) findViewById(R.id.fromStation);
		fromTime = (TextView) findViewById(R.id.fromTime);
		seatType = (TextView) findViewById(R.id.seatType);
		toStation = (TextView) findViewById(R.id.toStation);
		toTime = (TextView) findViewById(R.id.toTime);
		ticketPrice = (TextView) findViewById(com.teltalio.p2p.R.id.price);
		trainCode = (TextView) findViewById(R.id.trainCode);
		tvDate = (TextView) findViewById(R.id.date);
		if(mTrainNum!=null){
			fromStation.setText(mTrainNum.getDstStation());
			fromTime.setText(mTrainNum.getDstTime() == null ? "" : formatTime.format(mTrainNum.getDstTime()));
			// mTrainSeat is used without its own null check; it is reached only when a TrainNum
			// was passed.
			seatType.setText(mTrainSeat.getTypeName());
			toStation.setText(mTrainNum.getArriveStation());
			toTime.setText(mTrainNum.getArriveTime() == null ? "" : formatTime.format(mTrainNum.getArriveTime()));
			// 处理价格
			List<Float> prices = mTrainSeat.getPrice();
			String priceString="";
			// One price is shown alone; two are labelled upper and lower berth; three are labelled
			// upper, middle and lower berth; any other count leaves only the currency sign.
			// Example with [100.5, 120.0]: " ¥ 上铺:100.5,下铺:120.0".
			if(prices!=null){
				int size = prices.size();
				switch (size) {
				case 1:
					priceString = priceString+String.valueOf(prices.get(0));					
					break;
				case 2:
					priceString = "上铺:"+String.valueOf(prices.get(0))+",下铺:"+String.valueOf(prices.get(1));					
					break;
				case 3:
					priceString = "上铺:"+String.valueOf(prices.get(0))+"中铺:"+String.valueOf(prices.get(1))+",下铺:"+String.valueOf(prices.get(2));					
					break;
				default:
					break;
				}
			}
			ticketPrice.setText(" ¥ "+priceString);
			trainCode.setText(mTrainNum.getCode());
			tvDate.setText(format1.format(date));
		}
		
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.add_passenger) {
			// With passengers already chosen, a single new one is added (result code 0 appends);
			// with none, the chooser opens with the empty list (result code 1 replaces it).
			if(listPassengers.size()>0){
				AddPassengerActivity.lanuch(this, ChoicePassengerActivity.REQUEST_TRAIN, 0);
			}else{
				ChoicePassengerActivity.lanuch(this, (ArrayList<Passenger>) listPassengers,
						ChoicePassengerActivity.REQUEST_TRAIN, 1);
			}
		}else if (id == R.id.submmit) {
			makeOrder();
		}else if (id == R.id.passengeres) {
			ChoicePassengerActivity.lanuch(this, (ArrayList<Passenger>) listPassengers,
					ChoicePassengerActivity.REQUEST_TRAIN, 1);
		}else if (id == R.id.policy_operation) {
			// Toggles the policy text and switches the label between the collapse and view
			// captions.
			if(tvPollicy.getVisibility()==View.GONE){
				tvPollicy.setVisibility(View.VISIBLE);
				tvPollicyOperaion.setText("收起取票,退票,改签政策");
			}else{
				tvPollicy.setVisibility(View.GONE);
				tvPollicyOperaion.setText("查看取票,退票,改签政策");
			}
		}
	}
	private boolean getPassengers(){
		// Encodes each passenger as "0|typeOrdinal|name|idTypeOrdinal|ids| $", for example
		// "0|0|N|1|X| $". Enum ordinals are sent, so reordering the constants of those enums
		// changes the values the server gets. It returns true only when at least one passenger was
		// encoded.
		passengers=new StringBuilder();
		for(int i=0;i<listPassengers.size();i++){
			Passenger p = listPassengers.get(i);
			
			passengers.append("0"+"|");
			passengers.append(p.getType().ordinal()+"|");
			passengers.append(p.getName()+"|");
			passengers.append(p.getIdsType().ordinal()+"|");
			passengers.append(p.getIds()+"|");
			passengers.append(" $");
		}
		return passengers.length()>0;
	}
	
	private void makeOrder(){
		// Checks run in order (passengers, contact name, mobile) and the first failure stops the
		// order before any request.
		if(!getPassengers()){
			showToast("请选择至少一位乘客");
			return ;			
		}
		
		final String name = etName.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showEditTextError(etName, "输入联系人姓名！");
			return ;
		}
		final String mobilePhone = etMobile.getText().toString();
		if (TextUtils.isEmpty(mobilePhone)) {
			showEditTextError(etMobile, "输入联系人手机号！");
			return ;
		}
		
		CustomerAsyncTask mTask = new CustomerAsyncTask(this){
			Response res=null;
			@Override
			public void onPrepare() {
				setMessage("正在下单...");
				super.onPrepare();
			}
			@Override
			public void doInBack() {
				try {
					// The total sent is the seat's selected price times the passenger count, for
					// example 150.0 × 2 gives "300.0".
					res = TrainTicketMakeOrderActivity.this.getApi().trainTicketMakeOrder(TrainTicketMakeOrderActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), 
							pid, 
							mTrainNum.getDstStation(), 
							mTrainNum.getDstTime(), 
							mTrainNum.getArriveStation(), 
							mTrainNum.getArriveTime(), 
							date, 
							mTrainNum.getCode(), 
							passengers.toString().substring(0, passengers.length()-1), //去掉最后一个$符号
							name, 
							mobilePhone, 
							"", 
							"", 
							mTrainSeat.getType()+"", 
							mTrainSeat.getSelectPrice()+"", 
							mTrainSeat.getSelectPrice()*listPassengers.size()+"");
				} catch (Exception e) {
					e.printStackTrace();
					res=new Response();
					res.flag=0;
					// Failures become a flag-0 Response carrying the exception message, so
					// onPosExcute always finds a non-null res.
					res.errorMsg=e.getMessage();
				}
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(res.flag==0){
					TrainTicketMakeOrderActivity.this.showToast(res.errorMsg);
				}else{
					// On success the returned data is passed as a string to the order screen,
					// together with the train, seat, date, passengers and contact.
					TrainTicketOrderActivity.lanuch(TrainTicketMakeOrderActivity.this,
							pid,
							mTrainNum,
							mTrainSeat,
							date,
							(ArrayList<Passenger>)listPassengers,
							name, 
							mobilePhone,
							res.data.toString());
				}
			}
		};
		mTask.excute();

	}
	/**
	 * Each passenger takes two lines (name and type, then ID type and number); a null or empty
	 * list hides the view instead.
	 */
	private void setPassengerInfo() {
		if(listPassengers!=null && listPassengers.size()>0){
			StringBuilder sb = new StringBuilder();
			for(int i=0;i<listPassengers.size();i++){
				Passenger p = listPassengers.get(i);
				String str =p. getName()+" "+p.getTypeName()+" " +
						"\n"+p.getIdsTypeName()+" "+p.getIds();
				sb.append(str+"\n");
			}
			tvPassengers.setVisibility(View.VISIBLE);
			// 去掉最后一个换行符
			tvPassengers.setText(sb.toString().substring(0, sb.length()-1));
		}else{
			tvPassengers.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 returns one passenger under "passenger" to append; code 1 returns the full chosen
		// list under "passengers", which replaces the current one.
		if(requestCode==0){
			if(resultCode==RESULT_OK){
				Passenger p = data.getParcelableExtra("passenger");
				listPassengers.add(p);
				setPassengerInfo();
			}
		}else if(requestCode==1){
			if(resultCode==RESULT_OK){
				listPassengers=data.getParcelableArrayListExtra("passengers");
				setPassengerInfo();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shows the message on the field and moves focus there, so the user lands on the field to fix.
	 */
	private void showEditTextError(EditText et,String error){
		et.setError(error);
		et.requestFocus();
	}
}
