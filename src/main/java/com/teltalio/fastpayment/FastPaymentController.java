/*
 * Chooses a payment channel by comparing the tag on FastPaymentParams with four fixed strings and
 * passes the activity and params to that channel's start method; a tag matching none of them
 * returns without starting anything.
 */
package com.teltalio.fastpayment;

import android.app.Activity;

public class FastPaymentController {
	
	public static void start(Activity activity,FastPaymentParams params) throws Exception{
		// A null params, null tag or empty tag throws before any comparison, so the equals calls
		// below never receive null.
		if(params==null||params.getTag()==null||params.getTag().length()<=0){
			throw new Exception("快捷支付订单有误,未返回tag");
		}
		String tag = params.getTag();
		if(tag.equals("19PayFastPayment")){
			OneNinePay.start(activity, params);
		}else if(tag.equals("ChinaBankFastPayment")){
			ChinaBankFastPayment.start(activity, params);
		}else if(tag.equals("19PlatformPayFastPayment")){
			YJFastPayment.start(activity, params);
		}else if (tag.equals("WangyinWepayClient")) {
			WangYinPlusPay.start(activity, params);
		}
	}

}
