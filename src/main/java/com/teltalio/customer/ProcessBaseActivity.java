/*
 * Base screen that passes itself to ProcessController.addCache after creation and to removeCache
 * on destroy, so each subclass instance is registered while it is alive.
 */
package com.teltalio.customer;

import android.os.Bundle;

import com.teltalio.customer.controller.ProcessController;
import com.teltalio.customer.customer.WeijinBaseActivity;

public class ProcessBaseActivity extends WeijinBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入缓存
		ProcessController.addCache(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移出缓存
		ProcessController.removeCache(this);
	}

}
