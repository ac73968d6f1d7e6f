/*
 * Routes a chosen product to the screen that handles its product code. process first finishes
 * every cached activity through ProcessController.exitProcess. It then tests the code against the
 * ProductCode constants in order and opens the matching activity with the product, and for some
 * codes the params list. Bank card query and both POS recharge codes also require the login user's
 * device model to be supported; otherwise they show a toast. A code that matches no branch opens
 * nothing.
 */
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
import com.teltalio.pay.config.SystemConfig.ProductCode;

import java.util.List;

public class ProductProcessController {
	public static void process(Context context, String code, Product product,
			List<Object> params) {
		// Runs before the code is checked, so cached activities are finished even when the result
		// is only a toast or no screen.
		ProcessController.exitProcess();
		if (code.equals(ProductCode.BankCardQuery)) {
			// The login user is dereferenced without a check, so this path assumes a user is
			// logged in.
			ResponseLogin mLoginUser = BaseApplication.getLoginUser();
			if (!DeviceConfig.deviceIsSupport(mLoginUser.getDeviceModel())) {
				Toast.makeText(context, "该功能不支持该用户的设备", 1000).show();
			} else {
				QueryCardBalanceActivity.open(context, product);
			}

		} else if (code.equals(ProductCode.BankCarTransferAccount)
				|| code.equals(ProductCode.CreditCardPayment)) {

		} else if (code.equals(ProductCode.DepositCode)) {
			ExtractionActivity.open(context, product);

		} else if (code.equals(ProductCode.FastPaymentConsume)) {
			
		} else if (code.equals(ProductCode.FastPaymentRecharge)) {
			FastpaymentActivity.open(context, params, product);

		} else if (code.equals(ProductCode.GameRecharge)) {
			// Casts to GameProduct, so passing any other Product subtype with the game code throws
			// ClassCastException.
			GameChargeActivity.open(context, (GameProduct) product, params);

		} else if (code.equals(ProductCode.JoinCustomerMemberConsume)) {

		} else if (code.equals(ProductCode.PhoneRechargeCode)) {
			// Same cast rule as above: the phone recharge code needs a PhoneRechargeProduct.
			ChargeInputActivity.open(context, (PhoneRechargeProduct) product);

		} else if (code.equals(ProductCode.PosRechargeCode)
				|| code.equals(ProductCode.ShiMingZhiPosRechargeCode)) {
			ResponseLogin mLoginUser = BaseApplication.getLoginUser();
			if (!DeviceConfig.deviceIsSupport(mLoginUser.getDeviceModel())) {
				Toast.makeText(context, "该功能不支持该用户的设备", 1000).show();
			} else {
				PayActivity.open(context, product);
			}

		} else if (code.equals(ProductCode.PublicServiceRecharge)) {
			LifePaymentActivity.open(context, product);

		} else if (code.equals(ProductCode.JoinMemberConsume)) {
			// JoinMemberConsume is sent to CollectionActivity with the product and params.
			CollectionActivity.open(context, product, params);

		} else if (code.equals(ProductCode.RechargeCode)) {
			
		} else if (code.equals(ProductCode.FlightTicketCode)) {
			FlightTicketActivity.open(context, product);
		} else if (code.equals(ProductCode.TrainTicketCode)) {
			TrainTicketActivity.open(context, product);
		}

	}
}
