/*
 * Enumerations for ad, account, bank card and sharing types, with conversions between these enums
 * and the string codes the server uses.
 */
package com.teltalio.systemdefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统定义
 */
public class Define {

	/** 广告类型 */
	public static enum AdvertisingType {
		Customer, P2P
	}

	/** 银行账户类型: 对公, 对私 */
	public static enum AccountType {
		PUBLIC, PRIVATE
	}

	/** 银行卡类型: 借记卡, 信用卡, 未知 */
	public static enum BankCardType {
		DEBIT, CREDIT, UNKNOW
	}

	/** 分享方式 */
	public static enum ShareModelType {
		SMS, WeiXin
	}

	/** 分享来源 */
	public static enum ShareModelSource {
		Custoemr
	}

	/** 服务器的广告类型 */
	public static String getAdvertisingType(AdvertisingType type) {
		// The code is the ordinal plus one, so Customer gives "1" and P2P gives "2"; reordering
		// the constants changes the codes.
		return String.valueOf(type.ordinal() + 1);
	}

	/** 服务器的账户类型: 对公"1", 对私"2" */
	public static String getBankAccountType(AccountType type) {
		// Anything other than PUBLIC, including null, maps to "2".
		return type == AccountType.PUBLIC ? "1" : "2";
	}

	/** 服务器的银行卡类型: 借记卡"1", 信用卡"2", 未知"0" */
	public static String getBankCardType(BankCardType type) {
		switch (type) {
		case DEBIT:
			return "1";
		case CREDIT:
			return "2";
		default:
			return "0";
		}
	}

	/** 服务器银行卡类型对应的枚举 */
	public static BankCardType getBankCardType(String type) {
		// Any other string, including null, becomes UNKNOW.
		if ("1".equals(type)) {
			return BankCardType.DEBIT;
		} else if ("2".equals(type)) {
			return BankCardType.CREDIT;
		}
		return BankCardType.UNKNOW;
	}

	/** 账户类型选项(Item.key为AccountType) */
	public static List<Object> getAccountTypes() {
		// A new list is built on each call, with each Item pairing an AccountType key and its
		// display text.
		List<Object> items = new ArrayList<Object>();
		items.add(new Item(AccountType.PUBLIC, "对公账户"));
		items.add(new Item(AccountType.PRIVATE, "个人账户"));
		return items;
	}
}
