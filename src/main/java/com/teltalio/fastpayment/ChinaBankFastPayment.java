/*
 * Copies order fields from a FastPaymentParams into Intent extras and starts ChinaBankActivity for
 * a result with request code 0, so the calling activity gets the outcome back through its own
 * onActivityResult.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.chinabankfastpayment.ChinaBankActivity;

public class ChinaBankFastPayment {

	public static void start(Activity activity, FastPaymentParams params) {
		Intent intent = new Intent(activity, ChinaBankActivity.class);		
		intent.putExtra("customerName", params.getCustomerName());
		intent.putExtra("amount", params.getAngencyId());
		intent.putExtra("userAccountID", params.getUserAccountID());
		intent.putExtra("orderID", params.getOrderId());
		intent.putExtra("amount", params.getMoney());
		intent.putExtra("url", params.getUrl());
		intent.putExtra("deviceModel", params.getDeviceModel());
		intent.putExtra("goodsName", params.getGoodsName());		
		// orderTime is a java.util.Date and travels as a Serializable extra; it is null when the
		// caller never set it.
		intent.putExtra("orderTime", params.getOrderTime());			
		activity.startActivityForResult(intent, 0);
		
	}

}
