/*
 * Shows a confirmation screen for a train-ticket order that already exists, then pays it with a
 * password taken from a pop-up keypad. The order details arrive through the Intent built by
 * lanuch. The server reply string res is parsed for order id, name, time, money and fee, and the
 * train, seat, passenger and contact extras fill the labels. Tapping pay opens the keypad dialog,
 * and its onCompelete callback hands the password to payOrder, which calls the pay API in the
 * background. A failed payment shows the error and leaves the screen, while a successful one opens
 * SignActivity for the same customer and order id.
 */
package com.teltalio.customer.tools.trainticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.SignActivity;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.enty.TrainSeat;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TrainTicketOrderActivity extends ProcessBaseActivity implements View.OnClickListener, BaseViewListener{

	private Date date;
	private String pid;
	private List<Passenger> passengers;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	private TrainNum mTrainNum;
	private TrainSeat mTrainSeat;
	private String contactName;
	private String contactMobile;
	private Button payButton;
	private AlertDialog dlg;
	private InputPayPasswd keyBoard;
	private String orderId;
	private String orderName;
	private String res;
	private String orderTime;
	private String money;
	private String fee;
	private int printCount = 2;
	private JSONObject json;
	
	/**
	 * Starts this screen with the extras that initView reads back. passengers must hold at least
	 * one entry, and res should be the JSON reply carrying orderId, orderName, orderTime, money
	 * and fee.
	 */
	public static void lanuch(Context ctx, String pid, TrainNum mTrainNum,TrainSeat mTrainSeat, Date date,
			ArrayList<Passenger> passengers, String contactName, String contactMobile,	String res){
		Intent itnt = new Intent(ctx, TrainTicketOrderActivity.class);
		itnt.putExtra("date", date);
		itnt.putExtra("pid", pid);
		itnt.putExtra("TrainNum", mTrainNum);
		itnt.putExtra("TrainSeat", mTrainSeat);
		itnt.putExtra("contactMobile", contactMobile);
		itnt.putExtra("contactName", contactName);
		itnt.putParcelableArrayListExtra("passengers", passengers);
		itnt.putExtra("res", res);
		ctx.startActivity(itnt);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trainticket_order);
		
		initView();
	}
	
	
	private void initView(){
		date = (Date) getIntent().getSerializableExtra("date");
		pid = getIntent().getStringExtra("pid");
		passengers = getIntent().getParcelableArrayListExtra("passengers");
		res = getIntent().getStringExtra("res");
		
		// If res is not valid JSON the exception is swallowed and the order fields stay null, so
		// setContent leaves their labels unchanged; a key missing from the JSON gives an empty
		// string from optString instead.
		try {
			JSONObject resoponse = new JSONObject(res);
			orderId = resoponse.optString("orderId");
			orderName = resoponse.optString("orderName");
			orderTime = resoponse.optString("orderTime");
			money = resoponse.optString("money");
			fee = resoponse.optString("fee");
		} catch (Exception e) {
		}
		
		mTrainNum = (TrainNum) getIntent().getParcelableExtra("TrainNum");
		mTrainSeat = (TrainSeat) getIntent().getSerializableExtra("TrainSeat");
		contactMobile = getIntent().getStringExtra("contactMobile");
		contactName = getIntent().getStringExtra("contactName");
		
		setLeft(R.drawable.icon_arrow_left);
		setCenter("确认订单");
		setContent(R.id.orderID, orderId);
		setContent(R.id.trainCode, mTrainNum.getCode());
		setContent(R.id.date, format.format(date));
		setContent(R.id.fromStation, mTrainNum.getDstStation());
		setContent(R.id.toStation, mTrainNum.getArriveStation());
		setContent(R.id.seatType, mTrainSeat.getTypeName());
		
		payButton = (Button) findViewById(R.id.pay);
		payButton.setOnClickListener(this);
		
		// Each name is followed by " |" and the final character is cut off, so names A and B show
		// as "A |B ".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < passengers.size(); i++) {
			sb.append(passengers.get(i).getName() + " |");
		}
		setContent(R.id.passengers, sb.toString().substring(0, sb.length()-1));
		// The passenger type shown is taken from the first passenger only.
		setContent(R.id.passengerType, passengers.get(0).getTypeName());
		setContent(com.teltalio.fastpayment.R.id.money, money);
		setContent(R.id.fee, fee);
		setContent(R.id.contactName, contactName);
		setContent(R.id.contactMobile, contactMobile);
		setContent(com.teltalio.fastpayment.R.id.orderTime, orderTime);
	}
	
	/**
	 * Appends the value in grey after the label text already in the view, so label "Fee" with
	 * value "5" becomes "Fee:  5". A null value leaves the label untouched, and calling this twice
	 * on one view would append the value a second time.
	 */
	private void setContent(int id, String content){
		if(content!=null){
			TextView tv = (TextView) findViewById(id);
			String tvHint = tv.getText().toString();
			tvHint += ":  <font color=#909090>" + content + "</font>";
			tv.setText(Html.fromHtml(tvHint));
		}
	}
	
	@Override
	public void onClick(View arg0) {
		if(arg0.getId() == R.id.pay){
			showInputPwdDialog(this,"");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The keypad exists only if the pay dialog was opened at least once, so it is released
		// only in that case.
		if(keyBoard != null){
			keyBoard.onDestory();
		}
	}
	
	@Override
	protected void doLeft() {
		super.doLeft();
	}
	
	private void payOrder(String passwd) {
		// The button is disabled so a second tap cannot start another payment while this one runs;
		// nothing here enables it again.
		payButton.setEnabled(false);
		final String pwd = passwd;
		CustomerAsyncTask mTask = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在支付...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = TrainTicketOrderActivity.this.getApi().trainTicketPayOrder(TrainTicketOrderActivity.this, 
							BaseApplication.getLoginUser().getCustomerID(),
							orderId, 
							pwd);

				} catch (Exception e) {
					// Any exception is turned into a failed response carrying its message, so
					// onPosExcute always finds res set and takes the failure branch.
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
					TrainTicketOrderActivity.this.showToast(res.errorMsg);
					TrainTicketOrderActivity.this.doLeft();
				} else {
					onPayCompelete();
				}
			}
		};
		mTask.excute();
		
	}
	
	
	/**
	 * 显示密码输入框
	 */
	private void showInputPwdDialog(Context ctx, String amount) {
		// The dialog and keypad are built on the first tap and reused afterwards. show is called
		// before getWindow so that the window exists when the keypad view is added, sized from the
		// screen width.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(ctx).create();
				dlg.show();
				Window window = dlg.getWindow();
				keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(ctx,this);
				window.addContentView(keyBoard.getContentView(),
						new ViewGroup.LayoutParams(Config._ScreenWidth - 20, Config._ScreenWidth + 20));
				window.setGravity(Gravity.CENTER);
		} else {
			dlg.show();
		}
	}
	
	@Override
	public void onError(Object res) {
		showToast(res.toString());
	}

	@Override
	public void onCompelete(Object res) {
		// The keypad's result is taken as the entered password, and the payment is started before
		// the dialog is dismissed.
		String payPasswd = res.toString();
		payOrder(payPasswd);
		dlg.dismiss();
	}

	@Override
	public void onCancel(Object res) {
		dlg.dismiss();
	}
	
	
	private void onPayCompelete(){
		SignActivity.lanuch(this,
				BaseApplication.getLoginUser().getCustomerID(),orderId);
		
	}
	
	
}
