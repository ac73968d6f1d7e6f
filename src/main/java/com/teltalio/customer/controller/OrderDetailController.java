package com.teltalio.customer.controller;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.order.BaseOrderActivity;
import com.teltalio.customer.order.HandyOrderActivity;
import com.teltalio.customer.order.RechargeOrderActivity;
import com.teltalio.customer.order.TrainOrderActivity;
import com.teltalio.customer.order.FlightOrderActivity;

public class OrderDetailController {

	/**
	 * Chooses the detail screen from the order code. Unlisted codes fall back to
	 * BaseOrderActivity. The code must be non-null, since equals is called on it. Only the order
	 * id travels in the Intent, under "orderId".
	 */
	public static void lanuchOrderDetail(Context context,BaseOrder order) {
		Class<?> tagetClass = null;
		String code = order.getCode();
		if (code.equals("8") || code.equals("1") || code.equals("5")
				|| code.equals("10")) {
			tagetClass = RechargeOrderActivity.class;
		} else if (code.equals("4") || code.equals("3") || code.equals("11")) {
			tagetClass = HandyOrderActivity.class;
		} else if (code.equals("14")) {
			tagetClass = FlightOrderActivity.class;
		} else if (code.equals("15")) {
			tagetClass = TrainOrderActivity.class;
		}
		else {
			tagetClass = BaseOrderActivity.class;
		}
		Intent intent = new Intent(context, tagetClass);
		intent.putExtra("orderId", order.getOrderId());
		context.startActivity(intent);
	}
}
