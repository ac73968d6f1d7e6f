/*
 * Lets the user pick a registration path: the no_device option opens RegistActivity directly, and
 * every other choice first goes through card-reader setup.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;

public class RegistSelectCustomerTypeActivity extends WeijinBaseActivity
		implements View.OnClickListener {

	private RadioGroup mRadioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_selectcustomertype);
		setCenter("商户注册");
		setLeft(R.drawable.icon_arrow_left);

		mRadioGroup = (RadioGroup) findViewById(R.id.rgCustomerTypes);

		findViewById(R.id.btnJoin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnJoin) {
			join();
		}
	}

	private void join() {
		// Any checked id other than no_device, including none checked, leads to the card-reader
		// screen.
		if (mRadioGroup.getCheckedRadioButtonId() == R.id.no_device) {
			startActivity(new Intent(this, RegistActivity.class));

		} else {
			startActivity(new Intent(this, RegistReadSwiperActivity.class));
		}
	}
}
