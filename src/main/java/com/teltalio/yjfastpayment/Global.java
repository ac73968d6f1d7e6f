/*
 * Holds one static instance of the payment session data, filled from the launching Intent's extras
 * by initGlobal and read through getters. globalIsOk must be true before use: it requires the
 * instance plus a non-empty order ID, user account ID, device model and URL. The class also caches
 * one FastPaymentBean per instance. It keeps a static list of open BaseActivity screens, which
 * exit finishes together while sending a result from the first one.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentBean;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全局变量
 *
 */
public class Global {

	/**
	 * Replaced wholesale on each initGlobal call, which also drops any cached bean and make-order
	 * parameters.
	 */
	public static Global mGlobal;
	private String amount;
	private String customerName;
	private String userAccountID;

	private String url;

	private String orderID;
	private String deviceModel;
	private String goodsName;
	private String orderTime;

	private FastPaymentBean mFastPaymentBean;
	private FastPaymentMakeOrderParam makeOrderParams;
	/**
	 * Missing string extras leave the matching field null.
	 */
	public static void initGlobal(Intent intent){
		mGlobal = new Global();
		mGlobal.customerName = intent.getStringExtra("customerName");
		mGlobal.amount = intent.getStringExtra("amount");
		mGlobal.userAccountID = intent.getStringExtra("userAccountID");
		mGlobal.orderID = intent.getStringExtra("orderID");
		mGlobal.url = intent.getStringExtra("url");
		mGlobal.deviceModel = intent.getStringExtra("deviceModel");
		mGlobal.goodsName = intent.getStringExtra("goodsName");
		// The orderTime extra, when present, must be a Date; it is formatted once here and kept as a string.
		Date date = (Date) intent.getSerializableExtra("orderTime");
		mGlobal.orderTime = date == null ? null : sf.format(date);
	}

	/**
	 * Static initialisation runs at class load, so this formatter is ready before initGlobal uses
	 * it, even though it is declared later.
	 */
	private static final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Amount, customer name, goods name and order time are not checked and may be null.
	 */
	public static boolean globalIsOk(){
		return mGlobal != null && !StringUtil.isEmpty(mGlobal.orderID)
				&& !StringUtil.isEmpty(mGlobal.userAccountID) && !StringUtil.isEmpty(mGlobal.deviceModel) && !StringUtil.isEmpty(mGlobal.url);
	}

	public String getAmount() {
		return amount;
	}
	public String getCustomerName(){
		return customerName;
	}
	public String getUserAccountID() {
		return userAccountID;
	}
	public String getUrl() {
		return url;
	}
	public String getOrderID() {
		return orderID;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setMakeOrderParams(FastPaymentMakeOrderParam makeOrderParams) {
		this.makeOrderParams = makeOrderParams;
	}
	public FastPaymentMakeOrderParam getMakeOrderParams() {
		return makeOrderParams;
	}
	public String getOrderTime() {
		return orderTime;
	}
	/**
	 * Creates the bean once per Global instance with the account ID and URL from the Intent. Later
	 * calls reuse it and only rebind the context and listener, so the latest caller receives the
	 * callbacks.
	 */
	public FastPaymentBean getFastPaymentBean(Context context,BeanListener listener){
		if(mFastPaymentBean == null){
			mFastPaymentBean = new FastPaymentBean(context, listener,userAccountID,url);
		}else{
			mFastPaymentBean.setContext(context);
			mFastPaymentBean.setListener(listener);
		}
		return mFastPaymentBean;
	}

	/**
	 * Created lazily on the first addActivity; the order of addition decides which activity
	 * returns the result in exit.
	 */
	private static List<BaseActivity> activities = null;
	public static void addActivity(BaseActivity activity) {
		if (activities == null) {
			activities = new ArrayList<BaseActivity>();
		}
		activities.add(activity);
	}

	public static void removeActivity(BaseActivity activity) {
		activities.remove(activity);
	}

	/**
	 * Passes an empty error code and message.
	 */
	public static void exit(boolean success) {
		exit(success,"","");
	}
	/**
	 * Does nothing when no activity has been added. Activities are finished from the last added to
	 * the first.
	 */
	public static void exit(boolean success,String errorCode,String msg) {
		if(activities != null){
			int size = activities.size();
			if(size > 0){
				// Finish all activities; the first, which the caller started, carries the result back
				for (int i = size - 1; i >= 0; i--) {
					BaseActivity activity = activities.get(i);
					// Only the first activity gets a result; on success errorCode is forced to "0".
					if(i == 0){
						Intent intent = new Intent();
						intent.putExtra("errorMessage", msg);
						intent.putExtra("errorCode",success ? "0" : errorCode);
						activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
					}
					activity.finish();
				}
				// Emptied so later exit calls find nothing to finish.
				activities.clear();
			}
		}
    }
}
