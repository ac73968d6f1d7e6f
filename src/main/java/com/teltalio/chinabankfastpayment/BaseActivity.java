/*
 * Adds a single OK/Cancel prompt to the shared payment base Activity. Each button press reports
 * the tag passed to showTipDialog to the listener set through setTipDialogListener. With no
 * listener set, a press only closes the dialog. onDestroy closes any prompt that is still showing.
 */
package com.teltalio.chinabankfastpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.teltalio.chinabankfastpayment.ui.DialogLinstener;

/**
 * 银行卡快捷支付界面的基类: 同 yjfastpayment.BaseActivity(共用 Global), 另有带确定/取消的提示框
 */
public abstract class BaseActivity extends com.teltalio.yjfastpayment.BaseActivity {

	private DialogLinstener mDialogLinstener;
	private AlertDialog mTipDialog;

	protected void setTipDialogListener(DialogLinstener listener) {
		mDialogLinstener = listener;
	}

	/**
	 * 显示提示框; 确定、取消(含返回键)都把 tag 交给 setTipDialogListener 设置的监听
	 */
	protected void showTipDialog(final String tag, String msg) {
		// Closing the previous dialog first keeps at most one prompt on screen.
		if (mTipDialog != null) {
			mTipDialog.dismiss();
		}
		mTipDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialogLinstener != null) {
							mDialogLinstener.ok(tag);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel() is used rather than dismiss() so that the OnCancelListener
						// below fires and reports cancel(tag), the same path the back key takes.
						dialog.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mDialogLinstener != null) {
							mDialogLinstener.cancel(tag);
						}
					}
				}).create();
		mTipDialog.show();
	}

	@Override
	protected void onDestroy() {
		if (mTipDialog != null) {
			mTipDialog.dismiss();
		}
		super.onDestroy();
	}

}
