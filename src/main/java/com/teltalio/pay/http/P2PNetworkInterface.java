/*
 * Exposes server calls as static methods, each of which builds a new P2PNetwork from the given
 * Context and url and returns the Response of the matching P2PNetwork method. No state is kept
 * between calls, so every request gets its own network object and the caller supplies the url each
 * time. Any PayException thrown by P2PNetwork passes through unchanged, since nothing here catches
 * it. Only P2PApplyLoanV194 adds logic of its own, picking one of two loan methods by MatterType.
 */
package com.teltalio.pay.http;

import android.content.Context;

/**
 * 网络调用类
 *
 */
public class P2PNetworkInterface {
	/**
	 * Nothing is cached here, so every login builds its own network object from context and url.
	 */
	public static Response P2PLogin(Context context,String url,String userAccount,String password) throws PayException {
		return new P2PNetwork(context, url).P2PLogin(userAccount, password);
	}
    
	/**
	 * Passes all thirteen registration fields through in the same order they arrive, with no
	 * checks in this class.
	 */
	public static Response P2PRegist(Context context,String url,String platMemberID,String mType,String accountName,
			String PWD,String onceAgainPWD,String phoneNumber,String checkCode,String Age,String Province,String City
			,String Industry,String IsMarried,String IncomeMoney) throws PayException {
    	return new P2PNetwork(context, url).P2PRegist(platMemberID, mType, accountName,PWD,onceAgainPWD,phoneNumber,checkCode,Age,Province,City
    			,Industry,IsMarried,IncomeMoney);
    }
	
	/**
	 * Differs from P2PRegist by taking Birthday, RealName and UserAccountID instead of Age, and by
	 * calling the separate P2PRegistV194 method.
	 */
	public static Response P2PRegistV194(Context context,String url,String platMemberID,String mType,String accountName,
			String PWD,String onceAgainPWD,String phoneNumber,String checkCode,String Province,String City
			,String Industry,String IsMarried,String IncomeMoney,String RealName,String UserAccountID,String Birthday) throws PayException {
    	return new P2PNetwork(context, url).P2PRegistV194(platMemberID, mType, accountName,PWD,onceAgainPWD,phoneNumber,checkCode,
    			Province,City,Industry,IsMarried,IncomeMoney,RealName,UserAccountID,Birthday);
    }
	
	/**
	 * pi, ps and status are forwarded as strings exactly as received; this class parses and
	 * validates none of them.
	 */
	public static Response P2PProductList(Context context,String url,String pi,String ps,String status) throws PayException {
    	return new P2PNetwork(context, url).P2PProductList(pi,ps,status);
    }
	
	/**
	 * A null productID is passed on as is, because this class checks nothing.
	 */
	public static Response P2PProductDetail(Context context,String url,String productID) throws PayException {
    	return new P2PNetwork(context, url).P2PProductDetail(productID);
    }
	
	public static Response P2PMemberInformation(Context context,String url,String memberID) throws PayException {
    	return new P2PNetwork(context, url).P2PMemberInformation(memberID);
    }
	
	/**
	 * Takes the same single memberID as P2PMemberInformation but calls P2PLoanCountNotes.
	 */
	public static Response P2PLoanCountNotes(Context context,String url,String memberID) throws PayException {
    	return new P2PNetwork(context, url).P2PLoanCountNotes(memberID);
    }
	
	/**
	 * productID comes first, followed by pi and ps, and all three are forwarded in that order.
	 */
	public static Response P2PBidNotes(Context context,String url,String productID,String pi,String ps) throws PayException {
    	return new P2PNetwork(context, url).P2PBidNotes(productID,pi,ps);
    }
	
	public static Response P2PLoanNotes(Context context,String url,String memberID,String pi,String ps) throws PayException {
    	return new P2PNetwork(context, url).P2PLoanNotes(memberID,pi,ps);
    }
	/**
	 * Same parameters as P2PLoanNotes, but it calls the separate P2PLoanNotesV194 method.
	 */
	public static Response P2PLoanNotesV194(Context context,String url,String memberID,String pi,String ps) throws PayException {
    	return new P2PNetwork(context, url).P2PLoanNotesV194(memberID,pi,ps);
    }
	
	public static Response P2PAccountCapital(Context context,String url,String memberID) throws PayException {
    	return new P2PNetwork(context, url).P2PAccountCapital(memberID);
    }
	
	/**
	 * Like P2PAccountCapital, this needs only memberID.
	 */
	public static Response P2PAccountBalance(Context context,String url,String memberID) throws PayException {
    	return new P2PNetwork(context, url).P2PAccountBalance(memberID);
    }
	
	/**
	 * The final modifiers only stop reassignment inside this method and make no difference to
	 * callers.
	 */
	public static Response P2PCertainBid(Context context,String url,String P2PAccountID,final String LoanID,final String Money,final String PWD) throws PayException {
    	return new P2PNetwork(context, url).P2PCertainBid(P2PAccountID, LoanID, Money, PWD);
    }
	
	/**
	 * Forwards all thirteen loan fields, from P2PAccountID through MatterImg, in their declared
	 * order.
	 */
	public static Response P2PApplyLoan(Context context,String url,final String P2PAccountID,final String Password,final String LoanTittle,
			String LoanMoney,final String Desc,final String FinanceLimit,final String TotalTerm,final String PayType,
			final String  LoanRate,final String  MatterType,final String  MatterName,final String  MatterDes,final String  MatterImg) throws PayException {
    	return new P2PNetwork(context, url).P2PApplyLoan(P2PAccountID, Password, LoanTittle, LoanMoney, Desc, FinanceLimit, TotalTerm, PayType, LoanRate, MatterType, MatterName, MatterDes, MatterImg);
    }
	
	/**
	 * Reads the settings that P2PSaveAutomaticBid writes, keyed by memberID alone.
	 */
	public static Response P2PGetAutomaticBid(Context context,String url,String memberID) throws PayException {
    	return new P2PNetwork(context, url).P2PGetAutomaticBid(memberID);
    }
	
	/**
	 * Eight settings follow context and url and are passed through in declared order, starting
	 * with mid and ending with Status.
	 */
	public static Response P2PSaveAutomaticBid(Context context,String url,String mid,String account,String mr,String rt,String Minlimit,
			String Maxlimit,String Mrt,String Status) throws PayException {
    	return new P2PNetwork(context, url).P2PSaveAutomaticBid(mid, account, mr, rt, Minlimit, Maxlimit, Mrt, Status);
    }
	
	public static Response P2PCapitalIn(Context context,String url,String platMemberID,String Money,String PWD) throws PayException {
    	return new P2PNetwork(context, url).P2PCapitalIn(platMemberID, Money, PWD);
    }
	
	/**
	 * Same three arguments as P2PCapitalIn, sent to P2PCapitalOut instead.
	 */
	public static Response P2PCapitalOut(Context context,String url,String platMemberID,String Money,String PWD) throws PayException {
    	return new P2PNetwork(context, url).P2PCapitalOut(platMemberID, Money, PWD);
    }
	
	/**
	 * status sits between memberID and the pi and ps values, in the same position it takes in the
	 * forwarded call.
	 */
	public static Response P2PInvestDetail(Context context,String url,String memberID,String status,String pi,String ps) throws PayException {
    	return new P2PNetwork(context, url).P2PInvestDetail(memberID,status,pi,ps);
    }
	
	/**
	 * AccountName through IncomeMoney follow P2PAccountID in the order given and are forwarded
	 * unchanged.
	 */
	public static Response P2PSetOneselfInformation(Context context,String url,String P2PAccountID,
			String AccountName,String Age,String Province,String City,String Industry,String IsMarried,String IncomeMoney) throws PayException {
    	return new P2PNetwork(context, url).P2PSetOneselfInformation(P2PAccountID,AccountName,Age,Province,City
    			,Industry,IsMarried,IncomeMoney);
    }
	
	/**
	 * rType comes before pi and ps, matching the forwarded argument order.
	 */
	public static Response P2PRepaymentNotesList(Context context,String url,String memberID,String rType,String pi,String ps) throws PayException {
    	return new P2PNetwork(context, url).P2PRepaymentNotesList(memberID,rType,pi,ps);
    }
	
	/**
	 * oType and status come after pi and ps here, unlike P2PInvestDetail, where status comes
	 * first.
	 */
	public static Response P2PTradeNotesList(Context context,String url,String memberID,String pi,String ps,String oType,
			String status) throws PayException {
    	return new P2PNetwork(context, url).P2PTradeNotesList(memberID, pi, ps, oType, status);
    }

	/**
	 * againPassword is forwarded next to newPassword; this class does not compare the two.
	 */
	public static Response P2PChangePassword(Context context,String url,String P2PAccountID,
			String AccountName,String oldPassword,String newPassword,String againPassword) throws PayException {
		return new P2PNetwork(context, url).P2PChangePassword(P2PAccountID, AccountName, oldPassword, newPassword, againPassword);
    }
	/**
	 * Only the phone number is sent; context and url are used solely to build the network object.
	 */
	public static Response P2PGetVerificationCode( Context context,String url,String phoneNum) throws PayException {
		return new P2PNetwork(context, url).P2PGetVerificationCode(phoneNum);
    }
	/**
	 * The byte array reaches P2PNetwork as the same reference; nothing here copies it.
	 */
	public static Response P2PUpdataPhoto( Context context,String url,byte[] data) throws PayException {
		return new P2PNetwork(context, url).P2PUpdataPhoto(data);
    }
	
	/**
	 * Term travels between LoanID and Password, in the order the parameters are declared.
	 */
	public static Response P2PRepayment(Context context,String url,String P2PAccountID,final String LoanID,final String Term,final String Password) throws PayException {
    	return new P2PNetwork(context, url).P2PRepayment(P2PAccountID, LoanID, Term, Password);
    }
	/**
	 * status is forwarded after the account ID without interpretation here.
	 */
	public static Response P2PGetBankCard(Context context,String url,String P2PAccountID,String status) throws PayException {
    	return new P2PNetwork(context, url).P2PGetBankCard(P2PAccountID, status);
    }
	/**
	 * MID comes first and MobileNumber last in the forwarded card details.
	 */
	public static Response P2PBindingBankCard(Context context,String url,String MID,String AccountType,String BankCode,String BankCardNumber,
			String AccountName,String AccountUserID,String BankSubName,String BankFenName,String Province,String City,String MobileNumber) throws PayException {
    	return new P2PNetwork(context, url).P2PBindingBankCard(MID, AccountType, BankCode, BankCardNumber, AccountName, AccountUserID, BankFenName, BankSubName, Province, City, MobileNumber);
    }
	/**
	 * The card being changed is identified by BankCardID, which comes right after MID.
	 */
	public static Response P2PAlterBankCard(Context context,String url,String MID,String BankCardID,String AccountType,String BankCode,String BankCardNumber,
			String AccountName,String AccountUserID,String BankFenName,String BankSubName,String Province,String City,String MobileNumber) throws PayException {
    	return new P2PNetwork(context, url).P2PAlterBankCard(MID,BankCardID,AccountType,BankCode,BankCardNumber,AccountName,AccountUserID,BankFenName,BankSubName,Province,City,MobileNumber);
    }
	
	/**
	 * Takes payPassword where P2PAlterBankCard takes BankCardID; every other argument keeps the
	 * same position.
	 */
	public static Response P2PAlterBankCardV194(Context context,String url,String MID,String payPassword,String AccountType,String BankCode,String BankCardNumber,
			String AccountName,String AccountUserID,String BankFenName,String BankSubName,String Province,String City,String MobileNumber) throws PayException {
    	return new P2PNetwork(context, url).P2PAlterBankCardV194(MID,payPassword,AccountType,BankCode,BankCardNumber,AccountName,AccountUserID,BankFenName,BankSubName,Province,City,MobileNumber);
    }
	
	/**
	 * Money is passed as a string, so any formatting is the caller's responsibility.
	 */
	public static Response P2PPlaceAnOrder(Context context,String url,String MID,String BankCardID,String Money) throws PayException {
		return new P2PNetwork(context, url).P2PPlaceAnOrder(MID, BankCardID, Money);
    }
	/**
	 * Needs the OrderID returned for an order together with the verification code and pay
	 * password.
	 */
	public static Response P2PPay(Context context,String url,String MID,String OrderID,String VerfiCode,String PayPwd) throws PayException {
		return new P2PNetwork(context, url).P2PPay(MID, OrderID, VerfiCode, PayPwd);
    }
	/**
	 * Unlike P2PPlaceAnOrder, this also forwards PayPwd after Money.
	 */
	public static Response P2PGetMoney(Context context,String url,String MID,String BankCardID,String Money,String PayPwd) throws PayException {
		return new P2PNetwork(context, url).P2PGetMoney(MID, BankCardID, Money, PayPwd);
    }
	
	/**
	 * Sends MID and OrderID only, in that order.
	 */
	public static Response P2PGetCode(Context context,String url,String MID,String OrderID) throws PayException {
		return new P2PNetwork(context, url).P2PGetCode(MID, OrderID);
    }
	
	/**
	 * The card is chosen by BankCardID for the member given in MID.
	 */
	public static Response P2PDelBankCard(Context context,String url,String MID,String BankCardID) throws PayException {
		return new P2PNetwork(context, url).P2PDelBankCard(MID, BankCardID);
    }
	
	/**
	 * Only P2PMemberID is forwarded.
	 */
	public static Response P2PGetSchemes(Context context,String url,String P2PMemberID) throws PayException {
		return new P2PNetwork(context, url).P2PGetSchemes(P2PMemberID);
    }
	
	/**
	 * Chooses the call by MatterType: "1" goes to P2PApplyLoanHouse, while any other value, for
	 * example "2" or null, goes to P2PApplyLoanCar. Both receive the same fourteen arguments, and
	 * "1".equals keeps a null MatterType from throwing.
	 */
	public static Response P2PApplyLoanV194(Context context, String url,String P2PAccountID,String Password,String SchemeID,String LoanMoney,String Desc,
			String  MatterType,String  MatterName,String  MatterDes,String  MatterImg,String MarketValue,String BuyDate,String Model,String Brand,
			String Mileage) throws PayException {
		if("1".equals(MatterType)){
			return new P2PNetwork(context, url).P2PApplyLoanHouse(P2PAccountID, Password, SchemeID, LoanMoney, Desc, MatterType, MatterName, MatterDes, MatterImg, MarketValue, BuyDate, Model, Brand, Mileage);
		}else{
			return new P2PNetwork(context, url).P2PApplyLoanCar(P2PAccountID, Password, SchemeID, LoanMoney, Desc, MatterType, MatterName, MatterDes, MatterImg, MarketValue, BuyDate, Model, Brand, Mileage);
		}
		
    }
	/**
	 * Only P2PMemberID is forwarded, as in P2PGetSchemes.
	 */
	public static Response P2PGetLoanMemberInfo(Context context, String url,String P2PMemberID) throws PayException {
		return new P2PNetwork(context, url).P2PGetLoanMemberInfo(P2PMemberID);
    }
	
	/**
	 * Like P2PSetOneselfInformation, but with Birthday in place of Age plus RealName and
	 * UserAccountID at the end.
	 */
	public static Response P2PSetOneselfInformationV194(Context context, String url,String P2PAccountID,String AccountName,String Birthday,
			String Province,String City,String Industry,String IsMarried,String IncomeMoney,String RealName,String UserAccountID) throws PayException {
		return new P2PNetwork(context, url).P2PSetOneselfInformationV194(P2PAccountID,AccountName,Birthday,
	    			Province,City,Industry,IsMarried,IncomeMoney,RealName,UserAccountID);
		
    }
	/**
	 * Like P2PGetLoanMemberInfo, this needs only P2PMemberID.
	 */
	public static Response P2PGetSiteStatistic(Context context, String url,String P2PMemberID) throws PayException {
		return new P2PNetwork(context, url).P2PGetSiteStatistic(P2PMemberID);
    }
	/**
	 * Adds P2PMemberID at the front and IsTop at the end of the arguments P2PProductList takes.
	 */
	public static Response P2PProductListV194(Context context, String url,String P2PMemberID,String pi,String ps,String status,String IsTop) throws PayException {
		return new P2PNetwork(context, url).P2PProductListV194(P2PMemberID, pi, ps, status, IsTop);
    }
}
