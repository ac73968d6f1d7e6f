/*
 * Settings screen whose rows are dispatched in onClick to sign-in, IC parameter update, version
 * check, a customer-service call, the about page and logout. Sign-in and IC update each run a
 * CustomerAsyncTask that is created on the first click and reused after that. Both tasks call the
 * same signIn API and differ only in their messages. The version check goes through Update with a
 * listener that reacts only to errors. Logout asks for confirmation, deletes the stored login
 * user, switches the main tab host to tab 3 and closes this screen.
 */
package com.teltalio.customer.tools;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.zykj.R;

public class SystemSettingActivity extends WeijinBaseActivity implements View.OnClickListener {
	private Update mUpdate;
	/**
	 * Held in fields so later clicks call excute on the same task object instead of building a new
	 * one.
	 */
	CustomerAsyncTask mTask = null;
	CustomerAsyncTask mICTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		setCenter(getString(R.string.setting));
		setLeft(R.drawable.icon_arrow_left);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_icparam_update).setOnClickListener(this);
		findViewById(R.id.setting_kefu).setOnClickListener(this);
		findViewById(R.id.setting_logout).setOnClickListener(this);
		findViewById(R.id.setting_sign).setOnClickListener(this);
		findViewById(R.id.setting_verson_update).setOnClickListener(this);
		mUpdate = new Update(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setting_sign:
			sysInit();
			break;
		case R.id.setting_icparam_update:
			sysICInit();
			break;
		case R.id.setting_verson_update:
			// The listener below only reports failures; start, pause and completion are ignored.
			mUpdate.upgrade(true, listener);
			break;
		case R.id.setting_kefu:
			showCallDialog();
			break;
		case R.id.setting_about:
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_logout:
			showLogoutDialog();
			break;
		default:
			break;
		}
	}
	private void sysInit() {
		if (mTask == null) {
			mTask = new CustomerAsyncTask(this) {
				// doInBack sets flag on each run, to true on success and false on any exception,
				// so the value from an earlier run is not reused.
				boolean flag = false;
				@Override
				public void onPrepare() {
					setMessage("正在签到...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						getApi().signIn(SystemSettingActivity.this, BaseApplication.getLoginUser().getCustomerID());
						flag = true;
					} catch (Exception e) {
						flag = false;
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (flag) {
						showToast("签到成功");
					} else {
						showToast("签到失败");
					}
				}

			};

		}
		mTask.excute();
	}

	private void sysICInit() {
		if (mICTask == null) {
			mICTask = new CustomerAsyncTask(this) {
				boolean flag = false;
				@Override
				public void onPrepare() {
					setMessage("正在更新...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						// Same signIn request as sysInit; only the progress and result texts
						// differ.
						getApi().signIn(
								SystemSettingActivity.this,
								BaseApplication.getLoginUser().getCustomerID());
						flag = true;
					} catch (Exception e) {
						flag = false;
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if(flag){
						showToast("更新成功");
					}else{
						showToast("更新失败");
					}
				}

			};
		}
		mICTask.excute();
	}

	/**
	 * Only onError shows feedback; the other callbacks do nothing.
	 */
	private Update.UpdatListener listener = new Update.UpdatListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onCompelete() {
		}

		@Override
		public void onError() {
			showToast("更新失败");
		}

		@Override
		public void onPause() {
		}
	};

	private void showCallDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced with the custom layout, whose
		// buttons are then wired up.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_1);
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText(getString(R.string.call_customservice));
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String tel = SystemSettingActivity.this.getResources().getString(R.string.companyphone);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				Uri telUri = Uri.parse("tel:" + tel);
				Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
				startActivity(intent);
				dlg.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private void showLogoutDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_1);
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText(getString(R.string.logout_hint));
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logOut();
				dlg.cancel();
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private void logOut() {
		BaseApplication.delLoginUser();
		// Selects tab 3 of MainActivity's static tab host before finishing, so the user lands on
		// that tab.
		MainActivity.getmTabHost().setCurrentTab(3);
		finish();
	}
}
