/*
 * Lets the user key in a payment amount on a custom keyboard. Once a positive amount is confirmed,
 * it fetches the account recharge products from the server to continue the payment. Keyboard
 * callbacks keep amountStr and the money TextView in step. ok() checks the amount and starts the
 * background fetch, whose result either shows an error or opens a recharge screen. getInstance()
 * hands out one shared instance until releaseResource() drops it, and every onResume() clears the
 * entered amount.
 */
package com.teltalio.customer.customer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.BaseFragment;
import com.teltalio.customer.collection.ChoiceAccountRechargeActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.AccountRechargeActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.pay.InputMoney;
import com.teltalio.payplugin.view.KeyBoard;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PayFragment extends BaseFragment implements View.OnClickListener,
		BaseViewListener, KeyBoard.KeyBoradListener {

	public static final int PAGE_INDEX = 2;

	private TextView mPayFormula;
	private TextView mPayNum;
	private TextView mPayDel;
	private RelativeLayout mParent;
	private String mPayFormulaText = "";
	private String mPayNumText = "";
	private KeyBoard mKeyBoradView = null;

	private InputMoney input;
	/**
	 * Last amount produced by the keyboard; null whenever the input is empty or has been reset.
	 */
	private String amountStr;
	private TextView tvPayMoney;
	private int lastNum;
	private String clickNum;
	
	/**
	 * Shared instance returned by getInstance(); cleared in releaseResource() so the next call
	 * builds a fresh fragment.
	 */
	private static PayFragment mPayFragment;

	public static PayFragment getInstance() {
		if (mPayFragment == null) {
			mPayFragment = new PayFragment();
		}
		return mPayFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.pay_activity;
	}

	@Override
	protected void init() {
		// The keyboard and amount views come from the payment library's resources, while the clear
		// button uses this app's R.
		mKeyBoradView = (KeyBoard) view
				.findViewById(com.teltalio.fastpayment.R.id.keyboard);
		tvPayMoney = (TextView) view
				.findViewById(com.teltalio.fastpayment.R.id.money);
		view.findViewById(R.id.del).setOnClickListener(this);
		mKeyBoradView.setListener(this);
		setLeft(R.drawable.icon_arrow_left, "工具");
	}

	@Override
	protected void doRight() {
		super.doRight();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del:
			reset();
			break;

		default:
			break;
		}
	}

	/**
	 * Clears the keyboard's own input, the displayed amount and amountStr together, so ok() never
	 * sees a stale value after a clear or resume.
	 */
	private void reset() {
		mKeyBoradView.reset();
		tvPayMoney.setText("");
		amountStr = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		reset();
	}

	@Override
	public void releaseResource() {
		mPayFragment = null;
	}

	@Override
	public void onError(Object object) {

	}

	@Override
	public void ok(Object object) {
		double f = 0;
		try{
			// An unparsable or null amount leaves f at 0, so it is rejected below like a zero
			// amount: for example "0.00" or empty input shows the message, while "12.5" goes on to
			// the product request.
			f = Double.parseDouble(amountStr);
		}catch(Exception e){
			//ignore
		}
		if (f <= 0) {
			showMsg("付款金额必须大于0!");
		} else {
			getAccountRechargeProducts();
		}
	}

	@Override
	public void cancel() {

	}

	@Override
	public void onCompelete(Object object) {
		// Fetches products directly, without the positive-amount check done in ok().
		getAccountRechargeProducts();
	}

	@Override
	public void onCancel(Object object) {

	}
	
	/**
	 * 从网络获取账户充值产品列表
	 */
	private void getAccountRechargeProducts() {

		CustomerAsyncTask task = new CustomerAsyncTask(activity) {

			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在获取产品...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				// Runs off the UI thread; a PayException is turned into a failed Response with
				// flag 0 and the exception message, so onPosExcute has a response to branch on in
				// both cases.
				try {
					res = PayFragment.this.getApi().getRechargeProducts(PayFragment.this.activity,
							BaseApplication.getLoginUser().getCustomerID());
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
				// flag 0 marks failure, whether it came from the server or from the caught
				// exception above.
				if (res.flag == 0) {
					getProductsError(res);
				} else {
					getProductsSucess(res);
				}
			}

		};
		task.excute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getProductsSucess(Response res) {
		List<Product> mResponsePayProducts = (ArrayList) Product
				.getProducts((JSONArray) res.data);
		// The amount is read from the displayed text rather than amountStr; onKeyBoardClick sets
		// both together.
		String amount  = tvPayMoney.getText().toString();
		List<Object> params = new ArrayList<Object>();
		params.add(amount);
		if (mResponsePayProducts == null || mResponsePayProducts.size() <= 0) {
			showMsg("当前没有可用账户充值产品!");
		} else {
			// A single product opens the recharge screen; two or more open the chooser first.
			if (mResponsePayProducts.size() == 1) {
				AccountRechargeActivity.open(activity,
						mResponsePayProducts.get(0), params);
			} else {
				ChoiceAccountRechargeActivity.open(activity,
						(ArrayList<Product>) mResponsePayProducts, amount);
			}
		}
	}

	private void getProductsError(Response res) {
		if (res != null)
			showMsg(res.errorCode + ":" + res.errorMsg);
	}
	
	
	@Override
	public void onKeyBoardClick(String inputStr, String resultString) {
		// An empty keyboard input clears both the stored amount and the display; otherwise the
		// keyboard's computed result string becomes the amount shown.
		if(StringUtil.isEmpty(inputStr)){
			amountStr = null;
			tvPayMoney.setText("");
		}else{
			amountStr = resultString;
			tvPayMoney.setText(amountStr);
		}
	}

}
