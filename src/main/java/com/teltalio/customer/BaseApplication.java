/*
 * Application singleton that sets up the local database and the P2P layer at start-up and records
 * the app version and screen metrics in Config. It also acts as a shared registry for open
 * activities and fragments. The logged-in user and the system configuration are cached in static
 * fields, backed by private SharedPreferences files, so reads after the first come from memory.
 * The static helpers reach the preferences through instance, so onCreate must have run before they
 * are called. Server URLs are built from the teltalio.server system property, with a built-in
 * default.
 */
package com.teltalio.customer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.customer.customer.CustomerActivity;
import com.teltalio.model.SystermConfig;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.db.DBManager;
import com.teltalio.util.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {

	private static final String TAG = "BaseApplication";
	public static BaseApplication instance = null;
	public static boolean sFinish = false;
	/**
	 * Activities are kept in registration order. closeNowActivity treats the last element as the
	 * current one.
	 */
	private ArrayList<Activity> mActivities = new ArrayList<Activity>();// 活动容器
	private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();//fragment容器
	private static Typeface tf = null;
	private static final boolean PUBLISH = true;
	/** 服务器地址: 系统属性teltalio.server, 缺省为正式服务器 */
	public static final String serverIP = System.getProperty("teltalio.server", "http://203.0.113.10:1800");
	
	/**
	 * Both URLs are fixed when the class loads from serverIP, so changing the system property
	 * later has no effect.
	 */
	public static final String baseUrl = serverIP + "/Deal.ashx?";
	public static final String upgradeUrl = serverIP + "/apk/sht.version";


	/**
	 * Throws a RuntimeException when called before onCreate has set instance.
	 */
	public static BaseApplication getInstance(){
		if (instance == null) {
			throw new RuntimeException("BaseApplication has not initialed but how could you call me!!");
		}
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that code run from the following calls can use getInstance.
		instance = this;
		
		DBManager dm = DBManager.getInstance(getApplicationContext());

		dm.getDb(false);
		
		P2PApplication.init(serverIP, this);
		
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// If the package lookup failed, packageInfo is null and the resulting NullPointerException
		// is caught here, which gives the version "0.0".
		try{
			Config.VERSION = packageInfo.versionName;
		} catch (Exception e) {
			Config.VERSION = "0.0";
		}

		// 获得分辨率
		DisplayMetrics mDisplayMetrics = getResources()
				.getDisplayMetrics();
		// These values are read once at start-up, in pixels. onConfigurationChanged does not
		// refresh them, for example after a rotation.
		Config._ScreenWidth = mDisplayMetrics.widthPixels;
		Config._ScreenHeight = mDisplayMetrics.heightPixels;
		Config._Density = mDisplayMetrics.density; 
	}

	/**
	 * 配置发生改变
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 退出应用程序
	 */
	public void exit() {
		// Finishes every registered activity except a CustomerActivity, which stays open. The
		// finished activities stay in the list until removeActivity is called.
		for(Activity activity:mActivities){
			if(!(activity instanceof CustomerActivity)){
				activity.finish();
			}
		}
	}
	
	/**
	 * Removes and finishes the most recently registered activity. Does nothing when no activity is
	 * registered.
	 */
	public void closeNowActivity(){
		if(mActivities!=null && mActivities.size()>0){
			Activity activity = mActivities.get(mActivities.size()-1);
			removeActivity(activity);
			activity.finish();
		}
	}

	/**
	 * 实现activity的注册
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// The contains check keeps each activity in the list only once, even if it is registered
		// repeatedly.
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * 移除activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		if (mActivities.contains(activity)) {
			mActivities.remove(activity);
		}
	}
	
	/**
	 * 实现fragment的注册
	 * 
	 * @param fragment
	 */
	public void registerFragments(BaseFragment fragment) {
		// Same duplicate guard as for activities, so each fragment appears in the list at most
		// once.
		if (!fragments.contains(fragment)) {
			fragments.add(fragment);
		}
	}

	/**
	 * 移除fragment
	 * 
	 * @param fragment
	 */
	public void removeFragments(BaseFragment fragment) {
			// Removes one occurrence. registerFragments prevents duplicates, so that is the only
			// occurrence.
			fragments.remove(fragment);
	}
	
	public static void setTypeface(Context context,TextView tv){
	}



	public String getLocalMacAddress() {
		// Reads the MAC address of the current Wi-Fi connection through the application context.
		WifiManager wifi = (WifiManager) getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	public  static boolean sampleApp = false;

	public static boolean isLogin() {		
		ResponseLogin userInfo = getLoginUser();
		return userInfo != null;
	}
	
	private static ResponseLogin userInfo = null;
	/**
	 * Returns the cached user. On the first call it instead parses the JSON stored under userinfo.
	 * A missing entry, or one without a customer ID, yields null, and in that case the preferences
	 * are read again on the next call.
	 */
	public static ResponseLogin getLoginUser() {
		
		if(userInfo == null){
			SharedPreferences sp = instance.getSharedPreferences("pre_setting",Activity.MODE_PRIVATE);
			String accountJson = sp.getString("userinfo","");
			userInfo = new ResponseLogin(accountJson);
			if(userInfo == null || StringUtil.isEmpty(userInfo.getCustomerID())){
				userInfo = null;
			}
		}
		return userInfo;
	}
	
	public static void saveLoginUser(String userStr) throws Exception{
		
		// The response is validated before anything is stored. An empty customer ID throws and
		// leaves both the cache and the preferences unchanged.
		ResponseLogin user = new ResponseLogin(userStr);
		if(user == null || StringUtil.isEmpty(user.getCustomerID())){
			throw new Exception("用户数据错误!");
		}
		userInfo = user;
		SharedPreferences sp = instance.getSharedPreferences("pre_setting",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogin", false);
		// Stores the raw response text, which getLoginUser parses again after a restart.
		editor.putString("userinfo", userInfo.responseDate);
		editor.commit();
	}
	
	/**
	 * Clears both the cache and the stored entry, so isLogin returns false until saveLoginUser
	 * succeeds again.
	 */
	public static void delLoginUser(){
		userInfo = null;
		SharedPreferences sp = instance.getSharedPreferences("pre_setting",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isLogin", false);
		editor.putString("userinfo", "");
		editor.commit();
	}
	
	public static CustomerActivity customerActivity;
	
	public void setCustomerActivity(CustomerActivity customerActivity){
		BaseApplication.customerActivity = customerActivity;
	}
	
	public static CustomerActivity getCustomerActivity(){
		return customerActivity;
	}
	
	
	private static SystermConfig sc;
	
	/**
	 * Writes the JSON to its own preferences file, then replaces the cached config with one built
	 * from the same object.
	 */
	public static void onSaveSystemConfig(JSONObject json){
		SharedPreferences sp = instance.getSharedPreferences("SystemConfig",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("SystemConfig", json.toString());
		editor.commit();
		sc = new SystermConfig(json);
	}
	
	/**
	 * Loads the stored JSON lazily. If parsing fails, the cache stays null and the next call tries
	 * again.
	 */
	public static SystermConfig onGetSystemConfig(){
		if(sc == null){
			SharedPreferences sp = instance.getSharedPreferences("SystemConfig",Activity.MODE_PRIVATE);
			String str = sp.getString("SystemConfig", "");
			try {
				sc = new SystermConfig(str);
			} catch (JSONException e) {
				e.printStackTrace();
				sc = null;
			}
		}
		return sc;
	}
	
	/**
	 * Returns the logged-in user's mobile phone number, or null when no user is logged in.
	 */
	public static String getConfigTag(){
		ResponseLogin ru = getLoginUser();
		String tag = null;
		if(ru != null){
			tag = ru.getMobilePhone();
		}
		return tag;
	}
	
	/** 状态栏高度 **/
	private static int statusHeight=0;
	
	/**
	 * 获取状态栏高度
	 * @param activity
	 * @return
	 */
	public static int getStatusHeight(Activity activity) {
		// The result is cached after the first non-zero value. A zero result is recomputed on
		// every call.
		if(statusHeight!=0) return statusHeight; 
		
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible window frame is used as the status bar height. A value of 0
		// triggers the fallback below.
		statusHeight = frame.top;
		if(statusHeight==0){
			try {
				// The fallback reads the framework's status_bar_height dimension ID by reflection
				// and converts it to pixels. Any of the caught exceptions leaves the result at 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object temp = c.newInstance();
				Field field = c.getField("status_bar_height");
				int dpi = Integer.parseInt(field.get(temp).toString());
				statusHeight = activity.getResources().getDimensionPixelSize(dpi);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

}
