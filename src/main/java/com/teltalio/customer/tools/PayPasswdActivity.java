package com.teltalio.customer.tools;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

/**
 * 需要输入支付密码付款的页面: showInputPwdDialog 弹出支付密码键盘(再次弹出时先清空),
 * 输入完成后关闭对话框并把密码交给 onPayPasswd。
 */
public abstract class PayPasswdActivity extends ProcessBaseActivity implements BaseViewListener {
	private AlertDialog dlg;
	private InputPayPasswd keyBoard;

	/** 支付密码输入完成 */
	protected abstract void onPayPasswd(String passwd);

	protected void showInputPwdDialog() {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(this, this);
			window.addContentView(keyBoard.getContentView(), new ViewGroup.LayoutParams(
					Config._ScreenWidth - 20, Config._ScreenWidth + 20));
			window.setGravity(Gravity.CENTER);
		} else {
			keyBoard.reset();
			dlg.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (keyBoard != null) {
			keyBoard.onDestory();
		}
	}

	@Override
	public void onCompelete(Object o) {
		dlg.dismiss();
		onPayPasswd(o.toString());
	}

	@Override
	public void onError(Object o) {
		showToast(o.toString());
	}

	@Override
	public void onCancel(Object o) {
		dlg.dismiss();
	}
}
