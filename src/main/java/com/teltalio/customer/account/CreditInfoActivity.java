/*
 * Shows the logged-in customer's verification details: identity text, identity photos and the
 * bound bank card's fields and photos. Each time the screen resumes it fetches these records in
 * the background. On success the customer and bank card objects are rebuilt from the response and
 * pushed into the views by putInfo. On a failed fetch it shows a toast and closes the screen. The
 * right-hand title button ("编辑", edit) opens EditCustomerInfoActivity with whatever customer and
 * bank card objects were last loaded.
 */
package com.teltalio.customer.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.BindBankCard;
import com.teltalio.customer.enty.Customer;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.image.ImageManager;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class CreditInfoActivity extends WeijinBaseActivity {
	private TextView tvCustomerName;
	private TextView tvIDs;
	private TextView tvBankcardNumber;
	private TextView tvBankName;
	private TextView tvUnionNumber;
	private TextView tvMobilePhone;
	private TextView tvBankProivnce;
	private TextView tvBankCity;
	private TextView tvHolderName;
	private TextView tvBankAllName;
	private TextView tvAccountType;
	private TextView tvFenBankName;
	private TextView tvZhiBankName;
	private TextView tvHolderIDs;
	private ImageView ivHolderID;
	private ImageView ivIDFont;
	private ImageView ivIDBack;
	private ImageView ivBankFont;
	private ImageView ivBankBack;

	/**
	 * Both are null until a fetch succeeds, and they are only assigned in the task's onPosExcute;
	 * putInfo and doRight read them as they stand.
	 */
	private Customer customer;
	private BindBankCard bankcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditinfo);
		initView();
	}

	private void initView() {
		setLeft(R.drawable.icon_arrow_left, "");
		setRight("编辑");
		tvCustomerName = (TextView) findViewById(com.teltalio.fastpayment.R.id.customerName);
		tvIDs = (TextView) findViewById(com.teltalio.fastpayment.R.id.ids);
		tvBankcardNumber = (TextView) findViewById(R.id.cardNumber);
		tvBankName = (TextView) findViewById(com.teltalio.fastpayment.R.id.bankName);
		tvUnionNumber = (TextView) findViewById(R.id.bankUnionNumber);
		tvMobilePhone = (TextView) findViewById(R.id.holderPhone);
		tvBankProivnce = (TextView) findViewById(com.teltalio.p2p.R.id.province);
		tvBankCity = (TextView) findViewById(com.teltalio.p2p.R.id.city);
		tvHolderName = (TextView) findViewById(R.id.holderName);
		tvBankAllName = (TextView) findViewById(R.id.bankAllName);
		tvAccountType = (TextView) findViewById(com.teltalio.fastpayment.R.id.accountType);
		tvFenBankName = (TextView) findViewById(R.id.bankFenName);
		tvZhiBankName = (TextView) findViewById(R.id.bankZhiName);
		tvHolderIDs = (TextView) findViewById(R.id.holderIDs);
		ivHolderID = (ImageView) findViewById(R.id.holderid);
		ivIDFont = (ImageView) findViewById(R.id.idsfont);
		ivIDBack = (ImageView) findViewById(R.id.idsback);
		ivBankFont = (ImageView) findViewById(R.id.bankfont);
		ivBankBack = (ImageView) findViewById(R.id.bankback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate reloads the data whenever the user comes back,
		// for example from the edit screen opened by doRight.
		getData();
	}

	@Override
	protected void doRight() {
		super.doRight();
		// If the edit button is pressed before any fetch succeeds, both extras are null.
		Intent i = new Intent(this, EditCustomerInfoActivity.class);
		i.putExtra("customer", customer);
		i.putExtra("bankcard", bankcard);
		startActivity(i);
	}

	private CustomerAsyncTask mTask = null;

	private void getData() {
		// The task is built once, on the first resume. Every later resume runs the same instance,
		// which passes its result from doInBack to onPosExcute through the anonymous class's res
		// field.
		if (mTask == null) {
			mTask = new CustomerAsyncTask(this) {
				Response res;

				@Override
				public void onPrepare() {
					setMessage("正在获取认证信息...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						// The logged-in customer ID is sent as both arguments of getCreditInfo.
						res = CreditInfoActivity.this.getApi().getCreditInfo(CreditInfoActivity.this,
								BaseApplication.getLoginUser().getCustomerID(),
								BaseApplication.getLoginUser().getCustomerID());
					} catch (PayException e) {
						e.printStackTrace();
						// A PayException becomes a flag-0 response, so the failure reaches
						// onPosExcute as a normal error result instead of a null res.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// A flag of 0 covers both a server failure and the PayException above; either
					// way the screen is closed rather than left empty.
					if (res.flag == 0) {
						CreditInfoActivity.this.showToast("获取认证信息失败");
						CreditInfoActivity.this.finish();
					} else {
						// The response data is read as a two-element JSONObject array in a fixed
						// order: index 0 holds the customer record and index 1 holds the bank card
						// record.
						customer = new Customer(((JSONObject[]) res.data)[0]);
						bankcard = new BindBankCard(((JSONObject[]) res.data)[1]);
						putInfo();
					}
				}
			};
		}

		mTask.excute();
	}

	private void putInfo() {
		if (customer != null) {
			tvCustomerName.setText(customer.getCustomerName());
			tvIDs.setText(customer.getIDs());
			// Each image is requested at the ImageView's current measured width and height.
			ImageManager.getInstace(this).display(ivHolderID,
					customer.getHolderCardPhoto(), ivHolderID.getWidth(),
					ivHolderID.getHeight());
			ImageManager.getInstace(this).display(ivIDFont,
					customer.getIDsFontPhoto(), ivIDFont.getWidth(),
					ivIDFont.getHeight());
			ImageManager.getInstace(this).display(ivIDBack,
					customer.getIDsBackPhoto(), ivIDBack.getWidth(),
					ivIDBack.getHeight());

		}

		if (bankcard != null) {
			tvBankcardNumber.setText(bankcard.getCardNumber());
			tvBankName.setText(bankcard.getBankName());
			tvBankAllName.setText(bankcard.getBankAllName());
			tvAccountType.setText(bankcard.getAccountType());
			tvFenBankName.setText(bankcard.getFenHangName());
			tvZhiBankName.setText(bankcard.getZhiHangName());
			tvUnionNumber.setText(bankcard.getUnionNumber());
			tvMobilePhone.setText(bankcard.getBankMobilePhone());
			tvBankProivnce.setText(bankcard.getBankProvince());
			tvBankCity.setText(bankcard.getBankCity());
			tvHolderName.setText(bankcard.getHolderName());
			tvHolderIDs.setText(bankcard.getHolderIDs());
			// This replaces the raw account type written to tvAccountType a few lines earlier with
			// a label. A value of "2" gives "对私账户" (private account), and any other value gives
			// "对公账户" (corporate account).
			String AccountType = "";
			if (bankcard.getAccountType().equals("2")) {
				AccountType = "对私账户";
			} else {
				AccountType = "对公账户";
			}
			tvAccountType.setText(AccountType);
			ImageManager.getInstace(this).display(ivBankFont,
					bankcard.getBankFontPhoto(), ivBankFont.getWidth(),
					ivBankFont.getHeight());
			ImageManager.getInstace(this).display(ivBankBack,
					bankcard.getBankBackPhoto(), ivBankBack.getWidth(),
					ivBankBack.getHeight());

		}
	}

}
