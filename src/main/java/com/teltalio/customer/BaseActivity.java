/*
 * Base activity that hides the title bar, manages one reusable progress dialog, shows long toasts
 * and hands out a PayManager bound to the application's base URL. When the back key is released,
 * the event is first offered to registered BackPressListener objects in registration order. The
 * first listener that returns true consumes the event. Otherwise normal dispatch continues.
 * BaseFragment registers itself here when its view is created and unregisters when that view is
 * destroyed.
 */
package com.teltalio.customer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.teltalio.customer.utils.ui.CustomProgressDialog;
import com.teltalio.payplugin.PayManager;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	protected CustomProgressDialog	mProgress;
	/**
	 * Listeners are asked in insertion order. Because this is an ArrayList, the same listener can
	 * be added more than once.
	 */
	private ArrayList<BackPressListener> backPressListeners = new ArrayList<BaseActivity.BackPressListener>();
	
	public static interface BackPressListener{
		public boolean onBackPress();
	}
	
	
	public void registerBackPressListener(BackPressListener backPressListener){
		backPressListeners.add(backPressListener);
	}
	
	
	public void removeBackPressListener(BackPressListener backPressListener){
		backPressListeners.remove(backPressListener);
	}
	
	
	/*
	 * （非 Javadoc）
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means the base class does not restore saved
		// state. requestWindowFeature must run before any content view is set.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	//显示通用进度条
	protected void showProgress(String content){
		// The dialog is created lazily on the first call and reused by later calls. Touching
		// outside it does not cancel it.
		if( mProgress == null ){
			mProgress = CustomProgressDialog.createDialog(this);
			mProgress.setCanceledOnTouchOutside(false);
		}
		if( mProgress != null ){
			mProgress.show();
		}
		
		// A null or empty content string keeps the previously shown message.
		if( content != null && content.length() > 0 ){
			mProgress.setMessage(content);
		}
	}
	
	//取消通用进度条
	protected void cancelProgress(){
		if( mProgress != null ){
			mProgress.dismiss();
		}
	}

	/*
	 * （非 Javadoc）
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * （非 Javadoc）
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * （非 Javadoc）
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key release is offered to listeners. The key-down event falls through to
			// normal dispatch.
			if(event.getAction() != KeyEvent.ACTION_UP){
				break;
			}
			for(BackPressListener backPressListener : backPressListeners){
				if(backPressListener.onBackPress()){
					//onBackPress会返回false或true，如果对此事件处理过就返回true，不需要对此事件继续处理
					return true;	
				}
			}
			break;

		default:
			break;
		}
		// This is reached when no listener consumed the back release, and for every other key.
		return super.dispatchKeyEvent(event);
	}
	
	// 显示不跳转的Toast
	protected void showMsg(String str) {
		if (str != null && str.length() > 0) {
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}
	
	protected PayManager getApi(){
		return PayManager.getInstance(BaseApplication.baseUrl);
	}
}
