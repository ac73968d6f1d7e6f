/*
 * Reuses the base bank picker unchanged. lanuch passes the current choice under "selectedBank" and
 * the card type under "type", and starts the picker with request code 1.
 */
package com.teltalio.chinabankfastpayment;

import android.app.Activity;
import android.content.Intent;

import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;

/**
 * 银行卡快捷支付的选择银行: 与 yjfastpayment.SupportBankActivity 相同(共用 Global 的订单)
 */
public class SupportBankActivity extends com.teltalio.yjfastpayment.SupportBankActivity {

	public static void lanuch(Activity context, Bank selected, Define.BankCardType type) {
		Intent intent = new Intent(context, SupportBankActivity.class);
		intent.putExtra("selectedBank", selected);
		intent.putExtra("type", type);
		context.startActivityForResult(intent, 1);
	}

}
