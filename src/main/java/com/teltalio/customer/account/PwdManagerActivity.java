/*
 * Runs a screen with two tabs for changing either the login password or the pay password. Login
 * passwords are typed into EditTexts, while each pay-password field opens one shared keypad
 * dialog; the keypad's result comes back through onCompelete and is stored in maps under that
 * field's view id. The confirm button calls change, which checks the visible tab's fields and then
 * shows a progress dialog. It then sends the request on a worker thread, and mHandler receives the
 * outcome on the UI thread (what 1 for success, 0 for failure), closes the progress dialog and
 * shows a message.
 */
package com.teltalio.customer.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class PwdManagerActivity extends WeijinBaseActivity implements View.OnClickListener, BaseViewListener, RadioGroup.OnCheckedChangeListener {
	private static final String NOINPUT_KEY = "noinput";
	// 修改
	private LinearLayout mChangeLayout;
	private LinearLayout mChangePayLayout;

	// 修改支付密码
	private TextView mPayPwdOld;
	private TextView mPayPwdNew;
	private TextView mPayPwdAgain;

	// 修改登录密码
	private EditText mPwdOld;
	private EditText mPwdNew;
	private EditText mPwdAgain;

	private TextView mChange;
	// 取消免密支付
	private TextView mNoInput;

	private Dialog dlg;

	private InputPayPasswd keyBoard;
	/**
	 * Holds keypad results for the pay-password fields, keyed by String.valueOf(view id):
	 * onCompelete fills it, textShowErrorMsg removes a field's entry and change(true) reads all
	 * three entries.
	 */
	private Map<String, Object> maps = new HashMap<String, Object>();

	/**
	 * Id of the pay-password field whose tap opened the keypad; onCompelete uses it both to find
	 * the view to mask and as the map key. It stays 0 until the first tap.
	 */
	private int showPayPasswd = 0;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_pwdmanager);
		findViewById(R.id.pwd_confirm).setOnClickListener(this);
		mChange = (TextView) findViewById(R.id.pwd_change);
		mChange.setOnClickListener(this);

		mNoInput = (TextView) findViewById(R.id.pwd_noinput);
		mNoInput.setOnClickListener(this);

		mChangeLayout = (LinearLayout) findViewById(R.id.pwd_change_layout);
		mChangePayLayout = (LinearLayout) findViewById(R.id.paypwd_change_layout);

		// The login tab is shown first; onCheckedChanged swaps the two layouts from then on.
		mChangePayLayout.setVisibility(View.GONE);
		mChangeLayout.setVisibility(View.VISIBLE);

		// 修改登陆密码
		mPwdOld = (EditText) findViewById(R.id.pwd_oldpwd);
		mPwdNew = (EditText) findViewById(R.id.pwd_newpwd);
		mPwdAgain = (EditText) findViewById(R.id.pwd_newpwd_again);

		// 修改支付密码
		mPayPwdOld = (TextView) findViewById(R.id.paypwd_oldpwd);
		mPayPwdNew = (TextView) findViewById(R.id.paypwd_newpwd);
		mPayPwdAgain = (TextView) findViewById(R.id.paypwd_newpwd_again);

		// The pay-password fields are TextViews, so they are not edited directly; a tap goes
		// through onClick to showInputPwdDialog with the field's id.
		mPayPwdAgain.setOnClickListener(this);
		mPayPwdNew.setOnClickListener(this);
		mPayPwdOld.setOnClickListener(this);

		RadioGroup tabs = (RadioGroup) findViewById(R.id.title_btn);
		tabs.setOnCheckedChangeListener(this);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("修改密码");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The keypad and the progress dialog may still exist here, for example while a request is
		// in flight, so both are released before the activity is torn down.
		if (keyBoard != null) {
			keyBoard.onDestory();
		}
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paypwd_oldpwd:
		case R.id.paypwd_newpwd:
		case R.id.paypwd_newpwd_again:
			showInputPwdDialog(this, v.getId());
			break;
		case R.id.pwd_confirm:
			// isShown tells which tab is visible: true means the pay-password layout, so change
			// validates the keypad values in maps instead of the EditTexts.
			change(mChangePayLayout.isShown());
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	private void showHintDialog(Context context) {
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_3);
		final EditText edit = (EditText) window.findViewById(R.id.dialog_edit_pwd);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edit.getText().toString().trim();
				checkPwd(pwd);
			}
		});
		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private String checkPwd(String pwd) {
		return null;
	}

	private void showHintDialog(Context context, String hint) {
		AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_2);
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText(hint);
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * type true means pay password. The checks run in order: old, new and repeat must each be
	 * present (or pass isLoginPasswd); repeat must equal new; new must differ from old. The first
	 * failure marks its field and returns false before any dialog or thread starts. For example,
	 * with new "123456" and repeat "123457" the error lands on the repeat field.
	 */
	private boolean change(boolean type) {
		String pwdOld;
		String pwdNew;
		String pwdAgain;

		if (type) {
			// 支付密码
			pwdOld = (String) maps.get(String.valueOf(mPayPwdOld.getId()));
			pwdNew = (String) maps.get(String.valueOf(mPayPwdNew.getId()));
			pwdAgain = (String) maps.get(String.valueOf(mPayPwdAgain.getId()));
			if (StringUtil.isEmpty(pwdOld)) {
				textShowErrorMsg(mPayPwdOld, "请输入旧支付密码");
				return false;
			}
			if (StringUtil.isEmpty(pwdNew)) {
				textShowErrorMsg(mPayPwdNew, "请输入新支付密码");
				return false;
			}
			if (StringUtil.isEmpty(pwdAgain)) {
				textShowErrorMsg(mPayPwdAgain, "请输入新支付密码");
				return false;
			}
			if (!pwdAgain.equals(pwdNew)) {
				textShowErrorMsg(mPayPwdAgain, "两次密码输入不一致");
				return false;
			}
			if (pwdNew.equals(pwdOld)) {
				textShowErrorMsg(mPayPwdNew, "新密码不能和旧密码相同");
				return false;
			}
		} else {
			// 登陆密码
			pwdOld = mPwdOld.getText().toString().trim();
			pwdNew = mPwdNew.getText().toString().trim();
			pwdAgain = mPwdAgain.getText().toString().trim();

			if (!StringUtil.isLoginPasswd(pwdOld)) {
				editShowErrorMsg(mPwdOld, "请输入正确的密码");
				return false;
			}
			if (!StringUtil.isLoginPasswd(pwdNew)) {
				editShowErrorMsg(mPwdNew, "请输入正确的密码");
				return false;
			}
			if (!StringUtil.isLoginPasswd(pwdAgain)) {
				editShowErrorMsg(mPwdAgain, "请输入正确的密码");
				return false;
			}
			if (!pwdAgain.equals(pwdNew)) {
				editShowErrorMsg(mPwdAgain, "两次密码输入不一致");
				return false;
			}
			if (pwdNew.equals(pwdOld)) {
				editShowErrorMsg(mPwdNew, "新密码不能和旧密码相同");
				return false;
			}
		}

		// The progress dialog cannot be cancelled by the user; it is dismissed only by mHandler
		// when the worker posts its result.
		mProgress = new ProgressDialog(PwdManagerActivity.this);
		mProgress.setCancelable(false);
		mProgress.setMessage("正在提交数据");
		mProgress.show();
		// These final copies are what the anonymous Runnable captures.
		final String oldPwd = pwdOld;
		final String newPwd = pwdNew;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String userAccount = BaseApplication.getLoginUser().getCustomerID();
					Response res;
					if (type) {
						// Each pay password is MD5-hashed and then passed through
						// PayInterface.onEncryptData with the account id; login passwords are sent
						// as trimmed plain strings.
						String oldPwdEncrypt = PayInterface.onEncryptData(PwdManagerActivity.this, userAccount, EncrptUtil.getMd5String(oldPwd));
						String newPwdEncrypt = PayInterface.onEncryptData(PwdManagerActivity.this, userAccount, EncrptUtil.getMd5String(newPwd));
						res = getApi().modifyPayPasswd(PwdManagerActivity.this, userAccount, oldPwdEncrypt, newPwdEncrypt);
					} else {
						res = getApi().modifyLoginPasswd(PwdManagerActivity.this, userAccount, oldPwd, newPwd);
					}
					// The worker thread must not touch views, so every outcome is posted as a
					// Message to mHandler, which was created on the activity's thread.
					if (res.flag == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = res;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// Any flag other than 1 is forced to 0 so that mHandler's failure branch
						// handles it.
						res.flag = 0;
						msg.what = res.flag;
						msg.obj = res;
						mHandler.sendMessage(msg);
					}
				} catch (PayException e) {
					// A PayException becomes a failure Response carrying the exception message, so
					// the user still sees an error and the progress dialog is closed.
					Message msg = new Message();
					Response res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
					msg.what = res.flag;
					msg.obj = res;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
		return true;
	}

	/**
	 * The dialog is built on the first call and only re-shown after that. The keypad is reset on
	 * every open so digits from the previous field are cleared. Size is screen width minus 80 by
	 * screen width minus 106, so a 720-pixel screen gives 640 by 614.
	 */
	private void showInputPwdDialog(Context context, int fromid) {
		showPayPasswd = fromid;
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
			dlg.show();
			InputPayPasswd keyBoard = GetInputPayPasswd();
			dlg.setContentView(keyBoard.getContentView(), new ViewGroup.LayoutParams(Config._ScreenWidth - 80, Config._ScreenWidth - 106));
			Window window = dlg.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);
		} else {
			dlg.show();
		}
		keyBoard.reset();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	/**
	 * Created lazily, once per activity. Keypad-side encryption is switched off because change
	 * applies MD5 and onEncryptData itself to the plain value that onCompelete stores.
	 */
	private InputPayPasswd GetInputPayPasswd() {
		if (keyBoard == null) {
			keyBoard = (InputPayPasswd) getApi().getInputPayPasswd(this, this);
			keyBoard.setNeedEncrpt(false);
		}
		return keyBoard;
	}

	/**
	 * Both branches dismiss the progress dialog. A failure shows "errorCode:errorMsg" from the
	 * Response, and a success shows the pwd_manager_set_success string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 失败
				mProgress.dismiss();
				Response res2 = (Response) msg.obj;
				if (res2 != null) {
					showMsg(res2.errorCode + ":" + res2.errorMsg);
				}
				break;
			case 1: // 成功
				mProgress.dismiss();
				Response res = (Response) msg.obj;
				if (res != null) {
					showMsg(getString(R.string.pwd_manager_set_success));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onError(Object error) {

	}

	/**
	 * Called by the keypad once entry is done. It closes the dialog, masks the originating field
	 * as six asterisks whatever the real length, and stores the value under that field's id; a
	 * null result leaves the field and map unchanged.
	 */
	@Override
	public void onCompelete(Object data) {
		if (dlg != null) {
			dlg.dismiss();
		}
		if (data != null) {
			((TextView) findViewById(showPayPasswd)).setText("******");
			maps.put(String.valueOf(showPayPasswd), data.toString());
		}
	}

	/**
	 * Cancelling only closes the keypad, so any value already stored for that field in maps is
	 * kept.
	 */
	@Override
	public void onCancel(Object data) {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * Any checked id other than pwd_change shows the pay-password layout.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.pwd_change) {
			mChangeLayout.setVisibility(View.VISIBLE);
			mChangePayLayout.setVisibility(View.GONE);
		} else {
			mChangeLayout.setVisibility(View.GONE);
			mChangePayLayout.setVisibility(View.VISIBLE);
		}
	}

	private void textShowErrorMsg(TextView te, String msg) {
		// The error goes into the hint; the field is emptied so the hint shows and is entered again.
		te.setText("");
		maps.remove(String.valueOf(te.getId()));
		te.setHintTextColor(Color.RED);
		te.setHint(msg);
	}

	/**
	 * Login fields keep their text and show the message through EditText.setError, with focus
	 * moved there so the error popup is visible.
	 */
	private void editShowErrorMsg(EditText et, String msg) {
		et.requestFocus();
		et.setError(msg);
	}

}
