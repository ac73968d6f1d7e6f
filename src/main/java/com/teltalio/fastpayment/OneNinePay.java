/*
 * Launches the PayService component for a result. It renames FastPaymentParams fields to the
 * lower-case extra names that component reads and stamps the request with the current local time.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

import com.pay.PayService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OneNinePay {
	/**
	 * The pattern gives 14 digits, from year to seconds, with no separators, in the device's
	 * default time zone.
	 */
	private static SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
	public static void start(Activity activity, FastPaymentParams params) {
		Intent intent = new Intent(activity, PayService.class);
		intent.putExtra("merchantname", params.getAngencyName());
		intent.putExtra("merchantid", params.getAngencyId());
		// This is plain string concatenation, so a null platID or userAccountID is written as the
		// text null.
		intent.putExtra("merchantuserid",params.getPlatID()+params.getUserAccountID());
		intent.putExtra("orderno", params.getBackOrderID());
    	intent.putExtra("amount",params.getMoney());
    	intent.putExtra("identitycode",params.getVerify());
    	intent.putExtra("goodname", params.getGoodsName());
    	intent.putExtra("shopname",params.getAngencyName());
    	intent.putExtra("appreqdate", sf.format(new Date()));
    	intent.putExtra("notifyurlforpay", params.getBackUrl());//支付回调地址
    	intent.putExtra("orderdesc", params.getGoodsName());
    	intent.putExtra("cmd", "PayService.CMD_PAY");
    	activity.startActivityForResult(intent,0);
	}

}
