package com.teltalio.customer.controller;

import android.content.Context;
import android.widget.Toast;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.ExtractionActivity;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.enty.GameProduct;
import com.teltalio.customer.enty.PhoneRechargeProduct;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.tools.QueryCardBalanceActivity;
import com.teltalio.customer.tools.charge.ChargeInputActivity;
import com.teltalio.customer.tools.collection.CollectionActivity;
import com.teltalio.customer.tools.fastrecharge.FastpaymentActivity;
import com.teltalio.customer.tools.flightticket.FlightTicketActivity;
import com.teltalio.customer.tools.gamecharge.GameChargeActivity;
import com.teltalio.customer.tools.lifepayment.LifePaymentActivity;
import com.teltalio.customer.tools.trainticket.TrainTicketActivity;
import com.teltalio.devicecontroll.DeviceConfig;

import java.util.List;

/**
 * Opens the screen for a product code. The code must be non-null. Unlisted codes open nothing, but
 * the registered activities are still closed.
 */
public class ProductProcessController {
	public static void process(Context context, String code, Product product,
			List<Object> params) {
		// Every registered activity is finished before the next screen opens. This happens even
		// for codes that open nothing.
		ProcessController.exitProcess();
		if (code.equals("8")) {
			// Requires a logged-in user, because getDeviceModel is called on the result without a
			// null check.
			ResponseLogin mLoginUser = BaseApplication.getLoginUser();
			if (!DeviceConfig.deviceIsSupport(mLoginUser.getDeviceModel())) {
				Toast.makeText(context, "该功能不支持该用户的设备", 1000).show();
			} else {
				QueryCardBalanceActivity.open(context, product);
			}

		} else if (code.equals("6") || code.equals("7")) {

		} else if (code.equals("2")) {
			ExtractionActivity.open(context, product);

		} else if (code.equals("18")) {
			
		} else if (code.equals("17")) {
			FastpaymentActivity.open(context, params, product);

		} else if (code.equals("3")) {
			// The product must be a GameProduct here, otherwise the cast throws
			// ClassCastException.
			GameChargeActivity.open(context, (GameProduct) product, params);

		} else if (code.equals("13")) {

		} else if (code.equals("4")) {
			// The product must be a PhoneRechargeProduct for code "4".
			ChargeInputActivity.open(context, (PhoneRechargeProduct) product);

		} else if (code.equals("5") || code.equals("10")) {
			// Codes "5" and "10" repeat the device check that FunctionController applies to the
			// tiles with the same codes.
			ResponseLogin mLoginUser = BaseApplication.getLoginUser();
			if (!DeviceConfig.deviceIsSupport(mLoginUser.getDeviceModel())) {
				Toast.makeText(context, "该功能不支持该用户的设备", 1000).show();
			} else {
				PayActivity.open(context, product);
			}

		} else if (code.equals("11")) {
			LifePaymentActivity.open(context, product);

		} else if (code.equals("19")) {
			CollectionActivity.open(context, product, params);

		} else if (code.equals("1")) {
			
		} else if (code.equals("14")) {
			FlightTicketActivity.open(context, product);
		} else if (code.equals("15")) {
			TrainTicketActivity.open(context, product);
		}

	}
}
