/*
 * Base for screens that ask for a payment password. A dialog hosts the password keyboard, whose
 * callbacks close the dialog and pass the entered password to the subclass. buyProduct runs a
 * purchase request in a task and then reports either an error message or the result data.
 */
package com.teltalio.customer.tools;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;

import org.json.JSONObject;

/**
 * 需要输入支付密码付款的页面: showInputPwdDialog 弹出支付密码键盘(再次弹出时先清空),
 * 输入完成后关闭对话框并把密码交给 onPayPasswd。 buyProduct 用支付密码购买产品(productrecharge), 成功后交给 showResult。
 */
public abstract class PayPasswdActivity extends ProcessBaseActivity implements BaseViewListener {
	/**
	 * Created on the first showInputPwdDialog call and reused after that. onCompelete and onCancel
	 * dismiss it, so they rely on that call having happened first.
	 */
	private AlertDialog dlg;
	private InputPayPasswd keyBoard;

	/** 支付密码输入完成 */
	protected abstract void onPayPasswd(String passwd);

	/** 购买产品成功: 显示交易结果 */
	protected void showResult(JSONObject data) {
	}

	/** 购买 amount 份产品, target 为充值号码或账号 */
	protected void buyProduct(final String target, final String pid, final int amount, final String passwd) {
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在充值...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				// Any exception, including one from a missing login user, becomes a response with
				// flag 0 and the exception message, so onPosExcute always has a response to check.
				try {
					res = getApi().buyProduct(PayPasswdActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), target, pid, amount, passwd);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					showMsg(res.errorMsg);
				} else {
					// showResult does nothing unless a subclass overrides it.
					showResult((JSONObject) res.data);
				}
			}
		}.excute();
	}

	protected void showInputPwdDialog() {
		if (dlg == null) {
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(this, this);
			// The keyboard size follows the screen width, as width minus 20 by width plus 20, so a
			// 720 pixel width gives 700 by 740.
			window.addContentView(keyBoard.getContentView(), new ViewGroup.LayoutParams(
					Config._ScreenWidth - 20, Config._ScreenWidth + 20));
			window.setGravity(Gravity.CENTER);
		} else {
			// Clears the previous entry before the reused dialog is shown again.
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
		// Errors only show a toast and leave the dialog open for another try.
		showToast(o.toString());
	}

	@Override
	public void onCancel(Object o) {
		dlg.dismiss();
	}
}
