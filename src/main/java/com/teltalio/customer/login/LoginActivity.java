/*
 * Takes a mobile number and looks up the customer accounts tied to it through CustomerBean. It
 * then forwards them to LoginSelectCustomerActivity for the password step, or opens registration
 * instead. lanuch packs the target activity class and the caller's extras into the intent, and
 * onCreate reads them back and builds three stacked views in code: a phone row, a login button and
 * a register button. Either the login button or the keyboard's Done action calls getCustomers,
 * whose request reports back through onStart, onCompelete and onError. The target class and extras
 * are carried on unchanged so the next screen can open the target after login.
 */
package com.teltalio.customer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.regist.RegistSelectCustomerTypeActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ProcessBaseActivity implements OnClickListener,BeanListener{
	private ViewGroup views;
	private Button btnNext,btnRegist;private String mobilePhone;
	private EditText etMobilePhone;
	private List<Customer> customers = null;
	/**
	 * All extras of the launching intent, including the targetClass entry itself, handed on whole
	 * to the next screen.
	 */
	private Bundle params;
	private final int tvTiptextColor = Color.parseColor("#8b8b8b");
	/**
	 * Activity to open once login succeeds; it may be null when the launcher gives none, and it is
	 * only passed on here.
	 */
	private Class targetClass;
	/**
	 * Created on the first valid lookup and reused for later ones; this activity is its listener,
	 * so results arrive in onCompelete or onError.
	 */
	private CustomerBean mCustomerBean = null;
	
	
	/**
	 * Class is Serializable, so it travels as an extra; the caller's extras are merged only when
	 * the bundle is non-null and has entries.
	 */
	public static void lanuch(Context context,Class targetClass,Bundle params){
		Intent intent = new Intent(context,LoginActivity.class);
		intent.putExtra("targetClass", targetClass);
		if(params!=null && params.size()>0){
			intent.putExtras(params);
		}
		context.startActivity(intent);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		targetClass = (Class)intent.getSerializableExtra("targetClass");
		params = intent.getExtras();
		
		setContentView(R.layout.activity_login);
		
		initView();

	}
	
	

	private void initView() {
		setCenter("登录");
		views = (ViewGroup)findViewById(R.id.views);
		
		// Margins derive from each view's own height set in its builder: on a 1920-pixel-high
		// screen h is 128, so the phone row gets 25 pixels above it, the login button 64 and the
		// register button its full 192.
		View view = getInputPhoneView();
        LayoutParams param = (LayoutParams) view.getLayoutParams();
		param.topMargin = (param.height)/5;
		views.addView(view);
		
		
		View mLoginView = getLoginView();
        LayoutParams mLoginViewParam = (LayoutParams) mLoginView.getLayoutParams();
        mLoginViewParam.topMargin = (mLoginViewParam.height)/2;
		views.addView(mLoginView);
		
		View mRegistView = getRegistView();
		LayoutParams mRegistViewParam = (LayoutParams) mRegistView.getLayoutParams();
        mRegistViewParam.topMargin = (mRegistViewParam.height);
		views.addView(mRegistView);
	}

	private View getLoginView() {
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;

		btnNext = new Button(this);
		btnNext.setTextSize(18);
		btnNext.setTextColor(Color.WHITE);
		btnNext.setText(getResources().getString(R.string.login));
		
		LayoutParams tipParams = new LayoutParams(w,h);
		btnNext.setGravity(Gravity.CENTER);
		btnNext.setLayoutParams(tipParams);
		btnNext.setBackgroundResource(R.drawable.bg_btn);
		btnNext.setOnClickListener(this);
		return btnNext;
	
	}
	
	private View getRegistView() {
		// Half the width of the login button and one and a half times its height: on 1080 by 1920
		// pixels that is 432 by 192.
		int w = (Config._ScreenWidth * 4 / 5)/2;
		int h = Config._ScreenHeight / 15;
		h+=h/2;

        btnRegist= new Button(this);
		btnRegist.setTextSize(18);
		btnRegist.setTextColor(Color.parseColor("#C7C7C7"));
		btnRegist.setText(getResources().getString(R.string.reg));
		
		LayoutParams tipParams = new LayoutParams(w,h);
		btnRegist.setGravity(Gravity.CENTER);
		btnRegist.setLayoutParams(tipParams);
		btnRegist.setBackgroundResource(R.drawable.bg_coner_white);
		btnRegist.setOnClickListener(this);
		return btnRegist;
	
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the clicked view is matched against the stored
		// button fields.
		if(v.equals(btnNext)){
			getCustomers();
		}else if(v.equals(btnRegist)){
			Intent intent = new Intent(this,RegistSelectCustomerTypeActivity.class);
			startActivity(intent);
		}
	}
	
	
	private void getCustomers(){
		// The trimmed text must pass the phone check before any request is made; otherwise only a
		// message is shown.
		mobilePhone = etMobilePhone.getText().toString().trim();
		if(!StringUtil.isPhoneNumber(mobilePhone)){
			showMsg("请输入正确的手机号码");
		}else{
			if(mCustomerBean==null){
				mCustomerBean = new CustomerBean(this,
						this, "", BaseApplication.baseUrl);
			}
			// The reply comes back through the BeanListener callbacks below.
			mCustomerBean.getCustomers("", mobilePhone);
		}
	}
	
	
	
	@Override
	public void onCompelete(String tag, Object response) {
		cancelProgress();
		// The response is cast to a JSONArray of account objects; optString yields an empty string
		// for a missing CustomerID or CustomerName, and a null or empty array means no account
		// exists for the number.
		JSONArray ja = (JSONArray)response;
		if(ja!=null && ja.length()>0){
			customers = new ArrayList<Customer>();
			for(int i=0;i<ja.length();i++){
				JSONObject jo = ja.optJSONObject(i);
				Customer customer = new Customer();
				customer.setCustomerID(jo.optString("CustomerID"));
				customer.setCustomerName(jo.optString("CustomerName"));
				customers.add(customer);
			}
			// Only reached with at least one customer, which the next screen relies on when it
			// preselects the first entry.
			LoginSelectCustomerActivity.lanuch(this, targetClass, params, customers);
		}else{
			showToast("账户不存在");
		}
	}

	@Override
	public void onError(String tag, String code, String message) {
		cancelProgress();
		showMsg("获取登录用户失败！" + message);
	}

	@Override
	public void onStart(String tag) {
		showProgress("正在获取登录用户");
	}
	
	private View getInputPhoneView(){
		String tip = "手机";
		LinearLayout lly = new LinearLayout(this);
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;
		LayoutParams params = new LayoutParams(w,h);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setGravity(Gravity.CENTER_VERTICAL);
		
		//提示
		TextView tvTip = new TextView(this);
		tvTip.setTextSize(18);
		tvTip.setTextColor(tvTiptextColor);
		tvTip.setText(tip);
		// The label takes a fifth of the row and the input the rest: for an 864-pixel row, that is
		// 172 and 692.
		LayoutParams tipParams = new LayoutParams(w/5,h);
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setLayoutParams(tipParams);
		
		//输入框
		etMobilePhone = new EditText(this);
		etMobilePhone.setTextSize(18);
		etMobilePhone.setPadding(10, 0, 0, 0);
		etMobilePhone.setTextColor(Color.BLACK);
		// The row's own background draws the frame, so the field's background is removed.
		etMobilePhone.setBackgroundDrawable(null);
		etMobilePhone.setInputType(InputType.TYPE_CLASS_PHONE);
		LayoutParams contentParams = new LayoutParams(w - w/5,h);
		etMobilePhone.setGravity(Gravity.CENTER_VERTICAL);
		etMobilePhone.setLayoutParams(contentParams);
		etMobilePhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					getCustomers();
				}
				// Returning false leaves the event unconsumed, so the keyboard's default Done
				// handling still runs.
				return false;
			}
		});
		
		lly.addView(tvTip);
		lly.addView(etMobilePhone);
		lly.setLayoutParams(params);
		lly.setBackgroundResource(R.drawable.bg_login_et_account);
		return lly;	
		
	}

}
