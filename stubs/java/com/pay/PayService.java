/*
 * Stand-in for com.pay.PayService, the payment activity of the 19Pay SDK (an outside, proprietary
 * SDK that no package registry serves). OneNinePay starts it for a result with the order extras
 * (merchantid, orderno, amount, ...). It takes no payment: it answers "unpaid" (RESULT_CANCELED,
 * errCode "-1") unless a test has called setPaid(true), in which case it answers paid (RESULT_OK,
 * errCode "0"). The caller reads errCode/errDesc.
 */
package com.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayService extends Activity {

	private static boolean paid = false;

	/**
	 * Only tests call this: whether the next payments answer paid.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (paid) {
			data.putExtra("errCode", "0");
			data.putExtra("errDesc", "支付成功");
			setResult(RESULT_OK, data);
		} else {
			data.putExtra("errCode", "-1");
			data.putExtra("errDesc", "未支付");
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}

}
