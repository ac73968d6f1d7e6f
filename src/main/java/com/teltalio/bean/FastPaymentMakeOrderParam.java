/*
 * Carries the fields needed to order or pay with either a saved card or a new card, and checks
 * that they are complete before the request is made.
 */
package com.teltalio.bean;

import com.teltalio.systemdefine.Define;
import com.teltalio.util.StringUtil;

/**
 * 快捷支付下单/支付参数
 */
public class FastPaymentMakeOrderParam {

	public String bindId;// 已绑定卡的ID, 用已绑定的卡支付时只需要它
	public String bankName;// 银行名称
	public String bankCode;// 银行代码
	public String cardNumber;// 卡号
	public String cardHolder;// 持卡人
	public String cvv2;// 信用卡背面三位数
	public String validate;// 信用卡有效期 YYMM
	public String ids;// 身份证号
	public String mobilePhone;// 银行预留手机号
	public Define.AccountType accountType;// 账户类型
	public Define.BankCardType cardType;// 卡类型
	public String verfyCode;// 短信验证码(支付时)

	/**
	 * 下单参数是否齐全: 已绑定的卡有bindId即可; 新卡需要银行、卡号、持卡人、身份证、手机号、账户类型和卡类型, 信用卡还需要CVV2和有效期
	 */
	public boolean isCompelete() {
		// A non-empty bindId is enough on its own, even when every other field is empty.
		if (!StringUtil.isEmpty(bindId)) {
			return true;
		}
		if (StringUtil.isEmpty(bankCode) || StringUtil.isEmpty(cardNumber)
				|| StringUtil.isEmpty(cardHolder) || StringUtil.isEmpty(ids)
				|| StringUtil.isEmpty(mobilePhone) || accountType == null
				|| cardType == null) {
			return false;
		}
		// Any card type other than CREDIT passes without cvv2 or validate.
		if (cardType == Define.BankCardType.CREDIT) {
			return !StringUtil.isEmpty(cvv2) && !StringUtil.isEmpty(validate);
		}
		return true;
	}

}
