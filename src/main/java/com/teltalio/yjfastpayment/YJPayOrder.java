/*
 * Confirms a payment whose order already exists: the user requests an SMS code, types it in, and
 * pays with the make-order parameters that the previous screen left in Global plus that code.
 * Requests chain through the tag in onCompelete. A successful pay triggers an order query, and
 * only a query with status "1" ends the flow through Global.exit(true); any other status shows the
 * server's statusName. A completed SMS request starts a once-a-second countdown on the main-thread
 * Handler, and onDestroy removes the pending tick.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 确认支付: 预支付订单已生成, 获取短信验证码后用下单参数加验证码支付; 支付后查询订单, 已支付则 Global.exit(true) 把结果交回调用者
 */
public class YJPayOrder extends BaseActivity implements View.OnClickListener, BeanListener {

	private static final String TAG_SMS = "sendSms";
	private static final String TAG_PAY = "payOrder";
	private static final String TAG_QUERY = "queryOrder";
	/**
	 * Length of the resend lockout, counted down one second per tick.
	 */
	private static final int SMS_WAIT_SECONDS = 60;

	private EditText etVerifyCode;
	private Button btnReget;
	/**
	 * This value is set in onCompelete and decremented by countDown; both run on the main thread
	 * through mHandler.
	 */
	private int seconds;
	private Handler mHandler = new Handler();

	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, YJPayOrder.class);
		// The screen is started with request code 2, so its result returns to the launching
		// activity.
		context.startActivityForResult(intent, 2);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.yj_payorder;
	}

	@Override
	protected void initView() {
		super.initView();
		setCenter("确认支付");
		setLeft(R.drawable.yj_icon_header_back);
		// param.bankName is read without a null check, so Global must already hold make-order
		// params when this screen starts.
		FastPaymentMakeOrderParam param = Global.mGlobal.getMakeOrderParams();
		((TextView) findViewById(R.id.money)).setText(Global.mGlobal.getAmount());
		((TextView) findViewById(R.id.goodsName)).setText(Global.mGlobal.getGoodsName());
		((TextView) findViewById(R.id.bankName)).setText(param.bankName);
		etVerifyCode = (EditText) findViewById(R.id.verifyCode);
		btnReget = (Button) findViewById(R.id.regetbn);
		btnReget.setOnClickListener(this);
		findViewById(R.id.payOrder).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.regetbn) {
			// The button stays enabled until the send succeeds; the lockout starts only in
			// onCompelete.
			Global.mGlobal.getFastPaymentBean(this, this).sendSms(TAG_SMS, Global.mGlobal.getOrderID());
		} else if (id == R.id.payOrder) {
			pay();
		}
	}

	private void pay() {
		String code = etVerifyCode.getText().toString().trim();
		// Input that is empty after trimming is rejected locally, and no request is sent.
		if (StringUtil.isEmpty(code)) {
			showErrorMsg("请输入短信验证码");
			return;
		}
		FastPaymentMakeOrderParam param = Global.mGlobal.getMakeOrderParams();
		// The code is written into the shared object in Global, so each pay attempt overwrites the
		// previous code.
		param.verfyCode = code;
		Global.mGlobal.getFastPaymentBean(this, this).payOrder(TAG_PAY, Global.mGlobal.getOrderID(), param);
	}

	/**
	 * 验证码发出后按钮倒计时, 期间不能重发
	 */
	private Runnable countDown = new Runnable() {

		@Override
		public void run() {
			// With seconds = 60, the first tick shows "60秒后重发", and later ticks count down to
			// "1秒后重发"; the tick after that finds 0 and re-enables the button, about 60 seconds
			// after the send.
			if (seconds > 0) {
				btnReget.setText(seconds + "秒后重发");
				seconds--;
				mHandler.postDelayed(this, 1000);
			} else {
				btnReget.setEnabled(true);
				btnReget.setText("获取验证码");
			}
		}
	};

	@Override
	public void onStart(String tag) {
		// Both the pay and the query requests show "正在支付...".
		showProgressDialog(TAG_SMS.equals(tag) ? "正在发送验证码..." : "正在支付...");
	}

	@Override
	public void onCompelete(String tag, Object data) {
		cancelProgressDialog();
		if (TAG_SMS.equals(tag)) {
			btnReget.setEnabled(false);
			seconds = SMS_WAIT_SECONDS;
			// post runs the first tick at once, so the label changes immediately.
			mHandler.post(countDown);
		} else if (TAG_PAY.equals(tag)) {
			Global.mGlobal.getFastPaymentBean(this, this).queryOrder(TAG_QUERY, Global.mGlobal.getOrderID());
		} else if (TAG_QUERY.equals(tag)) {
			// For the query tag the data is cast to JSONObject; optString gives "" for a missing
			// key, so a missing status counts as unpaid.
			JSONObject order = (JSONObject) data;
			if ("1".equals(order.optString("status"))) {
				Global.exit(true);
			} else {
				showErrorMsg(order.optString("statusName"));
			}
		}
	}

	@Override
	public void onError(String tag, String errorCode, String errorMsg) {
		cancelProgressDialog();
		showErrorMsg(errorMsg);
	}

	@Override
	protected void onDestroy() {
		// The pending tick is removed so that countDown does not touch the button after the
		// activity is gone.
		mHandler.removeCallbacks(countDown);
		super.onDestroy();
	}

}
