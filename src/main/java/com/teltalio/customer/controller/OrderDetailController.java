/*
 * Opens the detail screen for an order, picking the activity class from the order's product code
 * and passing only the order id as the "orderId" extra. Recharge-type codes map to
 * RechargeOrderActivity, and phone, game and public-service codes map to HandyOrderActivity.
 * Flight and train codes get their own screens, and any other code falls back to
 * BaseOrderActivity.
 */
package com.teltalio.customer.controller;

import android.content.Context;
import android.content.Intent;

import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.order.BaseOrderActivity;
import com.teltalio.customer.order.FlightOrderActivity;
import com.teltalio.customer.order.HandyOrderActivity;
import com.teltalio.customer.order.RechargeOrderActivity;
import com.teltalio.customer.order.TrainOrderActivity;
import com.teltalio.pay.config.SystemConfig.ProductCode;

public class OrderDetailController {

	public static void lanuchOrderDetail(Context context,BaseOrder order) {
		Class<?> tagetClass = null;
		String code = order.getCode();
		// The code is compared with equals called on the order's code, so it must be non-null.
		if (code.equals(ProductCode.BankCardQuery) || code.equals(ProductCode.RechargeCode)
				|| code.equals(ProductCode.PosRechargeCode)
				|| code.equals(ProductCode.ShiMingZhiPosRechargeCode)) {
			tagetClass = RechargeOrderActivity.class;
		} else if (code.equals(ProductCode.PhoneRechargeCode)
				|| code.equals(ProductCode.GameRecharge)
				|| code.equals(ProductCode.PublicServiceRecharge)) {
			tagetClass = HandyOrderActivity.class;
		} else if (code.equals(ProductCode.FlightTicketCode)) {
			tagetClass = FlightOrderActivity.class;
		} else if (code.equals(ProductCode.TrainTicketCode)) {
			tagetClass = TrainOrderActivity.class;
		}
		else {
			// Catch-all for codes not listed above, so some activity always opens.
			tagetClass = BaseOrderActivity.class;
		}
		Intent intent = new Intent(context, tagetClass);
		intent.putExtra("orderId", order.getOrderId());
		context.startActivity(intent);
	}
}
