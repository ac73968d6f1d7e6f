/*
 * Shows the main_activity_demo layout under the centre title 购物; MainActivity uses it as the
 * content of its second and third tabs.
 */
package com.teltalio.customer.main;

import android.os.Bundle;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;

public class ToP2PActivity extends WeijinBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_demo);
		setCenter("购物");
	}
}
