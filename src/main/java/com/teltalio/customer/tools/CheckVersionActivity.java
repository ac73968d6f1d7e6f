/*
 * Shows the app version and the Android release, and offers two actions: a version check through
 * Update.upgrade and a reset. The reset calls the API's signIn for the logged-in customer on a
 * CustomerAsyncTask. The task records success in a flag during doInBack and reports the result as
 * a toast from onPosExcute.
 */
package com.teltalio.customer.tools;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.utils.Update;
import com.teltalio.customer.zykj.R;
import com.teltalio.customer.request.CustomerAsyncTask;

/**
 * This uses the payplugin CustomerAsyncTask, not com.teltalio.customer.request.CustomerAsyncTask.
 */
public class CheckVersionActivity extends WeijinBaseActivity implements View.OnClickListener{

	private TextView version_app;
	private TextView version_android;
		
	private Update mUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		
		findViewById(R.id.version_check).setOnClickListener(this);
		
		version_app = (TextView)findViewById(R.id.version_app);
		version_android = (TextView)findViewById(R.id.version_android);
		
		version_app.setText(getString(R.string.version_app) + Config.VERSION);
		version_android.setText(getString(R.string.version_android) + Build.VERSION.RELEASE);
		
		findViewById(R.id.system_init).setOnClickListener(this);
		
		mUpdate = new Update(this);
		
		setCenter(getString(R.string.version_check));
		setLeft(R.drawable.icon_arrow_left);
	}
	
	@Override
	protected void doLeft() {
		super.doLeft();
		
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void sysInit(){
		CustomerAsyncTask task = new CustomerAsyncTask(this) {
			// Written on the worker thread in doInBack and read in onPosExcute, which is posted
			// only after doInBack returns.
			boolean flag = false;
			@Override
			public void onPrepare() {
				// The message must be set before super.onPrepare, which shows the dialog only when
				// a message exists.
				setMessage("正在重置...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					CheckVersionActivity.this.getApi().signIn(CheckVersionActivity.this,BaseApplication.getLoginUser().getCustomerID());
					flag = true;
				} catch (Exception e) {
					// Any exception thrown by signIn is reported as a failed reset.
					flag = false;
				}
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(flag){
					CheckVersionActivity.this.showToast("重置成功");
				}else{
					CheckVersionActivity.this.showToast("重置失败");
				}
			}
		};
		task.excute();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.version_check:
			mUpdate.upgrade(true);
			break;
		case R.id.system_init:
			sysInit();
			break;
		}
	}
	
}
