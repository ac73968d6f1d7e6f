/*
 * Starts WangYinPlusActivity with the order's third-party post URL and post data as extras; the
 * caller gets the outcome in onActivityResult under request code 0.
 */
package com.teltalio.fastpayment;

import android.app.Activity;
import android.content.Intent;

public class WangYinPlusPay {

	/**
	 * 打开网银+支付页面: 把订单的第三方地址和数据体交给 WangYinPlusActivity 提交. 结果以请求码0返回调用者
	 */
	public static void start(Activity activity, FastPaymentParams params) {
		Intent intent = new Intent(activity, WangYinPlusActivity.class);
		intent.putExtra("postUrl", params.getPostUrl());
		intent.putExtra("postData", params.getPostData());
		activity.startActivityForResult(intent, 0);
	}

}
