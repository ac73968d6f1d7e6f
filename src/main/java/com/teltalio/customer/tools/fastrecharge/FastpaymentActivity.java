/*
 * Lets a logged-in customer top up their balance through a fast-payment flow. The product comes in
 * as an intent extra, and a money-input fragment collects the amount. When the fragment reports
 * the amount, an async task asks the API to create an order. The returned order fields and the
 * login user's data are copied into FastPaymentParams, which are handed to FastPaymentController.
 * Results that come back to this activity are read in onActivityResult. Error code "0" opens the
 * success screen; any other outcome shows a failure message built from the returned code and text.
 */
package com.teltalio.customer.tools.fastrecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.customer.fragment.InputMoneyFragment;
import com.teltalio.customer.enty.Product;
import com.teltalio.model.order.FastPaymentOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.fastpayment.FastPaymentController;
import com.teltalio.fastpayment.FastPaymentParams;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class FastpaymentActivity extends WeijinBaseActivity implements
		InputMoneyFragment.OnCompeleteLisener {
	private Product product;
	private CustomerAsyncTask makeOrderTask;
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	
	/**
	 * The list is cast to Serializable, so callers must pass a serializable List such as ArrayList
	 * or the cast throws ClassCastException. onCreate reads the product back with
	 * getSerializableExtra.
	 */
	public static void open(Context context, List<Object> params,Product product){
		Intent intent = new Intent(context, FastpaymentActivity.class);
		intent.putExtra("params", (Serializable)params);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fastpayment);
		product = (Product) getIntent().getSerializableExtra("product");
		if(product==null){
			this.showMsg("产品获取错误");
			this.finish();
		}
		
		// This activity registers itself as the listener, so the fragment's completion callback
		// arrives in onCompelete with the entered amount.
		InputMoneyFragment inputMoneyFragment = new InputMoneyFragment();
		inputMoneyFragment.setListener(this);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		
		// Uses replace rather than add, so any fragment already in the content container is
		// removed first.
		ft.replace(com.teltalio.p2p.R.id.content, inputMoneyFragment);
		ft.commit();
		setTitle(getResources().getString(R.string.charge));
		setLeft(R.drawable.icon_arrow_left);
		setCenter("快捷充值");
	}
	
	@Override
	public void onCompelete(final String money) {
		makeOrder(money);
	}
	
	private void makeOrder(final String money){
		// onPrepare sets the progress text and doInBack makes the API call. onPosExcute handles
		// the outcome; the res field carries the response from doInBack to it.
		makeOrderTask = new CustomerAsyncTask(this){
			Response res = null;
			@Override
			public void onPrepare() {
				setMessage("正在处理...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				// A PayException is turned into a Response with flag 0 and the exception message.
				// onPosExcute then takes its failure branch instead of reading a null res.
				try {
					 res = FastpaymentActivity.this.getApi().fastPaymentMakeOrder(FastpaymentActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							FastpaymentActivity.this.product.getPID(),
							money);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// Only flag 0 is treated as failure. Any other value is taken as success, and
				// res.data is cast to JSONObject.
				if(res.flag==0){
					FastpaymentActivity.this.showMsg(res.errorMsg);
				}else{
					FastPaymentOrder order = new FastPaymentOrder((JSONObject)res.data);
					try{
						// Server order fields are mixed with login-user fields. Both the customer
						// name and the shop name are set from the user's customer name.
						FastPaymentParams fp = new FastPaymentParams();
						fp.setAngencyId(order.getAngencyId());
						fp.setAngencyKey(order.getAngencyKey());
						fp.setAngencyName(order.getAngencyName());
						
						fp.setMoney(order.getMoney());
						fp.setBackOrderID(order.getBackOrderId());
						fp.setBackUrl(order.getBackUrl());
						
						fp.setUserAccountID(BaseApplication.getLoginUser().getCustomerID());
						fp.setCustomerName(BaseApplication.getLoginUser().getCustomerName());
						fp.setGoodsName(order.getOrderName());
						fp.setPlatID(order.getPlatId());
						fp.setShopeName(BaseApplication.getLoginUser().getCustomerName());
						fp.setMoney(order.getMoney());
						fp.setOrderId(order.getOrderId());
						fp.setVerify(order.getVerfify());
						fp.setTag(order.getTag());
						// The payment URL comes from the app's base URL, not from the order.
						fp.setUrl(BaseApplication.baseUrl);
						fp.setOrderTime(FastpaymentActivity.this.sf.parse(order.getOrderTime()));
						fp.setDeviceModel(BaseApplication.getLoginUser().getDeviceModel());
						fp.setPostUrl(order.getPostUrl());
						fp.setPostData(order.getPostData());
						// Any exception while building the params is caught below. It shows its
						// message and no payment is started.
						FastPaymentController.start(FastpaymentActivity.this, fp);
					}catch(Exception e){
						e.printStackTrace();
						FastpaymentActivity.this.showMsg(e.getMessage());
					}
				}
			}
		};
		makeOrderTask.excute();
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg) {
		// Defaults are error code "9000" and a user-cancelled text; they are used whenever the
		// returned intent lacks the extras.
		LogUtil.log("FastpaymentActivity", "arg0:" + arg0 + ",arg1:" + arg1);
		String errorCode = "9000";
		String errMessage = "用户取消充值";
		switch (arg1) {
		case Activity.RESULT_OK:
			// With RESULT_OK and a null intent, no message is shown at all.
			if (arg != null) {
				// "errorMessage" is read after "errDesc", and "errorCode" after "errCode", so the
				// later names win. For example, errCode "0" with errorCode "5" ends as "5", which
				// is a failure.
				if (arg.hasExtra("errCode"))
					errorCode = arg.getStringExtra("errCode");
				if (arg.hasExtra("errDesc"))
					errMessage = arg.getStringExtra("errDesc");
				if (arg.hasExtra("errorMessage"))
					errMessage = arg.getStringExtra("errorMessage");
				if (arg.hasExtra("errorCode"))
					errorCode = arg.getStringExtra("errorCode");

				// Only the exact string "0" counts as success.
				if ("0".equals(errorCode)) {
					// 充值成功
					TopUpSucceedActivity.open(FastpaymentActivity.this);
				} else {
					// 充值失败
					String msg = "充值失败!";
					// Each line is added only when its value is non-empty. With the defaults, the
					// message shows code 9000 and the cancel text.
					if (!StringUtil.isEmpty(errorCode)) {
						msg += "\n错误码:" + errorCode;
					}
					if (!StringUtil.isEmpty(errMessage)) {
						msg += "\n错误原因:" + errMessage;
					}
					showMsg(msg);
				}
			}
			break;
		// Unlike RESULT_OK, this branch always shows a failure message, even with a null intent.
		// Result codes other than these two show nothing.
		case Activity.RESULT_CANCELED:
			// 充值失败,可能用户取消操作
			if (arg != null) {
				if (arg.hasExtra("errCode"))
					errorCode = arg.getStringExtra("errCode");
				if (arg.hasExtra("errDesc"))
					errMessage = arg.getStringExtra("errDesc");
				if (arg.hasExtra("errorMessage"))
					errMessage = arg.getStringExtra("errorMessage");
				if (arg.hasExtra("errorCode"))
					errorCode = arg.getStringExtra("errorCode");
			}
			// 充值失败
			String msg = "充值失败!";
			if (!StringUtil.isEmpty(errorCode)) {
				msg += "\n错误码:" + errorCode;
			}
			if (!StringUtil.isEmpty(errMessage)) {
				msg += "\n错误原因:" + errMessage;
			}
			showMsg(msg);
			break;
		}
		super.onActivityResult(arg0, arg1, arg);
	}
}
