/*
 * Common base for the fast-payment screens. onCreate registers the activity with Global, sets the
 * subclass layout and calls initView, which subclasses extend after calling super so the header
 * views already exist. It also keeps one reusable error dialog and one reusable progress dialog
 * for subclasses to show and hide, and onDestroy dismisses both and unregisters the activity.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 快捷支付界面的基类: 加入 Global 的界面列表, 加载 getLayoutId() 的布局后调用 initView(); 头部左边按钮关闭界面
 */
public abstract class BaseActivity extends Activity {

	private TextView tvLeft;
	private TextView tvCenter;
	private ProgressDialog mProgressDialog;
	private AlertDialog mErrorDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.addActivity(this);
		// The layout must be set before initView, because initView looks up the header views in
		// it.
		setContentView(getLayoutId());
		initView();
	}

	protected abstract int getLayoutId();

	protected void initView() {
		// Every subclass layout must contain tvHeaderLeft and tvHeaderCenter; if one is missing
		// the field is null and the next call on it throws.
		tvLeft = (TextView) findViewById(R.id.tvHeaderLeft);
		tvCenter = (TextView) findViewById(R.id.tvHeaderCenter);
		tvLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setCenter(String text) {
		tvCenter.setText(text);
	}

	protected void setLeft(int resId) {
		tvLeft.setVisibility(View.VISIBLE);
		Drawable icon = getResources().getDrawable(resId);
		// The icon needs bounds before setCompoundDrawables will draw it; its minimum size is
		// used.
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		tvLeft.setCompoundDrawables(icon, null, null, null);
	}

	protected void showErrorMsg(String msg) {
		// One dialog is reused, so a second error replaces the message of a dialog that is already
		// showing.
		if (mErrorDialog == null) {
			mErrorDialog = new AlertDialog.Builder(this).setTitle("提示")
					.setPositiveButton("确定", null).create();
		}
		mErrorDialog.setMessage(msg);
		mErrorDialog.show();
	}

	protected void showProgressDialog(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			// Neither the back key nor an outside touch closes it; only cancelProgressDialog does.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	protected void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		if (mErrorDialog != null) {
			mErrorDialog.dismiss();
		}
		Global.removeActivity(this);
		super.onDestroy();
	}

}
