/*
 * Displays a payment result as a receipt. open copies fourteen values from a ResponsePay into
 * intent extras, and onCreate writes each extra into its matching TextView, so the extra keys must
 * match on both sides. The screen keeps no other state. Confirm calls the application's exit,
 * while back only finishes this screen.
 */
package com.teltalio.customer.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;

public class ShowcertificateActivity extends WeijinBaseActivity implements
		View.OnClickListener {

	/**
	 * onCreate reads every extra with getStringExtra, which gives null for a value stored under
	 * another type. These getters therefore need to return String for their text to appear.
	 */
	public static void open(Context context, ResponsePay response) {
		Intent intent = new Intent(context, ShowcertificateActivity.class);
		intent.putExtra("customerID", response.getCustomerID());
		intent.putExtra("customerName", response.getCustomerName());
		// The key is customerNumber while the getter is getCustoneNumber. onCreate reads the same
		// key, so the two must change together.
		intent.putExtra("customerNumber", response.getCustoneNumber());
		intent.putExtra("terminalNumber", response.getTerminalNumber());
		intent.putExtra("cardNumber", response.getCardNumber());

		intent.putExtra("dealType", response.getDealType());
		intent.putExtra("flowId", response.getFlowId());

		intent.putExtra("singleInstitution", response.getSingleInstitution());
		intent.putExtra("issueCardInstitution",
				response.getIssueCardInstitution());
		intent.putExtra("createTime", response.getCreateTime());
		intent.putExtra("money", response.getMoney());

		intent.putExtra("batchNumber", response.getBatchNumber());
		intent.putExtra("grantNumber", response.getGrantNumber());
		intent.putExtra("referenceNumber", response.getReferenceNumber());
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_certificate);
		// The back id comes from this app's R class, while confirm and the result fields use
		// com.teltalio.p2p ids.
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);

		TextView customerID = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_customerID);
		// A missing extra gives null, and setText shows null as empty text.
		customerID.setText(getIntent().getStringExtra("customerID"));

		TextView customerName = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_customerName);
		customerName.setText(getIntent().getStringExtra("customerName"));

		TextView custoneNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_custoneNumber);
		custoneNumber.setText(getIntent().getStringExtra("customerNumber"));

		TextView terminalNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_terminalNumber);
		terminalNumber.setText(getIntent().getStringExtra("terminalNumber"));

		TextView cardNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_cardNumber);
		cardNumber.setText(getIntent().getStringExtra("cardNumber"));

		TextView dealType = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_dealType);
		// Deal type is shown as the raw string received, with no mapping to a label.
		dealType.setText(getIntent().getStringExtra("dealType"));

		TextView flowId = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_flowId);
		flowId.setText(getIntent().getStringExtra("flowId"));

		TextView singleInstitution = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_singleInstitution);
		singleInstitution.setText(getIntent().getStringExtra(
				"singleInstitution"));

		TextView issueCardInstitution = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_issueCardInstitution);
		issueCardInstitution.setText(getIntent().getStringExtra(
				"issueCardInstitution"));

		TextView createTime = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_createTime);
		createTime.setText(getIntent().getStringExtra("createTime"));

		TextView money = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_money);
		// The money value is displayed exactly as it was received, with no formatting.
		money.setText(getIntent().getStringExtra("money"));

		TextView batchNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_batchNumber);
		batchNumber.setText(getIntent().getStringExtra("batchNumber"));

		TextView grantNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_grantNumber);
		grantNumber.setText(getIntent().getStringExtra("grantNumber"));

		TextView referenceNumber = (TextView) findViewById(com.teltalio.p2p.R.id.pay_result_referenceNumber);
		referenceNumber.setText(getIntent().getStringExtra("referenceNumber"));

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.teltalio.p2p.R.id.confirm:
			// Confirm leaves through the application-wide exit rather than only finishing this
			// screen.
			BaseApplication.getInstance().exit();
			break;
		case R.id.back:
			// Back only closes this receipt and returns to whatever screen is under it.
			finish();
			break;
		default:
			break;
		}
	}
}
