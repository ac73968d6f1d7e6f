/*
 * Failure screen for a bound-card recharge. It reuses PayError unchanged and adds only a
 * constructor.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import android.content.Context;

import com.teltalio.payplugin.ui.pay.PayError;

/**
 * 绑定卡充值失败界面,与付款失败界面相同
 */
public class RechargeError extends PayError {

	public RechargeError(Context context) {
		super(context);
	}
}
