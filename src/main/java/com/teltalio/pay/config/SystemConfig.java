/*
 * Holds shared string constants only: numeric product codes for each payment service under
 * ProductCode, plus three single-letter codes.
 */
package com.teltalio.pay.config;

public class SystemConfig
{
	/**
	 * Codes are kept as strings, and the numbering skips 9, 12 and 16.
	 */
	public static class ProductCode
	{
		public static final String RechargeCode = "1";//云平台充值
		public static final String DepositCode = "2"; // 定期存款
		public static final String GameRecharge = "3"; // 游戏充值
		public static final String PhoneRechargeCode = "4"; // 手机充值
		public static final String PosRechargeCode = "5"; // 终端直充
		public static final String BankCarTransferAccount = "6";//银行卡转账
		public static final String CreditCardPayment = "7";// 信用卡还款
		public static final String BankCardQuery = "8";//银行卡查询
		public static final String ShiMingZhiPosRechargeCode = "10"; // 实名充值
		public static final String PublicServiceRecharge = "11";//公共服务充值
		public static final String JoinCustomerMemberConsume = "13"; // 客户号消费
		public final static String FlightTicketCode = "14"; // 机票
		public final static String TrainTicketCode = "15"; // 车票

		public static final String FastPaymentRecharge= "17";//快速充值
		public static final String FastPaymentConsume = "18";//快速消费
		public static final String JoinMemberConsume = "19";//会员消费
		
		/**
		 * These letter codes form a separate set from the numeric product codes above.
		 */
		public static final String VISITOR="c";
		public static final String USER="b";
		public static final String SHOP="a";

	}

}
