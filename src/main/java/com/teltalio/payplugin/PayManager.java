/*
 * Gives the app one shared entry point to a payment service. One instance holds the server base
 * URL and forwards account, product, order, ticket, bill and customer requests to static
 * PayInterface calls, returning their Response or letting PayException propagate. The base URL is
 * fixed by the first getInstance call and is put into the arguments of the request methods, so
 * callers supply only the Context, account and request fields. Two static helpers encrypt
 * passwords without needing an instance. The last group of methods builds UI components (recharge,
 * balance query, pay-password entry, signature) wired to caller listeners and, for two of them, to
 * the same base URL.
 */
package com.teltalio.payplugin;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.PayFileUpLoadListener;
import com.teltalio.pay.http.PayInterface;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.ui.BaseUiListener;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.ui.bindcardrecharge.BindCardRecharge;
import com.teltalio.payplugin.ui.pay.AccountRecharge;
import com.teltalio.payplugin.ui.pay.InputPayPasswd;
import com.teltalio.payplugin.ui.querycardbalance.QueryCardBalance;
import com.teltalio.payplugin.ui.sign.Sign;

import java.util.Date;

/**
 * Singleton holder; the private constructor means instances come only from getInstance.
 */
public class PayManager {

	private final String TAG = "PayManager";
	/**
	 * Server root handed to PayInterface and to the recharge and balance-query screens; the empty
	 * default is replaced in the constructor and nothing in this class assigns it again.
	 */
	private String baseUrl = "";
	/**
	 * Stays null until the first getInstance call creates the shared object.
	 */
	private static PayManager instance;

	private PayManager(String baseUrl) {
		super();
		this.baseUrl = baseUrl;
	}
	
	/**
	 * Creates the instance on first use with the given baseUrl; later calls return that same
	 * object and ignore their argument, so getInstance("A") followed by getInstance("B") still
	 * sends requests to A.
	 */
	public static PayManager getInstance(String baseUrl){
		if(instance == null){
			instance = new PayManager(baseUrl);
		}
		return instance;
	}
	
	/**
	 * Unlike the other request methods this returns nothing to the caller, so a failed sign-in can
	 * only be seen as a thrown PayException.
	 */
	public void signIn(Context ctx,String userAccount) throws PayException{
		PayInterface.signIn(ctx, baseUrl, userAccount);
	}
	
	/**
	 * The Response from PayInterface.login is returned directly, so the caller must inspect it for
	 * the login outcome.
	 */
	public Response login(Context ctx,String userAccount,String password) throws PayException{
		return PayInterface.login(ctx, baseUrl, userAccount, password);
	}
	
	/**
	 * productCode and menuCode are forwarded after the account in the same order they arrive.
	 */
	public Response getProductList(Context ctx,String userAccount,String productCode,String menuCode) throws PayException{
		return PayInterface.getProductList(ctx, baseUrl, userAccount, productCode, menuCode);
	}
	
	public Response getDepositProducts(Context ctx, String userAccount) throws PayException {
		return PayInterface.getDepositProducts(ctx, baseUrl, userAccount);
	}

	public Response getQueryCardBalanceProducts(Context ctx, String userAccount) throws PayException {
		return PayInterface.getQueryCardBalanceProducts(ctx, baseUrl, userAccount);
	}

	public Response getRechargeProducts(Context ctx, String userAccount) throws PayException {
		return PayInterface.getRechargeProducts(ctx, baseUrl, userAccount);
	}

	public Response rechargeAcountByBankCard(Context ctx, String userAccount, String pid,
			String passwd, String amount, Bundle extras) throws PayException {
		return PayInterface.rechargeAccountByBankCard(ctx, baseUrl,userAccount,pid, passwd, amount, extras);
	}
	
	public Response getPhoneProductList(Context ctx,String userAccount) throws PayException{
		return PayInterface.getPhoneProductList(ctx, baseUrl, userAccount);
	}
	
	public Response getGameProductList(Context ctx,String userAccount,String productCode) throws PayException{
		return PayInterface.getGameProductList(ctx, baseUrl, userAccount, productCode);
	}
	
	public Response getQQProductList(Context ctx,String userAccount) throws PayException{
		return PayInterface.getQQProductList(ctx, baseUrl, userAccount);
	}
	
	/**
	 * Argument order differs from PayInterface.buyProduct: password is moved ahead of mobilePhone,
	 * PID and amount when forwarding. Any change to either signature must keep this mapping in
	 * step, since neighbouring String parameters would swap without a compile error.
	 */
	public Response buyProduct(Context ctx,String userAccount,String mobilePhone,String PID,int amount,String password) throws PayException{
		return PayInterface.buyProduct(ctx, baseUrl, userAccount, password, mobilePhone, PID, amount);
	}
	
	/**
	 * Forwards to PayInterface.queryAccountBalance, whose name differs from this method's.
	 */
	public Response getAccountBalance(Context ctx,String userAccount) throws PayException{
		return PayInterface.queryAccountBalance(ctx, baseUrl, userAccount);
	}
	
	/**
	 * The extras Bundle is forwarded as is, after pid and passwd.
	 */
	public Response getCardBalance(Context ctx,String userAccount,String pid,String passwd, Bundle extras) throws PayException{
		return PayInterface.queryBankCardBalance(ctx, baseUrl, userAccount, pid, passwd, extras);
	}
	
	public Response modifyLoginPasswd(Context ctx,String userAccount,String oldPasswd,String newPasswd) throws PayException{
		return PayInterface.modifyLoginPasswd(ctx, baseUrl, userAccount, oldPasswd, newPasswd);
	}
	
	public Response modifyPayPasswd(Context ctx,String userAccount,String oldPasswd,String newPasswd) throws PayException{
		return PayInterface.modifyPayPasswd(ctx, baseUrl, userAccount, oldPasswd, newPasswd);
	}
	
	/**
	 * Forwards payPasswd before pid, the reverse of this method's parameter order: callers pass
	 * pid first while PayInterface receives the password first.
	 */
	public Response deposit(Context ctx, String userAccount, String pid,String payPasswd,String amount) throws PayException {
		return PayInterface.deposit(ctx, baseUrl, userAccount, payPasswd,pid,amount);
	}
	
	/**
	 * Type, time range and paging values are passed through untouched; nothing here checks
	 * startIndex, pageSize or the time strings, so out-of-range values reach PayInterface as
	 * given.
	 */
	public Response getOrderList(Context ctx, String userAccount, String type,String startTime,String endTime,int startIndex,int pageSize) throws PayException{
		return PayInterface.getOrderList(ctx, baseUrl, userAccount, type, startTime, endTime, startIndex, pageSize);
	}
	/**
	 * Same argument shape as getOrderList but sent to the ticket order query.
	 */
	public Response getTicketOrderList(Context ctx, String userAccount, String type,String startTime,String endTime,int startIndex,int pageSize) throws PayException{
		return PayInterface.getTicketOrderList(ctx, baseUrl, userAccount, type, startTime, endTime, startIndex, pageSize);
	}

	
	public Response getDepositBankcard(Context ctx, String userAccount) throws PayException {
		return PayInterface.getDepositBankcard(ctx, baseUrl, userAccount);
	}
	
	
	/**
	 * Paging without a time range; type, startIndex and pageSize are forwarded unchanged.
	 */
	public Response getAccountFlowList(Context ctx,String userAccount,String type,int startIndex,int pageSize)throws PayException{
		return PayInterface.getAccountFlowList(ctx, baseUrl, userAccount, type, startIndex, pageSize);
	}
	
	/**
	 * Unlike the order lists, paging here is by currentPage and itemsPerPage rather than a start
	 * index, with msgId forwarded alongside them.
	 */
	public Response getMessage(Context ctx, String userAccount, String type,
			String msgId, int currentPage, int itemsPerPage) throws PayException {
		return PayInterface.getMessage(ctx,baseUrl, userAccount, type, msgId, currentPage, itemsPerPage);
	}

	public Response getBindCardRechargeProducts(Context ctx, String userAccount)
			throws PayException {
		return PayInterface.getBindCardRechargeProducts(ctx, baseUrl, userAccount);
	}

	/**
	 * Forwards ksn, track2, track3, passwd and amount in the order received; nothing is validated
	 * or transformed before the call.
	 */
	public Response rechargeAcountByBindCard(Context ctx, String userAccount,
			String pid, String ksn, String passwd, String track2, String track3,String amount)
			throws PayException {
		return PayInterface.rechargeAccountByBindCard(ctx, baseUrl, userAccount, pid, ksn, passwd, track2, track3,amount);
	}

	public Response getOrderDetail(Context ctx, String userAccount,
			String orderID) throws PayException {
		return PayInterface.getOrderDetail(ctx, baseUrl, userAccount, orderID);
	}
	
	//飞机票相关
		public Response getFligtTicketProducts(Context ctx, String userAccount) throws PayException {
			return PayInterface.getFligtTicketProducts(ctx, baseUrl, userAccount);
	}

		public Response getFlights(Context ctx, String userAccount, String pid,
				String fromCity, String toCity, String date, String cabinType) throws PayException {
			return PayInterface.getFlights(ctx, baseUrl, userAccount, pid, fromCity, toCity, date, cabinType);
		}

		/**
		 * A long positional list of mostly String fields, plus three Date values, is forwarded
		 * verbatim. Because adjacent parameters share a type, a swapped argument compiles
		 * silently, so any edit must keep this list aligned with
		 * PayInterface.fligtTicketMakeOrder.
		 */
		public Response fligtTicketMakeOrder(Context ctx, String userAccount, String pid,
				String flightNo, String cabin, String arrAipPort, String arrTerm,
				Date arrTime, String dptAirport, String dptTerm, Date dptTime,
				Date date, String oilFee, String osiMobile, String policyContent,
				String airportFee, String routes, String passengers, String officeId,
				String policyId, String price, String isChild, String yprice,
				String companycode,String companynamebref,String mileage,String discount,String planetype,String planetypename,String dptcode,String arrcode,String isneedrt,String proxyfee,String pricesource,String deliverprice,String policytext) throws PayException {
			return PayInterface.fligtTicketMakeOrder(ctx, baseUrl, userAccount, pid, flightNo, cabin, arrAipPort, arrTerm, arrTime, dptAirport, 
					dptTerm, dptTime, date, oilFee, osiMobile, policyContent, airportFee, routes, passengers, officeId, policyId, price, isChild, 
					yprice, companycode,companynamebref, mileage, discount,planetype,planetypename,dptcode,arrcode,isneedrt,proxyfee,pricesource,deliverprice,policytext);
		}

		/**
		 * Pays an existing flight order identified by orderID, using the given password.
		 */
		public Response fligtTicketPayOrder(Context ctx, String userAccount, String pid,
				String orderID, String passwd) throws PayException {
			return PayInterface.fligtTicketPayOrder(ctx, baseUrl, userAccount, pid, orderID, passwd);
		}

		//火车票相关
		public Response getTrainTicketProducts(Context ctx, String userAccount)
				throws PayException {
			return PayInterface.getTrainTicketProducts(ctx, baseUrl, userAccount);
		}

		/**
		 * date is passed as a Date object; any conversion into request text is left to
		 * PayInterface.
		 */
		public Response getTrainTickets(Context ctx, String userAccount, String pid,
				String fromStation, String toStation, Date date) throws PayException {
			return PayInterface.getTrainTickets(ctx, baseUrl, userAccount, pid, fromStation, toStation, date);
		}

		/**
		 * As with the flight order, many adjacent String parameters are forwarded positionally, so
		 * their order must match PayInterface.trainTicketMakeOrder exactly.
		 */
		public Response trainTicketMakeOrder(Context ctx, String userAccount,
				String pid, String fromStation, Date fromTime, String toStation,
				Date toTime, Date date, String trainCode, String passengers,
				String contactName, String contactMobile, String contactAddress,
				String contactMail, String seatType, String ticketPrice,	String money)
				throws PayException {
			return PayInterface.trainTicketMakeOrder(ctx, baseUrl, userAccount, pid, fromStation, fromTime, toStation, toTime, date, trainCode, 
					passengers, contactName, contactMobile, contactAddress, contactMail, seatType,ticketPrice,money);
		}

		/**
		 * Takes no order id, unlike fligtTicketPayOrder; beyond the account, only pid and passwd
		 * are sent.
		 */
		public Response trainTicketPayOrder(Context ctx, String userAccount, String pid,
				String passwd) throws PayException {
			return PayInterface.trainTicketPayOrder(ctx, baseUrl, userAccount, pid, passwd);
		}

		/**
		 * pid and reason go straight to PayInterface.refundOrder with the stored base URL.
		 */
		public Response refundOrder(Context ctx, String userAccount, String pid,
				String reason) throws PayException {
			return PayInterface.refundOrder(ctx, baseUrl, userAccount, pid, reason);
		}

		/**
		 * Adds trainCode to the route and Date that getTrainTickets uses.
		 */
		public Response getTrainTicket(Context ctx, String userAccount,
				String pid, String trainCode,
				String fromCity, String toCity, Date date) throws PayException {
			return PayInterface.getTrainTicket(ctx, baseUrl, userAccount, pid, trainCode, fromCity, toCity, date);
		}
		
		/**
		 * The byte array is handed to PayInterface with the order id it belongs to; the second
		 * getSignView overload takes the same account and order id pair.
		 */
		public Response uploadSignData(Context ctx, String userAccount,
				String orderId, byte[] datas) throws PayException {
			return PayInterface.uploadSignData(ctx, baseUrl, userAccount, orderId, datas);
		}
		
		/**
		 * Static, so it works before or without getInstance: encryption receives only the context,
		 * account and password, never the base URL.
		 */
		public static String onEncrptPayPasswd(Context ctx, String userAccount, String passwd) throws PayException{
			return PayInterface.onEncryptPasswd(ctx, userAccount,passwd);
		}
		
		/**
		 * Bank-password counterpart of onEncrptPayPasswd, likewise needing no instance.
		 */
		public static String onEncrptBankPasswd(Context ctx, String userAccount, String passwd) throws PayException{
			return PayInterface.onEncryptBankPasswd(ctx, userAccount, passwd);
		}

	public Response getLifeProducts(Context ctx, String userAccount)
			throws PayException {
		return PayInterface.getLifeProducts(ctx, baseUrl, userAccount);
	}

	/**
	 * getProvinces, getLifeCompanys, getLifeQueryBills and getLifePayOrder all take the same pid,
	 * and each passes it straight through.
	 */
	public Response getProvinces(Context ctx, String userAccount, String pid)
			throws PayException {
		return PayInterface.getProvinces(ctx, baseUrl, userAccount, pid);
	}

	public Response getLifeCompanys(Context ctx, String userAccount, String pid,
			String province, String city) throws PayException {
		return PayInterface.getLifeCompanys(ctx, baseUrl, userAccount, pid, province, city);
	}

	public Response getLifeQueryBills(Context ctx, String userAccount,
			String pid, String companyCode,String target) throws PayException {
		return PayInterface.getLifeQueryBills(ctx, baseUrl, userAccount, pid, companyCode, target);
	}

	/**
	 * isFeeOnly and bills are Strings forwarded verbatim; their format is left to PayInterface and
	 * is not checked here.
	 */
	public Response getLifePayOrder(Context ctx, String userAccount,
			String pid, String isFeeOnly, String passwd, String bills) throws PayException {
		return PayInterface.getLifePayOrder(ctx, baseUrl, userAccount, pid, isFeeOnly, passwd, bills);
	}

	/**
	 * Besides the account, the only input is reverseFlowID.
	 */
	public Response reverse(Context ctx, String userAccount,String reverseFlowID) throws PayException{
		return PayInterface.reverse(ctx, baseUrl, userAccount, reverseFlowID);
	}

	/**
	 * Needs no user account; only the context and the stored base URL are sent.
	 */
	public Response getSystemConfig(Context ctx) throws PayException {
		return PayInterface.getSystemConfig(ctx, baseUrl);
	}
	
	public Response fastPaymentMakeOrder(Context ctx, String userAccount,String pid,String money) throws PayException{
		return PayInterface.fastPaymentMakeOrder(ctx, baseUrl, userAccount, pid, money);
	}
	
	/**
	 * The listener is passed to PayInterface.uploadPhoto unchanged, together with the data and
	 * target file name; no user account is involved.
	 */
	public Response uploadPhoto(Context ctx,String type,byte[] data,String targetFileName,PayFileUpLoadListener listener) throws PayException{
		return PayInterface.uploadPhoto(ctx, baseUrl, type, data, targetFileName, listener);
	}
	
	public Response queryBankName(Context ctx,String account) throws PayException{
		return PayInterface.queryBankName(ctx, baseUrl, account);
	}

	public Response memberConsumeMakeOrder(Context ctx,String userAccount,String money) throws PayException{
		return PayInterface.memberConsumeMakeOrder(ctx, baseUrl, userAccount, money);
	}
	
	public Response queryMemberConsumeOrder(Context ctx,String userAccount,String orderId) throws PayException{
		return PayInterface.queryMemberConsumeOrder(ctx, baseUrl, userAccount, orderId);
	}
	
	public Response updateMemberConsumeOrderStatus(Context ctx,String userAccount,String orderId,String payPasswd) throws PayException{
		return PayInterface.updateMemberConsumeOrderStatus(ctx, baseUrl, userAccount, orderId, payPasswd);
	}
	
	/**
	 * Registration takes no user account, and its three photo arguments are Strings rather than
	 * byte arrays like uploadPhoto's data.
	 */
	public Response regist(Context ctx,
			String POSSerial,
			String customerName,
			String loginPasswd,
			String contactPhone,
			String ids,
			String promotionMobilePhone,
			String HoldCardPhoto,
			String IDFontPhoto,
			String IDBackPhoto) throws PayException{
		return PayInterface.regist(ctx, baseUrl, POSSerial, customerName, loginPasswd, contactPhone, ids, promotionMobilePhone, HoldCardPhoto, IDFontPhoto, IDBackPhoto);
	}
	
	
	/**
	 * A long positional list of Strings, so argument order must stay aligned with
	 * PayInterface.bindBankCard.
	 */
	public Response bindBankCard(Context ctx,String userAccount,String CustomerID,
			String BankCardNumber, String CardHolderName, String HolderIDs,
			String AccountType, String CardHolderMobilePhone,String Province, String City, 
			String BankName,String BankAllName,String FenHangName, String ZhiHangName,String TogetherLineNumber,
			String BankCardFontPhoto,String BankCardBackPhoto) throws PayException{
		return PayInterface.bindBankCard(ctx, baseUrl, userAccount, CustomerID, BankCardNumber, CardHolderName, HolderIDs, AccountType, CardHolderMobilePhone, 
				Province, City, BankName, BankAllName, FenHangName, ZhiHangName, TogetherLineNumber, BankCardFontPhoto, BankCardBackPhoto);
	}
	
	/**
	 * Combines the customerName, contactPhone, ids and three photo fields of regist with the full
	 * bank-card field set of bindBankCard, keyed by CustomerID.
	 */
	public Response updateCustomerInfo(Context ctx,String userAccount,String CustomerID,
			String customerName,String contactPhone,
			String ids,
			String HoldCardPhoto,
			String IDFontPhoto,
			String IDBackPhoto,String BankCardNumber, String CardHolderName, String HolderIDs,
			String AccountType, String CardHolderMobilePhone,String Province, String City, 
			String BankName,String BankAllName,String FenHangName, String ZhiHangName,String TogetherLineNumber,
			String BankCardFontPhoto,String BankCardBackPhoto) throws PayException{
		return PayInterface.updateCustomerInfo(ctx, baseUrl, userAccount, CustomerID, customerName, contactPhone, ids, HoldCardPhoto, IDFontPhoto, IDBackPhoto, 
				BankCardNumber, CardHolderName, HolderIDs, AccountType, CardHolderMobilePhone, Province, City, BankName, BankAllName, FenHangName, ZhiHangName, 
				TogetherLineNumber, BankCardFontPhoto, BankCardBackPhoto);
	}
	
	public Response getCreditInfo(Context ctx,String userAccount,String CustomerID) throws PayException{
		return PayInterface.getCreditInfo(ctx, baseUrl, userAccount, CustomerID);
	}
	
	/**
	 * Like getSystemConfig, sends only the context and base URL.
	 */
	public Response getBanks(Context ctx) throws PayException{
		return PayInterface.getBanks(ctx, baseUrl);
	}
	
	public Response getCustomers(Context ctx,String mobilePhone) throws PayException{
		return PayInterface.getCustomers(ctx, baseUrl, mobilePhone);
	}
	
	public Response activeCustomer(Context ctx,String userAccount,String customerID) throws PayException{
		return PayInterface.activeCustomer(ctx, baseUrl, userAccount, customerID);
	}
	
	/**
	 * Builds the recharge screen inside contentView with the stored base URL. An empty string is
	 * passed between customerName and pid, and deviceModel is handed over before ksn, the reverse
	 * of this method's parameter order.
	 */
	public AccountRecharge startAccountRecharge(Context ctx,ViewGroup contentView,String customerName,
			String userAccount,String pid,String amount,String ksn,String deviceModel,BaseUiListener listener){
		return new AccountRecharge(ctx, baseUrl, contentView, userAccount, customerName, "", pid, amount, deviceModel, ksn, listener);
	}
	
	/**
	 * Same construction pattern as startAccountRecharge, minus the amount, including the empty
	 * string and the deviceModel-before-ksn order.
	 */
	public QueryCardBalance startQueryCardBanalce(Context ctx,ViewGroup contentView,String customerName,
			String userAccount,String pid,String ksn,String deviceModel,BaseUiListener listener){
		return new QueryCardBalance(ctx, baseUrl, contentView, userAccount, customerName, "", pid, deviceModel, ksn, listener);
	}
	
	/**
	 * Unlike the other two screens, BindCardRecharge receives no base URL, ksn or device model.
	 */
	public BindCardRecharge startBindCardRecharge(Context ctx,ViewGroup contentView,String customerName,
			String userAccount,String pid,String amount,BaseUiListener listener){
		return new BindCardRecharge(ctx, contentView,userAccount, customerName, "", pid, amount, listener);
	}
	
	/**
	 * The listener is attached before init() so it is already set when initialization runs; a new
	 * view is built on every call.
	 */
	public BaseView getInputPayPasswd(Context ctx,BaseViewListener listener){
		InputPayPasswd mBaseView = new InputPayPasswd(ctx);
		mBaseView.setBaseViewListener(listener);
		mBaseView.init();
		return mBaseView;
	}
	
	public BaseView getSignView(Context ctx,BaseViewListener listener){
		Sign mBaseView = new Sign(ctx);
		mBaseView.setBaseViewListener(listener);
		mBaseView.init();
		return mBaseView;
	}
	
	/**
	 * Also sets the account and order id before init(); the shorter overload leaves both unset.
	 */
	public BaseView getSignView(Context ctx,BaseViewListener listener,String userAccount,String orderId){
		Sign mBaseView = new Sign(ctx);
		mBaseView.setBaseViewListener(listener);
		mBaseView.setUserAccount(userAccount);
		mBaseView.setOrderId(orderId);
		mBaseView.init();
		return mBaseView;
	}
	
	
}
