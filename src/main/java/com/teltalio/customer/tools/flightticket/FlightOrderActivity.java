/*
 * Shows the confirmation screen for a flight order that already exists and pays for it with a
 * password typed into a dialog. lanuch packs the pid, date, flight, cabin, passengers, contact
 * mobile and a JSON reply string into the Intent. initView reads them back, takes orderId,
 * orderName, orderTime and money from that JSON, and fills labelled TextViews through setContent.
 * Tapping pay opens a dialog that hosts the InputPayPasswd keyboard, which answers through the
 * BaseViewListener callbacks. onCompelete passes the password to payOrder, whose background task
 * either shows the server's error or opens SignActivity for the order. The dialog and keyboard are
 * built once, reused on later taps, and the keyboard is released in onDestroy.
 */
package com.teltalio.customer.tools.flightticket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.customer.SignActivity;
import com.teltalio.customer.enty.Cabin;
import com.teltalio.customer.enty.Flight;
import com.teltalio.customer.enty.Passenger;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.Airport;
import com.teltalio.pay.http.Response;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 机票订单确认界面
 */
public class FlightOrderActivity extends ProcessBaseActivity implements View.OnClickListener, BaseViewListener{
		/**
		 * Filled from the Intent extras in initView, then read by the display code and by
		 * payOrder.
		 */
		private Cabin cabin;
	    private Date date;
	    private Flight flight;
	    private String pid;
	    private boolean isChild;
	    private List<Passenger> passengers;
	    private String osiMobile;
	    /**
	     * Raw JSON text of the order reply; orderId, orderName, orderTime and money are taken from
	     * it.
	     */
	    private String res;
	    private String orderId = null;
	    private String orderName;
	    private String orderTime ;
	    private String money;
	    
	    private LinearLayout passengerLinearLayout = null;
		private TextView priceTotal = null;
		private float price = 0;
		private float oilBuildFee = 0;
	    /**
	     * parse reads the flight's "HHmm" time strings and formatTime shows them as "HH:mm", so
	     * "0830" is displayed as "08:30".
	     */
	    private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		private SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		private SimpleDateFormat parse = new SimpleDateFormat("HHmm");
		private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		private SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyyMMdd");
		private Airport fromAirport;
		private Airport toAirport;
		private JSONObject json;
		private int printCount = 2;
	    /**
	     * The extra keys written here must match the keys initView reads back.
	     */
	    public static void  lanuch(Context context,String pid,Date date,Flight flight,Cabin cabin,boolean isChild,
	    		ArrayList<Passenger> passengers,String osiMobile,String res){
	    	Intent intent = new Intent(context,FlightOrderActivity.class);
	    	intent.putExtra("date", date);
	    	intent.putExtra("flight",flight);
	    	intent.putExtra("pid",pid);
	    	intent.putParcelableArrayListExtra("passengers", passengers);
	    	intent.putExtra("osiMobile",osiMobile);
	    	intent.putExtra("isChild",isChild);
	    	intent.putExtra("cabin", cabin);
	    	intent.putExtra("res", res);
	    	context.startActivity(intent);
	    }
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	BaseApplication.instance.addActivity(this);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.flightticket_order);
	    	initView();
	    }
	    
	    private void initView(){
	    	fromAirport =(Airport) getIntent().getParcelableExtra("fromAirport");
	    	toAirport = (Airport) getIntent().getParcelableExtra("toAirport");
	    	date = (Date)getIntent().getSerializableExtra("date");
	    	flight = (Flight) getIntent().getParcelableExtra("flight");
	    	pid = getIntent().getStringExtra("pid");
	    	isChild = getIntent().getBooleanExtra("isChild", false);
	    	cabin = (Cabin) getIntent().getSerializableExtra("cabin");
	    	passengers = getIntent().getParcelableArrayListExtra("passengers");
	    	res = getIntent().getStringExtra("res");
	    	// optString gives "" for a missing key; if res does not parse, these fields stay null
	    	// and setContent skips their rows.
	    	try
			{
				JSONObject resoponse = new JSONObject(res);
				orderId = resoponse.optString("orderId");
				orderName = resoponse.optString("orderName");
				orderTime = resoponse.optString("orderTime");
				money = resoponse.optString("money");
			}catch(Exception e){}
	
	    	isChild = getIntent().getBooleanExtra("isChild",false);
	    	osiMobile = getIntent().getStringExtra("osiMobile");
	    	findViewById(R.id.pay).setOnClickListener(this);
			setLeft(R.drawable.icon_arrow_left);
	    	setCenter("确认订单");
	    	
	    	setContent(R.id.orderID,orderId);
	    	setContent(R.id.flightNo,flight.getDepartName()+flight.getFlightNumber());
	    	setContent(R.id.date,format1.format(date));
	    	String arrTime = flight.getArriveTime();
	    	String dptTime = flight.getDepartTime();
			// If either time is not in "HHmm" form, both raw strings are displayed unchanged.
			try {
				Date d1 = parse.parse(arrTime);
				Date d2 = parse.parse(dptTime);
				arrTime= formatTime.format(d1);
				dptTime = formatTime.format(d2);
			} catch (Exception e) {
			}
	    	
	    	String arrairportInfo = flight.getArriveName()+" "+flight.getArriveTerm()+"("+arrTime+")";
	    	String dptairportInfo = flight.getDepartName()+" "+flight.getDepartTerm()+"("+dptTime+")";
	    	setContent(R.id.arrairport,arrairportInfo);
	    	setContent(R.id.dptairport,dptairportInfo);
	    	
	    	setContent(R.id.cabin,cabin.getCabinCode());
	    	// Joins names as "A |B |", and the substring drops the last character to give "A |B ";
	    	// this assumes at least one passenger.
	    	StringBuilder sb = new StringBuilder();
	    	for(int i=0;i<passengers.size();i++){
	    		sb.append(passengers.get(i).getName()+" |");
	    	}
	    	setContent(R.id.passengers,sb.toString().substring(0,sb.length()-1));
	    	setContent(R.id.passengerType,isChild?"儿童票":"成人票");
	    	setContent(R.id.policyContent, cabin.getPolicyText());
	    	setContent(R.id.osimobile, osiMobile);  	

	    	setContent(com.teltalio.fastpayment.R.id.money, money);
	    	setContent(com.teltalio.fastpayment.R.id.orderTime, orderTime);
	    }
	    /**
	     * Appends the value in grey after the label text the view already holds, so label "订单号"
	     * with "123" becomes "订单号:  123"; a null value leaves the view unchanged.
	     */
	    private void setContent(int id,String content){
	    	if(content!=null){
	    	 	TextView textView = (TextView) findViewById(id);	
			String title = textView.getText().toString();
			String html = title+":  <font color=#909090>"+content+"</font>";
			textView.setText(Html.fromHtml(html));
	    	}
	}
	    
	    @Override
	    public void onClick(View view) {
	    	int id =view.getId();
	    	if(id==R.id.pay){
	    		showInputPwdDialog(this,"");
	    	}
	    }
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// keyBoard exists only after the password dialog has been opened at least once.
	    	if(keyBoard!=null){
	    		keyBoard.onDestory();
	    	}
	    }
	    /**
	     * Sends the pay request off the main thread with the customer id, product pid, orderId and
	     * password.
	     */
	    private void payOrder(final String passwd){
	    	final String pwd = passwd;
			CustomerAsyncTask mTask = new CustomerAsyncTask(this){
				Response res = null;
				@Override
				public void onPrepare(){
					setMessage("正在支付...");
					super.onPrepare();
				}
				@Override
				public void doInBack() {
					try {
						// Any exception becomes a Response with flag 0 and the exception message,
						// so onPosExcute always has a result to read.
						res = FlightOrderActivity.this.getApi().fligtTicketPayOrder(FlightOrderActivity.this, BaseApplication.getLoginUser().getCustomerID(),FlightOrderActivity.this.pid, FlightOrderActivity.this.orderId, pwd);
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
					// Flag 0 means failure and its errorMsg is shown; any other flag counts as
					// paid.
					if (res.flag == 0) {
						FlightOrderActivity.this.showToast(res.errorMsg);
					}else {
						FlightOrderActivity.this.onPayCompelete();
					}
				}
			};
			mTask.excute();
	    }
	    private AlertDialog dlg;
		private InputPayPasswd keyBoard;
	    
	    /**
	     * On first use the dialog is shown before its window gets the keyboard view, sized from
	     * the screen width (width-20 by width+20); later calls only show it again.
	     */
	    private void showInputPwdDialog(Context context,String text){
	    	if(dlg == null){
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			Window window = dlg.getWindow();
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(context,this);
			window.addContentView(keyBoard.getContentView(),new ViewGroup.LayoutParams(Config._ScreenWidth-20, Config._ScreenWidth+20));
    		window.setGravity(Gravity.CENTER);
	    	}else{
	    		dlg.show();
	    	}
    	 
	    }
		@Override
		public void onError(Object o) {
			showToast(o.toString());	
		}
		/**
		 * The keyboard passes the entered password as the object; the task is started before the
		 * dialog is dismissed.
		 */
		@Override
		public void onCompelete(Object o) {
			String payPasswd = o.toString();
			payOrder(payPasswd);
			dlg.dismiss();
		}
		@Override
		public void onCancel(Object o) {
			// Only hides the dialog, so the same dialog and keyboard are reused on the next pay
			// tap.
			dlg.dismiss();
		}
		
		private void onPayCompelete(){
			// Opens the signing screen for the paid order with the logged-in customer's id.
			SignActivity.lanuch(this, BaseApplication.getLoginUser().getCustomerID(), orderId);
		}
}
