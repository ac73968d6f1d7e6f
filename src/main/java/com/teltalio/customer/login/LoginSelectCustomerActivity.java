/*
 * Second login step: shows the accounts found for a phone number, lets the user pick one and enter
 * a password, then logs in through CustomerBean. onCreate reads the target class, the forwarded
 * extras and the serialized customer list, and initView stacks an account area, a password row and
 * a login button. The chosen account is held in selectCustomer and mirrored in each Customer's
 * selected flag, which the list adapter reads to check and lock rows. On a successful reply the
 * user data is saved, the target activity is opened with the extras, and the login process is
 * ended through ProcessController.
 */
package com.teltalio.customer.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.CustomerBean;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginSelectCustomerActivity extends ProcessBaseActivity implements
		OnClickListener, BeanListener,
		OnCheckedChangeListener {

	private ViewGroup views;
	private List<Customer> customers = null;
	/**
	 * Number of rows the account list is tall enough to show; longer lists scroll.
	 */
	private final int maxSize = 3; 
	private EditText etPwd;
	/**
	 * Account the login request uses; it starts as the first customer and is swapped when another
	 * row is checked.
	 */
	private Customer selectCustomer = null;
	private Adapter mAdapter = null;
	/**
	 * View id given to the password field.
	 */
	private final int ID_PWD = 3857;
	private final int tvTiptextColor = Color.parseColor("#8b8b8b");
	private Class targetClass;
	private Bundle params;
	private CustomerBean mCustomerBean = null;

	public static void lanuch(Context context, Class targetClass,
			Bundle params, List<Customer> customers) {
		Intent intent = new Intent(context,
				LoginSelectCustomerActivity.class);
		intent.putExtra("targetClass", targetClass);
		if (params != null && params.size() > 0) {
			intent.putExtras(params);
		}
		// The cast assumes the caller passes an ArrayList, which is what LoginActivity builds; its
		// Customer elements must be serializable for the extra to be written.
		intent.putExtra("customers", (ArrayList<Customer>)customers);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		targetClass = (Class) intent.getSerializableExtra("targetClass");
		// These extras include the targetClass and customers entries as well as the caller's own,
		// and all of them are forwarded after login.
		params = intent.getExtras();
		customers = (List<Customer>) intent.getSerializableExtra("customers");
		setContentView(R.layout.activity_login_selectcustomer);

		initView();

	}

	private void initView() {
		setLeft(R.drawable.icon_arrow_left);
		setCenter("登录");
		views = (ViewGroup) findViewById(R.id.views);

		views.addView(initCustsomersView());

		View view = getPwdView("密码", ID_PWD, "");
		LayoutParams param = (LayoutParams) view.getLayoutParams();
		param.topMargin = (param.height) / 5;
		views.addView(view);

		View mLoginView = getLoginView();
		LayoutParams mLoginViewParam = (LayoutParams) mLoginView
				.getLayoutParams();
		mLoginViewParam.topMargin = (mLoginViewParam.height) / 2;
		views.addView(mLoginView);

	}

	private View initCustsomersView() {
		View showCustomerView;
		// Precondition: the list is non-empty. The first account is preselected so a login can
		// proceed without any choice.
		selectCustomer = customers.get(0);
		selectCustomer.selected = true;
		// A single account is shown as a fixed label row; several get a header, a divider line and
		// a checkable list.
		if (customers.size() == 1) {
			showCustomerView = getShowCustomerView("商户", 1, customers.get(0)
					.getCustomerName());
		} else {
			LinearLayout layout = new LinearLayout(this);
			int w = Config._ScreenWidth * 4 / 5;
			int h = ViewGroup.LayoutParams.WRAP_CONTENT;
			LayoutParams params = new LayoutParams(w, h);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setLayoutParams(params);
			layout.setBackgroundResource(R.drawable.bg_login_et_account);
			showCustomerView = layout;

			TextView tip = new TextView(this);
			tip.setTextSize(18);
			tip.setSingleLine();
			tip.setTextColor(tvTiptextColor);
			tip.setWidth(w);
			tip.setHeight(Config._ScreenHeight / 15);
			tip.setGravity(Gravity.CENTER);
			tip.setText("该手机号对应多个账户，请选择");
			layout.addView(tip);

			View view = new View(this);
			LayoutParams lineParams = new LayoutParams(w, 1);
			view.setBackgroundColor(tvTiptextColor);
			view.setLayoutParams(lineParams);
			layout.addView(view);
			
			ListView list = new ListView(this);
			
			list.setDivider(new ColorDrawable(tvTiptextColor));
			list.setDividerHeight(1);
			list.setCacheColorHint(Color.TRANSPARENT);
			// A row is built here only to read its height: with h of 128 pixels, the list is 384
			// tall, three rows.
			View itemView = getSelectCustomerView();
	        AbsListView.LayoutParams itemViewParams = (AbsListView.LayoutParams) itemView.getLayoutParams();
			LayoutParams listParams = new LayoutParams(w, itemViewParams.height*(maxSize));
			list.setLayoutParams(listParams);
			
			mAdapter = new Adapter();
			list.setAdapter(mAdapter);
			layout.addView(list);
		}
		return showCustomerView;
	}

	private View getPwdView(String tip, int contentId, String content) {
		LinearLayout lly = new LinearLayout(this);
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;
		LayoutParams params = new LayoutParams(w, h);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setGravity(Gravity.CENTER_VERTICAL);

		// 提示
		TextView tvTip = new TextView(this);
		tvTip.setTextSize(18);
		tvTip.setTextColor(tvTiptextColor);
		tvTip.setText(tip);
		LayoutParams tipParams = new LayoutParams(w / 5, h);
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setLayoutParams(tipParams);

		// 输入框
		etPwd = new EditText(this);
		etPwd.setTextSize(18);
		etPwd.setPadding(10, 0, 0, 0);
		etPwd.setTextColor(Color.BLACK);
		etPwd.setId(contentId);
		etPwd.setText(content);
		etPwd.setSingleLine();
		// Masks the typed characters on screen while keeping the real text for getText.
		etPwd.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		etPwd.setBackgroundDrawable(null);
		LayoutParams contentParams = new LayoutParams(w - w / 5, h);
		etPwd.setGravity(Gravity.CENTER_VERTICAL);
		etPwd.setLayoutParams(contentParams);
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				// Done on the keyboard submits the same way as the login button; returning false
				// leaves the default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doLogin();
				}
				return false;
			}
		});

		lly.addView(tvTip);
		lly.addView(etPwd);
		lly.setLayoutParams(params);
		lly.setBackgroundResource(R.drawable.bg_login_et_account);
		return lly;

	}

	private View getShowCustomerView(String tip, int contentId, String content) {
		LinearLayout lly = new LinearLayout(this);
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;
		LayoutParams params = new LayoutParams(w, h);
		lly.setOrientation(LinearLayout.HORIZONTAL);
		lly.setGravity(Gravity.CENTER_VERTICAL);

		// 提示
		TextView tvTip = new TextView(this);
		tvTip.setTextSize(18);
		tvTip.setTextColor(tvTiptextColor);
		tvTip.setText(tip);
		LayoutParams tipParams = new LayoutParams(w / 5, h);
		tvTip.setGravity(Gravity.CENTER);
		tvTip.setLayoutParams(tipParams);

		// 内容
		TextView tvContent = new TextView(this);
		tvContent.setTextSize(18);
		tvContent.setPadding(10, 0, 0, 0);
		tvContent.setTextColor(Color.BLACK);
		tvContent.setId(contentId);
		tvContent.setText(content);
		LayoutParams contentParams = new LayoutParams(w - w / 5, h);
		tvContent.setGravity(Gravity.CENTER_VERTICAL);
		tvContent.setLayoutParams(contentParams);

		lly.addView(tvTip);
		lly.addView(tvContent);
		lly.setLayoutParams(params);
		lly.setBackgroundResource(R.drawable.bg_login_et_account);
		return lly;

	}

	private View getLoginView() {
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;

		Button btnLogin = new Button(this);
		btnLogin.setTextSize(18);
		btnLogin.setTextColor(Color.WHITE);
		btnLogin.setText(getResources().getString(R.string.login));

		LayoutParams tipParams = new LayoutParams(w, h);
		btnLogin.setGravity(Gravity.CENTER);
		btnLogin.setLayoutParams(tipParams);
		btnLogin.setBackgroundResource(R.drawable.bg_btn);
		btnLogin.setOnClickListener(this);
		return btnLogin;
	}

	private View getSelectCustomerView() {
		int w = Config._ScreenWidth * 4 / 5;
		int h = Config._ScreenHeight / 15;
		AbsListView.LayoutParams cbParams = new AbsListView.LayoutParams(w, h);
		
		CheckBox cb = new CheckBox(this);
		cb.setGravity(Gravity.CENTER_VERTICAL);
		cb.setTextSize(18);
		
        // setCompoundDrawables uses the drawable's own bounds, so they are set first. The white
        // button drawable hides the standard check box, and the icon on the left stands in for it.
        Drawable icon = getResources().getDrawable(R.drawable.icon_login_select);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        cb.setCompoundDrawables(icon, null, null, null);        
        // Spacing scales with row height: for h of 128, there are 102 pixels between icon and text
        // and 42 on each side.
        cb.setCompoundDrawablePadding(h*8/10);
		cb.setButtonDrawable(new ColorDrawable(Color.WHITE));
		cb.setPadding(h/3, 0, h/3, 0);
		cb.setTextColor(Color.BLACK);
		cb.setSingleLine();
		cb.setLayoutParams(cbParams);
		return cb;
	}

	@Override
	public void onClick(View v) {
		// Only the login button registers this activity as its click listener, so any click here
		// means login.
		doLogin();
	}

	private void doLogin() {
		// An empty or blank password stops here with a message, and no request is sent.
		String pwd = etPwd.getText().toString().trim();
		if (StringUtil.isEmpty(pwd)) {
			showMsg("请输入登录密码");
		} else {
			if(mCustomerBean==null){
				mCustomerBean = new CustomerBean(this,
						this, "", BaseApplication.baseUrl);
				
			}
			// Sends the chosen account's ID with the password; results come back through onStart,
			// onCompelete and onError.
			mCustomerBean.login("",selectCustomer.getCustomerID(), pwd);
		}
	}

	@Override
	public void onCompelete(String tag, Object response) {
		cancelProgress();
		loginSuccess(response);

	}

	@Override
	public void onError(String tag, String code, String message) {
		cancelProgress();
		showMsg("登录失败！" + message);
	}

	@Override
	public void onStart(String tag) {
		showProgress("正在登录...");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Customer c = (Customer) buttonView.getTag();
			if (c != null && !selectCustomer.equals(c)) {
				c.selected = !c.selected;
				selectCustomer.selected = !selectCustomer.selected;
				selectCustomer = c;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void loginSuccess(Object data) {
		// 保存登录用户信息
		try {
			// If saving fails, the message is shown and the method returns, so the user stays on
			// this screen and the process is not ended.
			BaseApplication.saveLoginUser(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
			showMsg(e.getMessage());
			return;
		}

		// 跳转到目标页面
		if (targetClass != null) {
			Intent intent = new Intent(this, targetClass);
			if (params != null && params.size() > 0) {
				// String values are copied one by one, then putExtras adds every entry of the
				// bundle, including targetClass and customers.
				Iterator<String> iterator = params.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object o = params.get(key);
					if (o instanceof String) {
						intent.putExtra(key, o.toString());
					}
				}
				intent.putExtras(params);
			}
			startActivity(intent);
		}
		ProcessController.exitProcess();// 终止登录流程
	}

	/**
	 * Feeds the account list; each row is a CheckBox whose checked state and clickability come
	 * from the Customer's selected flag.
	 */
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Object getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Click listeners are attached only when a row is created; recycled rows keep theirs
			// and read the current customer from the tag.
			if(convertView == null){
				convertView = getSelectCustomerView();
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						CheckBox cb = (CheckBox)view;
						// A CheckBox toggles itself before onClick runs, so isChecked is true when
						// an unchecked row was tapped. The flags of the new and old selections are
						// flipped, and notifyDataSetChanged rebinds the rows from the updated
						// flags.
						if (cb.isChecked()) {
							Customer c = (Customer) view.getTag();
							if (!selectCustomer.equals(c)) {
								c.selected = !c.selected;
								selectCustomer.selected = !selectCustomer.selected;
								selectCustomer = c;
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					
				});
			}
			// Binding resets the checked state from the flag and makes the selected row
			// unclickable, so it cannot be unchecked by tapping. The tag set below is what the
			// click handler reads.
			Customer c = (Customer)getItem(position);
			((CheckBox) convertView).setChecked(c.selected);
			((CheckBox) convertView).setClickable(!c.selected);
			((CheckBox) convertView).setText(c.getCustomerName());
			LogUtil.log("LogSelect","c.selected:"+c.selected+",Name"+c.getCustomerName());
			
			convertView.setTag(c);
			
			return convertView;
		}
		
	}
	
	
}
