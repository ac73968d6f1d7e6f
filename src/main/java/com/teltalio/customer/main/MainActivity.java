/*
 * Hosts the four-tab main screen: a TabHost holds the content activities, while a RadioGroup
 * footer built from MainController.getApps() acts as the visible tab bar. Each radio button's view
 * id is its app's icon drawable id, and the checked-change listener maps those ids to tab indexes.
 * The financing button does not switch tabs; it starts a separate P2P activity for a result, or
 * the login screen when nobody is logged in. onActivityResult then stores the returned P2P account
 * id back into the saved login, and the back key asks before quitting the process.
 */
package com.teltalio.customer.main;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.account.CustomerInfoActivity;
import com.teltalio.customer.controller.MainController;
import com.teltalio.customer.customer.CustomerActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.zykj.R;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends TabActivity {
	/**
	 * Drawable id of the footer button for the tab currently shown; it starts at the store button
	 * to match tab 0.
	 */
	private int lastSelectId = R.drawable.main_tab_store;
	private RadioGroup main_radio;

	public static TabHost mTabHost;

	private TabWidget tabWidget;

	public static TabHost getmTabHost() {
		return mTabHost;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		mTabHost = getTabHost();
		tabWidget = mTabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		init();
		mTabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void toP2P() {
		if (BaseApplication.isLogin()) {
			Intent intent = new Intent(this, com.teltalio.p2p.MainActivity.class);
			ResponseLogin mLoginUser = BaseApplication.getLoginUser();
			intent.putExtra("customerID", mLoginUser.getCustomerID());// 账号
			intent.putExtra("P2PAccountID", mLoginUser.getP2PAccountID());// 金融账号
			intent.putExtra("mobilePhone", mLoginUser.getMobilePhone());// 电话号码
			intent.putExtra("accountType", "1");// 0正式用户1，注册用户
			intent.putExtra("name", "");// 姓名
			intent.putExtra("age", "");// 年龄
			intent.putExtra("province", "");// 省份
			intent.putExtra("city", "");// 城市
			intent.putExtra("industry", "");// 行业
			intent.putExtra("marriage", "");// 婚姻
			intent.putExtra("wage", "");// 工资
			startActivityForResult(intent, 0);

		} else {
			LoginActivity.lanuch(this, MainActivity.class, null);
		}
		// lastSelectId is unchanged on both paths, so the footer snaps back to the button of the
		// tab still shown; the listener then sees checkedId equal to lastSelectId and does
		// nothing.
		main_radio.check(lastSelectId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bool = true;
		// A back event that is not key-up opens the quit dialog and is consumed by returning true;
		// the matching key-up goes to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			showQuitDialog();
		} else
			bool = super.dispatchKeyEvent(event);
		return bool;
	}

	private void showQuitDialog() {
		new AlertDialog.Builder(this)
				.setTitle("退出提示")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.this.finish();
								System.exit(1);
							}
						}).setNegativeButton("取消", null).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one toP2P uses. The returned id replaces P2PAccountID both in the
		// current login object and in the JSON passed to saveLoginUser, keeping the two in step.
		if (resultCode == RESULT_OK && requestCode == 0) {
			String p2pID = data.getStringExtra("p2pAccountID");
			BaseApplication.getLoginUser().setP2PAccountID(p2pID);
			try {
				JSONObject jsonObject = new JSONObject(BaseApplication.getLoginUser().responseDate);
				jsonObject.put("P2PAccountID", p2pID);
				BaseApplication.saveLoginUser(jsonObject.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0")
				.setContent(new Intent(this, CustomerActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1")
				.setContent(new Intent(this, ToP2PActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2")
				.setContent(new Intent(this, ToP2PActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("3")
				.setContent(new Intent(this, CustomerInfoActivity.class)));

		main_radio = (RadioGroup) this.findViewById(R.id.main_radio);
		List<App> apps = MainController.getApps();
		LayoutInflater.from(this);

		// apps must be non-empty, since its size divides the screen width to give each button's
		// width.
		int size = apps.size();
		int height = this.getResources().getDimensionPixelSize(R.dimen.footer);
		float scale = getResources().getDisplayMetrics().density;
		// Converts the footer height from pixels to dp, rounded, then uses a quarter of it as the
		// text size; for example, 150 px at density 3.0 gives 50 dp and a text size of 12.
		int tSize = (int) (height / scale + 0.5f);
		tSize = tSize / 4;

		int width = Config._ScreenWidth / size;
		ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < size; i++) {
			App app = apps.get(i);
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.main_activity_item, null);

			Drawable icon = this.getResources().getDrawable(app.iconId);
			int w = icon.getMinimumWidth();
			int h = icon.getMinimumHeight();
			// Scales the icon to a third of the footer height while keeping its aspect ratio: with
			// a height of 150 and a 96×64 icon, lh is 50 and lw is 50*96/64 = 75.
			int lh = height / 3;
			int lw = lh * w / h;
			icon.setBounds(0, 0, lw, lh);
			setTypeface(rb);
			rb.setLayoutParams(param);
			rb.setText(app.name);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tSize);
			// Using the icon drawable id as the button id is what lets the listener compare
			// checkedId with R.drawable constants.
			rb.setId(app.iconId);
			rb.setCompoundDrawables(null, icon, null, null);
			main_radio.addView(rb);
		}
		// The button is checked before the listener is attached, so this initial selection
		// triggers no tab change.
		main_radio.check(lastSelectId);

		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId != lastSelectId) {
					if (checkedId == R.drawable.main_tab_store) {
						mTabHost.setCurrentTab(0);
						lastSelectId = checkedId;
					} else if (checkedId == R.drawable.main_tab_financing) {
						toP2P();
					} else if (checkedId == R.drawable.main_tab_shop) {
						mTabHost.setCurrentTab(2);
						lastSelectId = checkedId;
					} else if (checkedId == R.drawable.main_tab_account) {
						mTabHost.setCurrentTab(3);
						lastSelectId = checkedId;
					}
				}
			}
		});

	}

	private void setTypeface(RadioButton rb) {
		BaseApplication.setTypeface(this, rb);
	}

}
