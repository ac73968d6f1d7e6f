/*
 * Hosts a signature view supplied by the payment API and turns the finished signature bitmap into
 * PNG bytes for the caller. onCreate reads the account and order extras, asks getApi() for the
 * sign view with this activity as its listener, and lays the view's content over the inflated
 * layout. The view reports back through onError, onCompelete and onCancel. Both completion and
 * cancel end in doLeft, which calls ProcessController.exitProcess rather than only finishing this
 * screen.
 */
package com.teltalio.customer.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.zykj.R;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SignActivity extends ProcessBaseActivity implements
		BaseViewListener {

	private String userAccount;

	private String orderId;
	
	/**
	 * Starts this screen for a result without extras, so userAccount and orderId read as null in
	 * onCreate.
	 */
	public static void lanuch(Activity context, int requestCode) {
		Intent intent = new Intent(context, SignActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Uses a plain start, so the result that onCompelete sets has no caller waiting to receive it.
	 */
	public static void lanuch(Activity context, String userAccount,
			String orderId) {
		Intent intent = new Intent(context, SignActivity.class);
		intent.putExtra("userAccount", userAccount);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}

	private BaseView mSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		userAccount = getIntent().getStringExtra("userAccount");
		orderId = getIntent().getStringExtra("orderId");
		mSign = getApi().getSignView(this, this, userAccount, orderId);
		addContentView(mSign.getContentView(), new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onError(Object data) {
		showMsg(data.toString());
	}

	@Override
	public void onCompelete(Object data) {
		// Null data sets no result, but the screen still leaves through doLeft.
		if(data != null){
			Bitmap mBitmap = (Bitmap)data;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the quality value of 90 here.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
			// 将bitmap放入数组中
			byte[] bitmapByte = baos.toByteArray();
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			// The caller reads the PNG bytes from the "bitmap" extra with RESULT_OK.
			intent.putExtra("bitmap", bitmapByte);
			setResult(RESULT_OK, intent);
		}
		doLeft();
	}

	@Override
	public void onCancel(Object data) {
		doLeft();
	}

	@Override
	protected void doLeft() {
		ProcessController.exitProcess();
	}

}
