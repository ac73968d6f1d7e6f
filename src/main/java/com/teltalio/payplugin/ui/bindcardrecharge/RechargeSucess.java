/*
 * Recharge success screen that reuses the payment success screen unchanged, inheriting its layout,
 * order display and confirm handling.
 */
package com.teltalio.payplugin.ui.bindcardrecharge;

import android.content.Context;

import com.teltalio.payplugin.ui.pay.PaySucess;

/**
 * 绑定卡充值成功界面,与付款成功界面相同
 */
public class RechargeSucess extends PaySucess {

	public RechargeSucess(Context context) {
		super(context);
	}
}
