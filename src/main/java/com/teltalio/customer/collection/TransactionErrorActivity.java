/*
 * Shows a recharge failure. open packs the response's error code and message into one extra, and
 * onCreate prefixes it with a label and displays it. Both confirm and the title-bar left action
 * leave through ProcessController.exitProcess instead of only finishing this screen.
 */
package com.teltalio.customer.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.customer.ProcessBaseActivity;
import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;

public class TransactionErrorActivity extends ProcessBaseActivity implements
		View.OnClickListener {

	public static void open(Context context, Response response) {
		Intent intent = new Intent(context, TransactionErrorActivity.class);
		// Joined with a colon; for example, code E01 and message timeout give "E01:timeout", and a
		// null part appears as "null".
		intent.putExtra("errorReason", response.errorCode + ":"
				+ response.errorMsg);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		findViewById(com.teltalio.p2p.R.id.confirm).setOnClickListener(this);

		TextView error = (TextView) findViewById(com.teltalio.p2p.R.id.error_reason);
		// A newline separates the label from the reason.
		String errorMsg = "失败原因 \n "
				+ getIntent().getStringExtra("errorReason");
		error.setText(errorMsg);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("充值失败");
	}

	@Override
	protected void doLeft() {
		// super.doLeft is not called, so the left action only runs exitProcess.
		ProcessController.exitProcess();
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
			doLeft();
			break;
		// The back id is matched, but this class registers a click listener only on confirm.
		case R.id.back:
			doLeft();
			break;
		default:
			break;
		}
	}
}
