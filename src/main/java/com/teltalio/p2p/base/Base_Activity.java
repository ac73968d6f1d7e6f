/*
 * Shared base for the P2P screens: it sets up the header bar, closes the screen from the back
 * button, hides the keyboard, shows toast messages and loads the account balance. Subclasses call
 * initView() after setContentView, then setLeftButton and setTitle, which do nothing if the header
 * views were not found.
 */
package com.teltalio.p2p.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.AccountBalanceEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * Base of the P2P screens. Their layouts start with the shared header (include layout/header);
 * initView() binds it after setContentView. The left header button closes the screen: a
 * subclass's onClick hands every id it does not handle back to super.onClick.
 */
public class Base_Activity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it is null before super.onCreate runs.
	 */
	protected Context context;
	protected TextView tvHeaderLeft;
	protected TextView tvHeaderCenter;
	protected TextView tvHeaderRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 绑定标题栏，须在 setContentView 之后调用
	 */
	protected void initView() {
		// findViewById returns null when the layout lacks the header, which is why the header
		// setters check for null.
		tvHeaderLeft = (TextView) findViewById(R.id.tvHeaderLeft);
		tvHeaderCenter = (TextView) findViewById(R.id.tvHeaderCenter);
		tvHeaderRight = (TextView) findViewById(R.id.tvHeaderRight);
	}

	/**
	 * 显示左侧返回按钮
	 */
	protected void setLeftButton(int drawableId) {
		if (tvHeaderLeft != null) {
			tvHeaderLeft.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			// 4 dp converted to pixels, e.g. density 2.0 gives 8 px between the icon and the text.
			tvHeaderLeft.setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
			tvHeaderLeft.setText("返回");
			tvHeaderLeft.setVisibility(View.VISIBLE);
			// Routes back-button taps to onClick, where subclasses must pass unhandled ids to
			// super.
			tvHeaderLeft.setOnClickListener(this);
		}
	}

	public void setTitle(String title) {
		// Sets both the activity title and the header text.
		super.setTitle(title);
		if (tvHeaderCenter != null) {
			tvHeaderCenter.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvHeaderLeft) {
			// Hides the keyboard before finishing so it does not stay open over the previous
			// screen.
			recoverKeyboard();
			finish();
		}
	}

	/**
	 * 回收键盘
	 */
	protected void recoverKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// With no focused view or window token there is no keyboard to hide, so nothing is done.
		if (imm != null && focus != null && focus.getWindowToken() != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 查询当前用户的账户余额，显示在 view 中（两位小数，后接 unit）
	 */
	protected void loadBalance(final TextView view, final String unit) {
		// A new task is created on every call, so each call sends its own balance request.
		P2PAsyncTask task = new P2PAsyncTask(this) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					res = P2PNetworkInterface.P2PAccountBalance(Base_Activity.this, P2PApplication.baseUrl,
							P2PApplication.getCurrentUser().getMemberId());
				} catch (PayException e) {
					e.printStackTrace();
					// An exception is turned into a failed Response with flag 0, handled like a
					// server error.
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
					AccountBalanceEnity balance = AccountBalanceEnity.onParseResponse((JSONObject) res.data);
					// If parsing gives null, the view keeps its previous text.
					if (balance != null) {
						view.setText(FormatString.formatStringToTwoDecimalStatic(balance.getBalance()) + unit);
					}
				}
			}
		};
		task.setMessage(getResources().getString(R.string.load_));
		task.excute();
	}

	protected void showMsg(String msg) {
		// Null or empty messages are dropped, so a failure without a message shows no toast.
		if (msg != null && msg.length() > 0) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}
}
