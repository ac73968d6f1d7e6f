/*
 * Wraps each payment platform operation in a static call. Most methods build a new Pay from the
 * platform URL, usually with the Context and account, make one call on it, and return its Response
 * or let its PayException propagate. No state is kept between calls. bindBankCard chains two
 * steps: it signs in, then binds the card. The three encryption helpers call static Pay methods
 * and build no instance, and getAds returns com.teltalio.model.response.Response instead of this
 * package's Response.
 */
package com.teltalio.pay.http;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

/**
 * 支付相关接口
 *
 */
public class PayInterface {
	/** 登入 **/
	public static void signIn(Context context, String payPlatformUrl, String account)
			throws PayException {
		// Uses the two-argument Pay constructor without a Context; the Context goes to sign
		// instead, and account is passed both to the constructor and to sign. Nothing is returned,
		// so the only sign of success is that no PayException is thrown.
		Pay pay = new Pay(payPlatformUrl, account);
		pay.sign(context, account);
	}
	
	/** 登入 **/
	public static Response login(Context context, String payPlatformUrl, String account, String passwd)
			throws PayException {
		// Built from the URL alone, with neither Context nor account; the account and password
		// reach Pay only through the login call, and its Response is handed back unchanged.
		Pay pay = new Pay(payPlatformUrl);
		return pay.login(context, account, passwd);
	}

	/** 获取产品列表-根据产品代码获取 **/
	public static Response getProductList(Context context,
			String payPlatformUrl, String account, String productCode, String menuCode)
			throws PayException {
		// productCode and menuCode are forwarded in the caller's order, and both are plain
		// Strings, so swapping them still compiles.
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getProductList(productCode, menuCode);
	}

	/** 获取充值产品列表 **/
	public static Response getDepositProducts(Context context,
			String payPlatformUrl, String account) throws PayException {
		// The Context, URL and account constructor used here is the one most methods below share;
		// every call builds its own instance rather than reusing one.
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getDepositProducts();
	}

	/** 查询卡产品列表 **/
	public static Response getQueryCardBalanceProducts(final Context context,
			final String payPlatformUrl, String account) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getQueryCardBalanceProducts();
	}

	/** 虚拟商户账户余额 **/
	public static Response queryAccountBalance(Context context,
			final String payPlatformUrl, String account) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.queryAccountBalance();
	}

	/** 获取银行卡充值的产品列表 **/
	public static Response getRechargeProducts(Context context,
			final String payPlatformUrl, String account) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getRechargeProductList();
	}

	/** 银行卡充值 **/
	public static Response rechargeAccountByBankCard(Context context,
			final String payPlatformUrl, String account, String pid, String  passwd, String money, Bundle bundle) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// pid, passwd, money and bundle go through in parameter order; money is a String, so any
		// parsing or range check is left to Pay or the caller.
		return pay.rechargeAccountByBankCard(pid, passwd, money, bundle);
	}

	/** 获取话费充值产品列表 **/
	public static Response getPhoneProductList(Context context,
			final String payPlatformUrl, String account) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getPhoneProductList();
	}
	
	/** 获取充QQ值产品列表 **/
	public static Response getQQProductList(Context context,
			final String payPlatformUrl, String account) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getQQProductList();
	}

	/** 获取游戏充值产品列表 **/
	public static Response getGameProductList(Context context,
			final String payPlatformUrl, String account, String productCode) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getGameProductList(productCode);
	}
	

	/** 话费充值，流量充值，Q币充值，游戏充值 **/
	public static Response buyProduct(Context context, final String payPlatformUrl, String account,
			String passwd, String target, String type, int amount) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// amount is an int here, while every other money value in this class is a String; passwd,
		// target and type keep the caller's order.
		return pay.buyProduct(passwd, target, type, amount);
	}

	/**查询银行卡余额**/
	public static Response queryBankCardBalance(Context context, String payPlatformUrl, String account, 
			String type, String passwd, Bundle bundle) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Pay receives passwd before type, the reverse of this method's own parameter order, so
		// both signatures must be kept in step if either changes.
		return pay.queryBankCardBalance(passwd, type, bundle);
	}
	
	public static Response modifyLoginPasswd(Context context, String payPlatformUrl, String account, 
			String oldPassword, String newPassword)throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Old and new password appear in the same order in both signatures.
		return pay.modifyLoginPasswd(oldPassword, newPassword);
	}

	public static Response modifyPayPasswd(Context context, String payPlatformUrl, String account,
			String oldPasswd, String newPasswd)throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.modifyPayPasswd(oldPasswd, newPasswd);
	}
	/** 充值接口**/
	public static Response deposit(Context context, String payPlatformUrl, String account,
			String passwd, String  type, String money) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Again reordered: type is passed before passwd, although the caller supplies passwd
		// first.
		return pay.deposit(type, passwd, money);
	}
	
	/**获取流水列表 **/
	public static Response getOrderList(Context context, String payPlatformUrl, String account,
			String type, String minTime, String maxTime, int start, int count)throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// type, the two time bounds and the paging pair start and count go through in the caller's
		// order; the bounds are Strings, so their format is whatever Pay expects.
		return pay.getOrderList(type, minTime, maxTime, start, count);
	}
	
	public static Response getTicketOrderList(Context context, String payPlatformUrl, 
			String account, String status, String minTime, String maxTime, int start, int count)throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Takes a status instead of a type; the time bounds and paging values are forwarded in the
		// same positions as in getOrderList.
		return pay.getTicketOrderList(status, minTime, maxTime, start, count);
	}
	
	public static Response getDepositBankcard(Context context, String payPlatformUrl, String account) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getDepositBankcard();
	}

	
	/**
	 * 获取流水明细
	 * @param context
	 * @param payPlatformUrl
	 * @param account
	 * @param date
	 * @param start
	 * @param count
	 * @return
	 * @throws PayException
	 */
	public static Response getAccountFlowList(final Context context, final String payPlatformUrl, 
			final String account,final String date, final int start, final int count) throws PayException{
		Pay pay  = new Pay(context, payPlatformUrl, account);
		// date is a String here, unlike the java.util.Date values taken by the flight and train
		// methods.
		return pay.getAccountFlowList(date, start, count);
	}
	/**获取消息
	 * @throws PayException **/
	public static Response getMessage(Context context, String payPlatformUrl,
			String account, String date, String time, int start, int count) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Date and time arrive as two separate Strings, followed by the paging pair.
		return pay.getMessage(date, time, start, count);
	}
	
	public static Response getOrderDetail(Context context, String payPlatformUrl, String account,
			String orderID) throws PayException{
		// orderID is the only request value besides the account given to the constructor.
		Pay pay = new Pay(context, payPlatformUrl, account);
		return pay.getOrderDetail(orderID);
	}
	public static Response getFligtTicketProducts(Context context, String payPlatformUrl, String account)
			throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// This method's name spells Fligt while the Pay method it calls spells Flight, so callers
		// must use this class's spelling.
		return pay.getFlightTicketProducts();
	}
	
	public static Response getFlights(Context context, String payPlatformUrl, String account, 
			String pid, String fromCity, String toCity, String date, String cabinType)
					throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The five search values keep the caller's order, with cabinType last.
		return pay.getFlights(pid, fromCity, toCity, date, cabinType);
	}
	
	public static Response fligtTicketMakeOrder(Context context, String payPlatformUrl, String account, 
			String pid, String flightNo, String cabin, String arrAipPort, String arrTerm, Date arrTime, String dptAirport, 
			String dptTerm, Date dptTime, Date dptDate, String oilFee, String osiMobile, String policyContent, String airportFee, String routes,
			String passenger, String officeId, String policyId, String price, String isChild, String cabinType, String companyCode, 
			String companyNameBref, String mileage, String discount, String planetype, String planetypename, String dptcode,
			String arrcode, String isneedrt,  String proxyfee, String pricesource, String deliverprice,  String policytext)
					throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// All 34 values are forwarded positionally in the same order as this signature; arrTime,
		// dptTime and dptDate are Dates and the rest Strings, so two swapped String arguments
		// would still compile, and any edit must keep both lists aligned.
		return pay.fligtTicketMakeOrder(pid, flightNo, cabin, arrAipPort, arrTerm, arrTime, 
				dptAirport, dptTerm, dptTime, dptDate, oilFee, osiMobile, policyContent, airportFee, routes,
				passenger, officeId, policyId, price, isChild, cabinType, companyCode, companyNameBref, 
				mileage, discount, planetype, planetypename, dptcode, arrcode, isneedrt, proxyfee,
				pricesource, deliverprice, policytext);
	}
	
	public static Response fligtTicketPayOrder(Context context, String payPlatformUrl, String account, 
			String pid, String orderId, String passwd) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// pid, orderId and passwd are forwarded in the caller's order.
		return pay.fligtTicketPayOrder(pid, orderId, passwd);
	}
	
	public static Response uploadSignData(Context context, String payPlatformUrl, String account, 
			String orderId, byte [] datas)
					throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The byte array is handed to Pay by reference together with the order id.
		return pay.uploadSignData(orderId, datas);
	}
	
	/**获取即可刷卡充值列表**/
	public static Response getBindCardRechargeProducts(Context context, String payPlatformUrl, String pid)
					throws PayException{
		// pid goes into the constructor slot where other methods pass the account;
		// getTrainTicketProducts and getLifeProducts do the same.
		Pay pay = new Pay(context, payPlatformUrl, pid);
		return pay.getBindCardRechargeProductList();
	}
	
	/**即可充值**/
	public static Response rechargeAccountByBindCard(Context context, String payPlatformUrl, String account, 
			String pid, String ksn, String password, String track2, String track3, String amount)
					throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Pay's order is pid, ksn, track2, track3, password, amount: password moves from before
		// the two tracks here to after them.
		return pay.rechargeAccountByBindCard(pid, ksn, track2, track3, password, amount);
	}
	
	/**获取火车票产品列表**/
	public static Response getTrainTicketProducts(Context context, String payPlatformUrl, String pid)
					throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, pid);
		return pay.getTrainTicketProducts();
	}
	
	/**查询火车**/
	public static Response getTrainTickets(Context context, String payPlatformUrl, String account, 
			String pid, String fromCity, String toCity, Date date) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The travel date is a java.util.Date, while the city values are Strings.
		return pay.getTrainTickets(pid, fromCity, toCity, date);
	}
	
	/**获取所有的省份**/
	public static Response getProvinces(Context context, String payPlatformUrl, String account, String pid) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// pid is passed to the call itself, not to the constructor, unlike getLifeProducts.
		return pay.getProvinces(pid);
	}

	/**通过省份和城市获取所有的生活类缴费单位**/
	public static Response getLifeCompanys(Context context, String payPlatformUrl, String account, String pid, 
			String province, String city) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// province and city follow pid in the caller's order.
		return pay.getLifeCompanys(pid, province, city);
	}
	
	public static Response getLifeQueryBills(Context context, String payPlatformUrl, String account, String pid, 
			String companyCode, String userCode) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// companyCode and userCode follow pid unchanged.
		return pay.getLifeQueryBills(pid, companyCode, userCode);
	}
	
	public static Response getLifePayOrder(Context context, String payPlatformUrl, String account, 
			String pid, String billId, String payPwd, String money) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// billId, payPwd and money keep the caller's order.
		return pay.getLifePayOrder(pid, billId, payPwd, money);
	}
	
	public static Response getLifeProducts(Context context, String payPlatformUrl, String pid) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, pid);
		return pay.getLifeProducts();
	}

	
	public static Response getTrainTicket(Context context, String payPlatformUrl, String account,
			String pid, String number, String fromCity, String toCity, Date date) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// number comes second here, after pid, but Pay takes it last, after the date.
		return pay.getTrainTicket(pid, fromCity, toCity, date, number);
	}

	public static Response trainTicketMakeOrder(Context context, String payPlatformUrl, String account,
			String type, String startDate, Date startTime, String endDate, Date endTime, Date date, String number,
			String idCad, String name, String phone, String address, String posCode, String seatType, String IDNumber,
			String seatPrice) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Fifteen values are forwarded in signature order; startTime, endTime and date are Dates
		// while startDate and endDate are Strings.
		return pay.trainTicketMakeOrder(type, startDate, startTime, endDate, endTime, date, number, idCad, name, 
				phone, address, posCode, seatType, IDNumber, seatPrice);
	}
	
	public static Response trainTicketPayOrder(Context context, String payPlatformUrl, String account, 
			String responseNumber, String passwd) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// responseNumber and passwd keep the caller's order.
		return pay.trainTicketPayOrder(responseNumber, passwd);
	}
	
	public static Response refundOrder(Context context, String url, String account,
			String orderNumber, String type) throws PayException {
		Pay pay = new Pay(context, url, account);
		// The parameter named url plays the same role as payPlatformUrl in the other methods.
		return pay.refundOrder(orderNumber, type);
	}
	
	/**
	 * 支付密码加密
	 * @param passwd
	 * @return
	 * @throws PayException
	 */
	public static String onEncryptPasswd(Context context, String token, String passwd)throws PayException {
		// A static call with no Pay instance or account; only context and passwd reach Pay.
		return Pay.EncriptPayPasswd(context, passwd);
	}
	
	/**
	 * 银行卡密码加密
	 * @param passwd
	 * @return
	 * @throws PayException
	 */
	public static String onEncryptBankPasswd(Context context, String token, String passwd) throws PayException {
		// Same shape as onEncryptPasswd, but goes through EncriptBankPasswd.
		return Pay.EncriptBankPasswd(context, passwd);
	}

	public static Response reverse(Context context, String payPlatformUrl, String account,
			String id) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The single id is the only request value beyond the account.
		return pay.reverse(id);
	}

	public static Response getSystemConfig(Context context, String payPlatformUrl) throws PayException {
		// Needs no account: the Pay is built from Context and URL only.
		Pay pay = new Pay(context, payPlatformUrl);
		return pay.getSystemConfig();
	}
	
	// 即可预支付
	public static Response fastPaymentMakeOrder(Context context, String payPlatformUrl, String account,
			String pid, String mobile) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// pid and mobile are forwarded in the caller's order.
		return pay.fastPaymentMakeOrder(pid, mobile);
	}
	
	public static Response uploadPhoto(Context context, final String payPlatformUrl, String uploadUrl, byte[] data,
			String name, PayFileUpLoadListener listener) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl);
		// payPlatformUrl configures the Pay, while uploadUrl, the bytes, the name and the listener
		// are all handed to the upload call.
		return pay.uploadPhoto(uploadUrl, data, name, listener);
	}
	public static Response queryBankName(Context context, final String payPlatformUrl,String cardid) throws PayException
	{
		Pay pay = new Pay(context, payPlatformUrl);
		// Needs no account; only the card id is sent.
		return pay.queryBankName(cardid);
	}
	//会员支付订单创建
	public static Response memberConsumeMakeOrder(Context context, String payPlatformUrl, 
			String account, String amounts) throws PayException{
		Pay pay = new Pay(context, payPlatformUrl, account);
		// amounts is a single String passed through unchanged.
		return pay.memberConsumeMakeOrder(amounts);
	}
	//会员支付查询订单
	public static Response queryMemberConsumeOrder(Context context,String payPlatformUrl,String account,String OrderID) throws PayException
	{
		Pay pay = new Pay(context,payPlatformUrl,account);
		// The parameter OrderID starts with a capital letter, unlike orderID in the method below.
		return pay.queryMemberConsumeOrder(OrderID);
	}
	public static Response updateMemberConsumeOrderStatus(Context context,String payPlatformUrl,String account,String orderID,String status) throws PayException
	{
		Pay pay = new Pay(context,payPlatformUrl,account);
		// orderID and status keep the caller's order.
		return pay.updateMemberConsumeOrderStatus(orderID,status);
	}
	//用户注册
	public static Response regist(Context context, String url, String posSerial, String name, String password, 
			String mobilePhone, String ids, String promotionPhone,String holdCardPhoto,String idFontPhoto,String idBackPhoto) throws PayException {
		Pay pay = new Pay(context, url);
		// Built without an account; the nine registration values, including the three photo
		// strings, go through in signature order.
		return pay.regist(posSerial, name, password, mobilePhone, ids, promotionPhone,holdCardPhoto,idFontPhoto,idBackPhoto);
	}
	//绑定银行卡
	public static Response bindBankCard(Context context, String url, 
			String userAccount, 
			String CustomerID, 
			String BankCardNumber, 
			String CardHolderName, 
			String HolderIDs, 
			String AccountType,
			String CardHolderMobilePhone,
			String Province, 
			String City, 
			String BankName, 
			String BankAllName, 
			String FenHangName, 
			String ZhiHangName, 
			String TogetherLineNumber,
			String BankCardFontPhoto, 
			String BankCardBackPhoto)throws PayException{
		try {
			// Sign-in runs first on its own Pay instance, and binding is attempted only if it
			// returns without throwing.
			signIn(context,url, userAccount);
		} catch (Exception e) {
			// Any exception from signIn, checked or unchecked, is replaced by a PayException with
			// this fixed message, so callers get the same text for every sign-in failure.
			throw new PayException("绑定银行卡失败");
		}
		// A second Pay is built for the bind call; the instance used inside signIn is not reused.
		Pay pay = new Pay(context, url,userAccount);
		// CustomerID and the fourteen card fields are passed in signature order; userAccount
		// reaches only the constructor here.
		return pay.bindBankCard(CustomerID, BankCardNumber, CardHolderName, HolderIDs, AccountType, CardHolderMobilePhone, Province, City, BankName, BankAllName, FenHangName, ZhiHangName, TogetherLineNumber, BankCardFontPhoto, BankCardBackPhoto);
	}
	
	/**
	 * 信用卡信息资料上传
	 */
	public static Response updateCustomerInfo(Context context,final String payPlatformUrl, String account, String CustomerID, String CustomerName,
			String ContactPhone, String IDS, String HoldCardPhoto, String IDFontPhoto,
			String IDBackPhoto, String BankCardNumber, String CardHolderName,
			String HolderIDs, String AccountType, String CardHolderMobilePhone,
			String Province, String City, String BankName, String BankAllName,
			String FenHangName, String ZhiHangName, String TogetherLineNumber,
			String BankCardFontPhoto, String BankCardBackPhoto) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Named updateCustomerInfo here but calls Pay.updateCreditInfo; the 21 values after the
		// account go through in signature order.
		return pay.updateCreditInfo(CustomerID, CustomerName, ContactPhone, IDS, HoldCardPhoto, IDFontPhoto, IDBackPhoto, 
				BankCardNumber, CardHolderName, HolderIDs, AccountType, CardHolderMobilePhone, 
				Province, City, BankName, BankAllName, FenHangName, ZhiHangName, TogetherLineNumber, BankCardFontPhoto, BankCardBackPhoto);
	}
	
	
	/**
	 * 获取信用卡资料
	 */
	public static Response getCreditInfo(Context context, String url, String account, String CustomerID) throws PayException {
		Pay pay = new Pay(context, url, account);
		// CustomerID is the only request value beyond the account.
		return pay.getCreditInfo(CustomerID);
	}
	
	/**
	 * 获取信用中银行接口
	 * @param context
	 * @param url
	 * @return
	 * @throws PayException
	 */
	public static Response getBanks(Context context, String url) throws PayException {
		Pay pay = new Pay(context, url);
		// Built from Context and URL alone, without an account.
		return pay.getBanks();
	}
	/**
	 * 获取已注册客户资料
	 */
	public static Response getCustomers(Context context, String url, String MobilePhone) throws PayException {
		Pay pay = new Pay(context, url);
		// The lookup goes by mobile phone and needs no account.
		return pay.getCustomers(MobilePhone);
	}

	/**
	 * 激活用户
	 * @param context
	 * @param url
	 * @param userAccount
	 * @param CustomerID
	 * @return
	 * @throws PayException
	 */
	public static Response activeCustomer(Context context, String url, String userAccount, String CustomerID) throws PayException{
		Pay pay = new Pay(context, url, userAccount);
		// userAccount goes to the constructor and CustomerID to the call.
		return pay.activeCustomer(CustomerID);
	}


	/**
	 * 获取支持的银行接口
	 * @param context
	 * @param payPlatformUrl
	 * @param account
	 * @return
	 * @throws PayException
	 */
	public static Response getFastPayMentSupportBanks(Context context, String payPlatformUrl, String account,
			String token) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Unlike the encryption helpers below, this method passes the token on to Pay.
		return pay.getFastPayMentSupportBanks(token);
	}

	public static Response fastPayMentRechargPrePayOrder(Context context, String payPlatformUrl, String account,
			String accountToken, String token, String bandCode, String cardNo, String cardName, String cvn2,
			String valid, String ids, String cardProperty, String cardType, String telNumber) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The eleven values, from accountToken to telNumber, go through in signature order.
		return pay.fastPayMentRechargPrePayOrder(accountToken, token, bandCode, cardNo, cardName, cvn2, valid, ids,
				cardProperty, cardType, telNumber);
	}

	public static Response fastPayMentRechargPayOrder(Context context, String payPlatformUrl, String account, String accountToken,
			String token, String bandCode, String cardNo, String cardName, String cvn2, String valid, String ids,
			String cardProperty, String cardType, String telNumber, String code) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// Same eleven values as the pre-pay call, plus code at the end, so the two methods must
		// keep their shared fields in the same order.
		return pay.fastPayMentRechargPayOrder(accountToken, token, bandCode, cardNo, cardName, cvn2, valid, ids,
				cardProperty, cardType, telNumber, code);
	}

	public static Response getFastPayMentUserBindBankCards(Context context, String payPlatformUrl, String account,
			String token) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// token is the only request value beyond the account.
		return pay.getFastPayMentUserBindBankCards(token);

	}

	// 即可，重发校验码
	public static Response fastpayMentSendSms(Context context, String payPlatformUrl, String account, String token)
			throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// The capitalisation differs: fastpayMentSendSms here calls fastPaymentSendSms on Pay.
		return pay.fastPaymentSendSms(token);
	}

	public static Response fastPaymentUnBindBankCard(Context context, String payPlatformUrl, String account,
			String accountToken, String token) throws PayException {
		Pay pay = new Pay(context, payPlatformUrl, account);
		// accountToken and token keep the caller's order.
		return pay.fastPaymentUnBindBankCard(accountToken, token);
	}
	public static Response fastPaymentQueryOrder(Context context,String payPlatformUrl,String account,String orderid) throws PayException
	{
		Pay pay = new Pay(context,payPlatformUrl,account);
		// orderid is passed through unchanged.
		return pay.fastPaymentQueryOrder(orderid);
	}
	
	public static String onEncryptData(Context context, String token, String data) throws PayException {
		// Another static call; only context and data reach Pay.onEncrptData.
		return Pay.onEncrptData(context, data);
	}

	public static Response downLoadKey(Context context, String url) throws PayException{
		Pay pay  = new Pay(context, url);
		// Built without an account; the key request needs only Context and URL.
		return pay.downLoadKey();
	}
	
	public static Response sendEncrptContent(Context context, String url, String content) throws PayException{
		Pay pay  = new Pay(context, url);
		// The content string is passed through unchanged.
		return pay.sendEncrptContent(content);
	}
	
	/**
	 * 获取广告
	 * @param context
	 * @param url
	 * @param account
	 * @param posSerial
	 * @return
	 * @throws PayException
	 */
	public static com.teltalio.model.response.Response getAds(Context context, String url, 
			String account, String posSerial) throws PayException{
		// Returns com.teltalio.model.response.Response, not this package's Response. The full name
		// keeps the two types apart.
		Pay pay = new Pay(context, url, account);
		return pay.getAds(posSerial);
	}
}
