/*
 * A login screen that sends the typed account and password through P2PNetworkInterface.P2PLogin on
 * a background P2PAsyncTask. On success it parses the returned JSON into a LoginEnity, stores it
 * through P2PApplication.onSaveCurrentUser and closes. Clicks from its three buttons are routed
 * through one onClick, and the register button opens Register.
 */
package com.teltalio.p2p.login_register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

public class Login extends Base_Activity implements View.OnClickListener {
	
	private Class targetActivity;
	private EditText accountTV;
	private EditText passwordTV;
	private P2PAsyncTask mLoginTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title__login));
		Button login=(Button)findViewById(R.id.loginButton);
		Button register=(Button)findViewById(R.id.loginRegisterButton);
		Button getPassword=(Button)findViewById(R.id.loginGetPasswordButton);
		accountTV=(EditText)findViewById(R.id.loginAccountText);
		passwordTV=(EditText)findViewById(R.id.loginPasswordText);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		getPassword.setOnClickListener(this);
		// Reads the Class passed under the "activity" extra, which is null when the starting
		// intent did not supply it.
		targetActivity=(Class) getIntent().getSerializableExtra("activity");
	}
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		if(viewId==R.id.loginButton){
			doLogin();
		}else if(viewId==R.id.loginRegisterButton){
			Intent intent=new Intent(this,Register.class);
			startActivity(intent);
		}else if(viewId==R.id.loginGetPasswordButton){
			
		}else{
			// Any other view id is left to the base activity's click handling.
			super.onClick(v);
		}
	}
	
	private void doLogin(){
		recoverKeyboard();
		// The task is built once and kept, so later taps call excute on the same object; doInBack
		// reads the text fields again on each run.
		if(mLoginTask==null){
			mLoginTask=new P2PAsyncTask(this) {
				Response res=null;
				@Override
				public void doInBack() {
					try {
						res=P2PNetworkInterface.P2PLogin(Login.this, P2PApplication.baseUrl,
								accountTV.getText().toString(), passwordTV.getText().toString());
					} catch (PayException e) {
						e.printStackTrace();
						res=new Response();
						res.flag=0;
						res.errorMsg=e.getMessage();
					}
				}
				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A flag of 0 marks failure.
					if(res.flag==0){
						showMsg(res.errorMsg);
					}else{
						JSONObject data=(JSONObject) res.data;
						// When the response carries no data object, the screen still closes
						// without saving a user.
						if(data!=null){
							LoginEnity loginEnity=LoginEnity.onParseResponse(data);
							P2PApplication.onSaveCurrentUser(loginEnity, data);
						}
						finish();
					}
				}
			};
			mLoginTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoginTask.excute();
	}
	
}
