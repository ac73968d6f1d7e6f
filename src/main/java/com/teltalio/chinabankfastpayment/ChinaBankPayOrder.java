/*
 * Reuses YJPayOrder unchanged; lanuch starts it with request code 2, which the caller's
 * onActivityResult receives with the result.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.yjfastpayment.YJPayOrder;

/**
 * 银行卡快捷支付的确认支付: 与 YJPayOrder 相同(共用 Global 的订单和下单参数)
 */
public class ChinaBankPayOrder extends YJPayOrder {

	public static void lanuch(Activity context) {
		Intent intent = new Intent(context, ChinaBankPayOrder.class);
		context.startActivityForResult(intent, 2);
	}

}
