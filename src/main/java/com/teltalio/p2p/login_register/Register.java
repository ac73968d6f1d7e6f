/*
 * A registration screen that collects account name, password twice, phone, SMS code, real name,
 * identity number and birthday, and submits them with profile fields of the stored current user
 * via P2PRegistV194. The code button runs certain(); on success it disables that button and starts
 * a one-second Timer that counts down the shared count, posting view updates through Handlers. A
 * successful registration builds a user JSON from the stored user, the phone field and the
 * returned P2PMemberID, saves it as the current user and closes the screen. setText caches
 * platMemberID and accountType from the current user, and doRegist sends both.
 */
package com.teltalio.p2p.login_register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Base_Activity {

	private Button register;
	private Button showPassword;//显示密码按钮
	private Button CATPCHA;//获取验证码Button
	private EditText editBorth;
	private EditText editRealName;
	private EditText editIdentity;

	/**
	 * 1 means the password is masked and 0 means it is shown; onClick flips it on each tap of
	 * showPassword.
	 */
	private int showPasswordFlag = 1;
	private EditText TVPhoneNum;// 手机号码
	private EditText TVPassword;// 密码
	private EditText TVOnceAgainPassword;// 再次输入密码
	private EditText TVObtainCATPCHA;// 验证码
	private EditText TVAccountName;

	private P2PAsyncTask mCertainTask = null;
	private P2PAsyncTask mRegistTask = null;

	private String platMemberID;
	private String accountType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		setTitle(getResources().getString(R.string.title__regist));
		setLeftButton(R.drawable.fanhuijiantou);
		getView();
		setClick();
		setText();
	}

	/**
	 * Must run after getView, since it writes TVPhoneNum; with no current user the cached ids stay
	 * null and the phone stays empty.
	 */
	private void setText() {
		LoginEnity loginEnity = P2PApplication.getCurrentUser();
		if (loginEnity != null) {
			platMemberID = loginEnity.getCustomerID();
			accountType = loginEnity.getAccountType();
			TVPhoneNum.setText(loginEnity.getMobilePhone());
		}
	}

	private void getView() {
		TVAccountName = (EditText)findViewById(R.id.accountName);
		TVPassword = (EditText) findViewById(R.id.password);
		TVOnceAgainPassword = (EditText) findViewById(R.id.onceAgainPassword);
		TVPhoneNum = (EditText) findViewById(R.id.phoneNum);
		TVObtainCATPCHA = (EditText) findViewById(R.id.CATPCHA);
		showPassword = (Button) findViewById(R.id.showPassword);
		CATPCHA = (Button) findViewById(R.id.obtainCATPCHA);
		register = (Button) findViewById(R.id.registerButton);
		
		editBorth= (EditText)findViewById(R.id.account_birthday);
		editRealName= (EditText)findViewById(R.id.account_real_Name);
		editIdentity= (EditText)findViewById(R.id.account_identity);
		// Tapping the birthday field hides the keyboard and opens a date dialog that writes the
		// chosen date into the field.
		editBorth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recoverKeyboard();
				datePiker(v);		
			}
		});
		// The focus listener opens the picker when the field first gains focus, and the click
		// listener covers taps while it is already focused.
		editBorth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					recoverKeyboard();
					datePiker(v);		
				}
			}
		});
	}

	private void setClick() {
		showPassword.setOnClickListener(this);
		CATPCHA.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.showPassword) {
			// From 1 the password turns to plain text with the xianshimima drawable; from 0 it is
			// masked again with buxianshimima.
			if (showPasswordFlag == 1) {
				showPassword.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.xianshimima));
				TVPassword.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				showPasswordFlag = 0;
			} else if (showPasswordFlag == 0) {
				showPassword.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.buxianshimima));
				TVPassword.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				showPasswordFlag = 1;
			}
		} else if (viewId == R.id.obtainCATPCHA) {
			// Resetting count to 60 before the request makes each new countdown start from 60.
			count = 60;
			certain();
		} else if (viewId == R.id.registerButton) {
			doRegist();
		} else {
			super.onClick(v);
		}
	}

	private void doRegist() {
		recoverKeyboard();
		// Built once and reused; each run reads the form fields again.
		if (mRegistTask == null) {
			mRegistTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// Province, city, industry, marriage and wage come from the stored user,
						// while the other values come from the form or from setText.
						if (loginEnity != null) {
							res = P2PNetworkInterface.P2PRegistV194(
									Register.this, P2PApplication.baseUrl,
									platMemberID, accountType,
									TVAccountName.getText().toString(),
									TVPassword.getText().toString(),
									TVOnceAgainPassword.getText().toString(),
									TVPhoneNum.getText().toString(),
									TVObtainCATPCHA.getText().toString(),
									loginEnity.getProvince(),
									loginEnity.getCity(),
									loginEnity.getIndustry(),
									loginEnity.getIsMarried(),
									loginEnity.getWage(),
									editRealName.getText().toString(),
									editIdentity.getText().toString(),
									editBorth.getText().toString());
						}
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// 没有当前用户时不会发出请求
					if (res == null) {
						return;
					}
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						showMsg(res.errorMsg);
						JSONObject data = (JSONObject) res.data;
						if (data != null) {
							LoginEnity loginEnity2 = new LoginEnity();
							loginEnity2 = P2PApplication.getCurrentUser();
							// Put failures are only printed, so the object is still parsed and
							// saved with whatever keys were added.
							JSONObject jsonObj = new JSONObject();
							try {
								jsonObj.put("customerID", platMemberID);
								// optString yields an empty string when the response has no
								// P2PMemberID.
								jsonObj.put("P2PAccountID", data.optString("P2PMemberID"));
								jsonObj.put("accountType", loginEnity2.getAccountType());
								jsonObj.put("mobilePhone", TVPhoneNum.getText().toString());
								jsonObj.put("name", loginEnity2.getName());
								jsonObj.put("age", loginEnity2.getAge());
								jsonObj.put("province", loginEnity2.getProvince());
								jsonObj.put("city", loginEnity2.getCity());
								jsonObj.put("industry", loginEnity2.getIndustry());
								jsonObj.put("marriage", loginEnity2.getIsMarried());
								jsonObj.put("wage", loginEnity2.getWage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The built JSON goes through the same parse-and-save path that Login
							// uses for its server data.
							LoginEnity loginEnity = LoginEnity
									.onParseResponse(jsonObj);
							P2PApplication.onSaveCurrentUser(loginEnity, jsonObj);
						}
						Register.this.finish();
					}
				}
			};
		}
		mRegistTask.excute();
	}

	/**
	 * Seconds left in the countdown, written by the Timer thread and read by updateUI on the main
	 * thread.
	 */
	int count = 60;

	private Timer timer;
	private TimerTask timerTask;

	final Handler cwjHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}
	};

	// 首先启动一个任务计时器进行时间统计，调用TimerTask()类

	public void startCount() {
		timer = new Timer();
		timerTask = new TimerTask() {

			public void run() {
				// Starting from 60, the first 60 ticks post updateUI and the tick that sees 0
				// posts finishResults, about a minute after the start.
				if (count > 0) {
					// 由于Timer线程不能更改UI控件上的值，需要借助Handler：cwjHandler来实现更新UI上的值
					cwjHandler.post(mUpdateResults);
				} else {
					finishHandler.post(finishResults);
				}
				count--;
			}
		};
		// The first tick runs at once and the rest every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	final Handler finishHandler = new Handler();
	final Runnable finishResults = new Runnable() {
		public void run() {
			finishUpdateUI();
		}
	};

	/**
	 * Re-enables the code button and cancels the timer, so no more ticks post to the handlers.
	 */
	private void finishUpdateUI() {
		CATPCHA.setEnabled(true);
		CATPCHA.setText("重新获取");
		timer.cancel();
	}

	private void updateUI() {
		// Shows the remaining seconds as a bare number on the code button.
		CATPCHA.setText(count + "");
	}

	@Override
	protected void onDestroy() {
		// Stops the timer and drops posted runnables, so nothing updates views after the activity
		// is gone.
		if (timer != null) {
			timer.cancel();
		}
		cwjHandler.removeCallbacks(mUpdateResults);
		finishHandler.removeCallbacks(finishResults);
		super.onDestroy();
	}

	private void certain() {
		if (mCertainTask == null) {
			mCertainTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// The code is requested for whatever number is in the phone field at run
						// time.
						res = P2PNetworkInterface.P2PGetVerificationCode(
								Register.this, P2PApplication.baseUrl,
								TVPhoneNum.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// On success the button stays disabled until finishUpdateUI turns it back on.
					if (res.flag != 0) {
						CATPCHA.setEnabled(false);
						startCount();
					} else {
						showMsg(res.errorMsg);
					}
				}
			};
		}
		mCertainTask.excute();
	}
	/**
	 * 回收键盘
	 */
	@Override
	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when an input method is active and a focused view with a window
		// token exists.
		if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/***
	 * 弹出日期选择对话框
	 * @param v 当时点击时view,选中的日期放入view中
	 */
	public void datePiker(View v) {
		final TextView eidtView = (TextView) v;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 通过LayoutInflater来加载一个xml的布局文件作为一个View
		View view = View.inflate(this, R.layout.date_time_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		builder.setView(view);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The picker opens on today's date; the null listener means no callback on each change.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

		builder.setTitle("选取出生日期");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb = new StringBuffer();
				// DatePicker months are zero-based, hence the +1; picking 5 March 1990 writes
				// "1990-03-05".
				sb.append(String.format("%d-%02d-%02d",
						datePicker.getYear(),
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				eidtView.setText(sb.toString());
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
}
