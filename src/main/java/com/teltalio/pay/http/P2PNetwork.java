/*
 * Sends member, loan, investment, bank-card and recharge requests to one base URL and turns each
 * JSON reply into a Response. Every public method follows the same path. It first checks required
 * arguments, throwing PayException with a Chinese message at the first empty one. It then fills a
 * map whose "action" or "Action" entry names the server operation. Next, addParams stamps the map
 * with RequestFlow, MAC and LastTimeDeal, Http.doRequest POSTs it, and parseResponse maps "flag"
 * to success or failure. When the static DEBUG switch is on, the network step is replaced by a
 * fixed JSON string.
 */
package com.teltalio.pay.http;

import android.content.Context;

import com.teltalio.pay.config.FileServer;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns a target URL and an optional Context. The request methods are package-private
 * and return the parsed Response rather than raw text. The only state written during a request is
 * the static FLOWID, so it is shared by every instance.
 */
public  class P2PNetwork{
	private static final String TAG = "P2PNetwork";
	/**
	 * When true, most methods skip validation-free network work and parse a hard-coded JSON reply
	 * instead of calling Http.doRequest. The three methods P2PGetLoanMemberInfo,
	 * P2PGetSiteStatistic and P2PGetLoanRecomment have no canned reply and leave res as null.
	 */
	private static boolean DEBUG = false;
	private int reverseCount = 0;
	/**
	 * Holds the most recently generated request flow id. It is static, so every P2PNetwork
	 * instance overwrites the same value each time addParams runs.
	 */
	private static String FLOWID = "";
	private String reverseFlowID = "";
	private String userAccount ;
	private String baseUrl; 
	private Context context;
	
	/**
	 * A null Context is accepted; lastDealParam then leaves out the LastTimeDeal entry. The url is
	 * used unchanged for every call, and the server operation is chosen by the action parameter,
	 * not by the path.
	 */
	public P2PNetwork(Context iContext,String url) {
		context = iContext;
		baseUrl = url;
	}

	/**
	 * Checks the account before the password, so if both are empty the caller sees the
	 * empty-username message. Each failed check is logged under TAG before the exception is
	 * thrown.
	 */
	Response P2PLogin(String userAccount,String passWord) throws PayException{
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "登录时,用户名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(passWord)){
			String errorMsg = "登录时,登录密码不能为空!";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// Starts empty and is replaced either by the canned reply or by the server body before
		// parseResponse reads it.
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"Data\":{\"MemberId\":\"A071501290000001\","
					+"\"MemberName\":\"testuser\",\"AccountType\":1,\"Age\":20,\"Balance\":12345.000,\"Freeze\":112695.980,"
					+"\"Province\":\"北京市\",\"City\":\"北京市\",\"Industry\":\"金融\",\"IsMarried\":0,\"IncomeMoney\":100000.00}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","Login");
		params.put("UserAccount",userAccount);
		// The password travels as the output of EncrptUtil.getMd5String, never as the text the
		// user typed.
		params.put("Password", EncrptUtil.getMd5String(passWord));
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		// Passing "data" makes parseResponse copy the value stored under that key into
		// Response.data. If the reply has no such key, data stays null.
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 帐号注册
	 * @param platMemberID
	 * @param mType
	 * @param accountName
	 * @param PWD
	 * @param onceAgainPWD
	 * @param phoneNumber
	 * @param checkCode
	 * @param Age
	 * @param Province
	 * @param City
	 * @param Industry
	 * @param IsMarried
	 * @param IncomeMoney
	 * @return
	 * @throws PayException
	 */
	Response P2PRegist(String platMemberID,String mType,String accountName,String PWD,String onceAgainPWD,String phoneNumber,String checkCode,
			String Age,String Province,String City,String Industry,String IsMarried,String IncomeMoney) throws PayException{
		// Checks run in a fixed order: member id, member type, account name, password, password
		// confirmation, phone, then SMS code. Only the first failure is reported. Age, Province,
		// City, Industry, IsMarried and IncomeMoney are never checked.
		if(StringUtil.isEmpty(platMemberID)){
			String errorMsg = "平台会员ID不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(mType)){
			String errorMsg = "平台会员类型不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(accountName)){
			String errorMsg = "注册账户名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(PWD)){
			String errorMsg = "登录密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// PWD is already known to be non-empty here, so calling equals on it cannot fail. A null
		// or differing onceAgainPWD gives the mismatch message. The comparison uses the plain
		// text, before any hashing.
		if(!PWD.equals(onceAgainPWD)){
			String errorMsg = "输入的两次密码不相同";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(phoneNumber)){
			String errorMsg = "手机号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(checkCode)){
			String errorMsg = "短信验证码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// The action value is sent exactly as spelled. P2PRegistV194 sends the same action with a
		// different set of profile fields.
		params.put("action","Regesit");
		params.put("platMemberID", platMemberID);
		params.put("MType", mType);
		params.put("AccountName", accountName);
		params.put("phoneNumber", phoneNumber);
		params.put("checkCode", checkCode);
		// Only the hashed password is sent; onceAgainPWD is used for the local comparison and is
		// not put into the request.
		params.put("Password", EncrptUtil.getMd5String(PWD));
		// These optional profile values go into the map even when null or empty, because nothing
		// above checks them.
		params.put("Age", Age);
		params.put("Province", Province);
		params.put("City",City);
		params.put("Industry", Industry);
		params.put("IsMarried", IsMarried);
		params.put("IncomeMoney", IncomeMoney);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 项目列表
	 * @param pi
	 * @param ps
	 * @param status
	 * @return
	 * @throws PayException
	 */
	Response P2PProductList(String pi,String ps,String status) throws PayException{
		// No argument is checked. The page index pi, page size ps and status are forwarded as
		// strings without parsing, so any text reaches the server.
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"Name\":\"我想买车,贷款\",\"MemberId\":\"A071501290000001\",\"MainImage\":\"default.jpg\",\"LoanMoney\":200000.000,\"LoanAccrualRate\":\"0.16\",\"LoanExpect\":355,\"ArLoanMoney\":55300.000,\"Status\":6,\"LoanID\":\"P2P_184746095adf0\"}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// P2PProductListV194 uses this same action and adds P2PMemberID and IsTop to it.
		params.put("action","loanlist_fb");
		params.put("pi", pi);
		params.put("ps", ps);
		params.put("status",status);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	/**
	 * 项目详情
	 * @param productID
	 * @return
	 */
	Response P2PProductDetail(String productID) throws PayException{
		String res = "";
		// The canned reply below is only used while DEBUG is on. Otherwise the server body is
		// parsed.
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"Name\":\"我想买车,贷款\",\"LoanId\":\"P2P_184746095adf0\",\"MemberId\":\"A071501290000001\",\"TenderTime\":\"2015/1/14 18:47:46\",\"LoanMoney\":200000.000,\"YieldRate\":0,\"LoanExpect\":12,\"RepaymentType\":1,\"ArLoanMoney\":33332.000}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","loandetail_fb");
		// The product id is sent under the key "loanId"; the method takes no other input.
		params.put("loanId",productID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 查询会员基本信息
	 * @param memberID
	 * @return
	 */
	Response P2PMemberInformation(String memberID) throws PayException{
		String res = "";
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"MemberId\":\"A071501290000001\",\"MemberName\":\"测试用户P2P\",\"Age\":20,\"IsMarried\":0,\"Provice\":\"北京市\",\"City\":\"北京市\",\"Industry\":\"金融\",\"IncomeOfYear\":500000,\"PhoneNumber\":\"13800000000\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","baseinfo");
		// The member id goes out under the short key "mid", as it does in the other member-level
		// queries in this class.
		params.put("mid",memberID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 会员借贷笔数统计
	 * @param memberID
	 * @return
	 */
	Response P2PLoanCountNotes(String memberID) throws PayException{
		String res = "";
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"MemberId\":\"A071501290000001\",\"MemberName\":\"测试用户P2P\",\"Total\":1,\"FaBu\":2,\"FangKuan\":3,\"Complate\":4,\"YuQi\":5}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// Same shape as P2PMemberInformation. Only the action value differs, so the server decides
		// what the reply contains.
		params.put("action","Statistic");
		params.put("mid",memberID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 获取借款项目投标记录
	 * @param productID
	 * @param pi
	 * @param ps
	 * @return
	 */
	Response P2PBidNotes(String productID,String pi,String ps) throws PayException{
		String res = "";
		if(DEBUG){
		res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"LoanId\":\"P2P_184746095adf0\",\"Name\":\"我想买车,贷款\",\"INVID\":\"123\",\"InvestMoney\":16666.000,\"Status\":0,\"InvestTime\":\"2015/1/29\",\"FootMoney\":200.00,\"Remark\":\"看好\",\"MemberId\":\"A071501290000001\",\"MemberName\":\"测试用户\"}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","investlist_loan");
		// The loan id is sent as "loanId" together with the paging pair pi and ps, all
		// unvalidated.
		params.put("loanId",productID);
		params.put("pi",pi);
		params.put("ps",ps);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 借贷记录
	 * @param memberID
	 * @param pi
	 * @param ps
	 * @return
	 */
	Response P2PLoanNotes(String memberID,String pi,String ps) throws PayException{
		String res = "";
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"LoanId\":\"P2P_184746095adf0\",\"Name\":\"我想买车,贷款\",\"LoanMoney\":200000.000,\"LoanAccrualRate\":0.16,\"LoanExpect\":12,\"Images\":\"\",\"SubmitTime\":\"2015/1/14 18:47:46\",\"Status\":6}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","loanrecard");
		// This variant identifies the member with the key "memberId". P2PLoanNotesV194 sends the
		// same action with "P2PMemberID" instead.
		params.put("memberId",memberID);
		params.put("pi",pi);
		params.put("ps",ps);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 使用P2PMemberID作为用户名调用借贷记录列表的接口
	 * @param memberID
	 * @param pi
	 * @param ps
	 * @return
	 * @throws PayException
	 */
	Response P2PLoanNotesV194(String memberID,String pi,String ps) throws PayException{
		String res = "";
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"LoanId\":\"P2P_184746095adf0\",\"Name\":\"我想买车,贷款\",\"LoanMoney\":200000.000,\"LoanAccrualRate\":0.16,\"LoanExpect\":12,\"Images\":\"\",\"SubmitTime\":\"2015/1/14 18:47:46\",\"Status\":6}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","loanrecard");
		// This differs from P2PLoanNotes only in the key under which the member id is sent.
		params.put("P2PMemberID",memberID);
		params.put("pi",pi);
		params.put("ps",ps);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 获取账户资金信息
	 * @param memberID
	 * @return
	 */
	Response P2PAccountCapital(String memberID) throws PayException{
		String res = "";
		if(DEBUG){
		 res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"Total\":10000,\"Balance\":10000,\"Freeze\":10000,\"FootMoney\":10000,\"LoanMoney\":200000.000,\"InvestMoney\":10000,\"Accrual\":10000,\"SettleFootMoney\":1070800.000,\"SettleInvestMoney\":1070800.000,\"SettleAccrual\":1070800.000,\"TotalLoanMoney\":10000,\"LoanAccrual\":10000,\"LoanMoney\":10000}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","accountinfo");
		// The account funds query takes only the member id. The shape of the reply is left to the
		// server and is returned untouched in Response.data.
		params.put("mid",memberID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 查询会员借贷余额
	 * @param memberID
	 * @return
	 */
	Response P2PAccountBalance(String memberID) throws PayException{
		String res = "";
		if(DEBUG){
		    res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"MemberId\":\"A071501290000001\",\"MemberName\":\"测试用户P2P\",\"Balance\":\"1201221121.11\"}}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","balance");
			// The balance query uses the same "mid" key as the other single-member lookups.
			params.put("mid",memberID);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 商户账户 转入理财账户
	 * @param platMemberID
	 * @param Money
	 * @param PWD
	 * @return
	 */
	Response P2PCapitalIn(String platMemberID,String Money,String PWD) throws PayException{
		// Money is checked before PWD. Neither is parsed, so a non-numeric amount such as "abc"
		// passes here. platMemberID is never checked and is sent as P2PMemberID even when empty.
		if(StringUtil.isEmpty(Money)){
			String errorMsg = "转入金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PWD)){
			String errorMsg = "商户支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"转入成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// This action moves money in one direction. P2PCapitalOut uses "P2pMoneyToSys" with
			// the same three parameters.
			params.put("action","SysMoneyToP2p");
			params.put("P2PMemberID",platMemberID);
			params.put("Money",Money);
			params.put("Password", EncrptUtil.getMd5String(PWD));
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 理财账户 转出 商户账户
	 * @param platMemberID
	 * @param Money
	 * @param PWD
	 * @return
	 */
	Response P2PCapitalOut(String platMemberID,String Money,String PWD) throws PayException{
		// Mirrors P2PCapitalIn: the amount is checked first, then the password. The member id is
		// passed through unchecked.
		if(StringUtil.isEmpty(Money)){
			String errorMsg = "转出金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PWD)){
			String errorMsg = "理财支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// res is declared without a value; both branches of the if below assign it, so the
		// compiler accepts the later read.
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"转入成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","P2pMoneyToSys");
			params.put("P2PMemberID",platMemberID);
			params.put("Money",Money);
			params.put("Password", EncrptUtil.getMd5String(PWD));
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 确定投标
	 * @param P2PAccountID
	 * @param LoanID
	 * @param Money
	 * @param PWD
	 * @return
	 */
	Response P2PCertainBid(String P2PAccountID,String LoanID,String Money,String PWD) throws PayException{
		// Only the amount and password are required. P2PAccountID and LoanID are sent as given,
		// even if empty or null.
		if(StringUtil.isEmpty(Money)){
			String errorMsg = "投标金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PWD)){
			String errorMsg = "支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"购买成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","InvestLoan");
			params.put("P2PMemberID",P2PAccountID);
			params.put("Money",Money);
			params.put("LoanID",LoanID);
			params.put("Password",EncrptUtil.getMd5String(PWD));
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		// A null dataName leaves Response.data unset, so callers of this method can rely only on
		// flag, errorCode and errorMsg.
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 申请贷款
	 * @param P2PAccountID
	 * @param LoanTittle
	 * @param LoanMoney
	 * @param Desc
	 * @param FinanceLimit
	 * @param TotalTerm
	 * @param PayType
	 * @param LoanRate
	 * @param MatterType
	 * @param MatterDes
	 * @param MatterImg
	 * @return
	 */
	Response P2PApplyLoan(String P2PAccountID,String Password,String LoanTittle,String LoanMoney,String Desc,String FinanceLimit,String TotalTerm,String PayType,String LoanRate,String MatterType,String MatterName,String MatterDes,String MatterImg) throws PayException{
		// Checks run in this order: title, amount, description, repayment type, fundraising
		// period, term count, rate, collateral type, item name, then password. The password is
		// checked last even though it is the second argument. For example, an empty title and an
		// empty password report only the title.
		if(StringUtil.isEmpty(LoanTittle)){
			String errorMsg = "借款标题不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(LoanMoney)){
			String errorMsg = "借款金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Desc)){
			String errorMsg = "借款描述不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PayType)){
			String errorMsg = "还款方式不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(FinanceLimit)){
			String errorMsg = "筹标期限不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(TotalTerm)){
			String errorMsg = "还款期数不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(LoanRate)){
			String errorMsg = "年利率不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MatterType)){
			String errorMsg = "抵押物不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MatterName)){
			String errorMsg = "物品名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Password)){
			String errorMsg = "支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"申请成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","RequestLoan");
			params.put("P2PMemberID",P2PAccountID);
			params.put("Password", EncrptUtil.getMd5String(Password));
			params.put("LoanTittle",LoanTittle);
			params.put("LoanMoney",LoanMoney);
			params.put("Desc",Desc);
			params.put("FinanceLimit",FinanceLimit);
			params.put("TotalTerm",TotalTerm);
			params.put("PayType",PayType);
			params.put("LoanRate",LoanRate);
			params.put("MatterType",MatterType);
			params.put("MatterName",MatterName);
			// MatterDes and MatterImg are added only when non-null, so leaving them out omits the
			// key entirely. An empty string, by contrast, is still sent.
			if(MatterDes != null){
				params.put("MatterDes",MatterDes);
			}
			if(MatterImg != null){
				params.put("MatterImg",MatterImg);
			}
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 加载自动投标设置
	 * @param memberID
	 * @return
	 */
	Response P2PGetAutomaticBid(String memberID) throws PayException{
		String res;
		if(DEBUG){
			// The canned reply is used only while DEBUG is on. Otherwise the settings come from
			// the "loadAutoBid" action for this member.
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"data\":{\"mid\":\"A23116556454511455\",\"account\":10000,\"mr\":0.16,\"rt\":1,\"Minlimit\":2000.000,\"Maxlimit\":10000,\"Mrt\":2,\"Status\":1}}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","loadAutoBid");
			params.put("mid",memberID);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 保存自动投标设置
	 * @param mid
	 * @param account
	 * @param mr
	 * @param rt
	 * @param Minlimit
	 * @param Maxlimit
	 * @param Mrt
	 * @param Status
	 * @return
	 */
	Response P2PSaveAutomaticBid(String mid,String account,String mr,String rt,String Minlimit,String Maxlimit,String Mrt,String Status) throws PayException{
		// Both limits must be non-empty before they are parsed, so an empty value reports its own
		// message instead of the format error.
		if(StringUtil.isEmpty(Minlimit)){
			String errorMsg = "最小投标金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Maxlimit)){
			String errorMsg = "最大投标金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		// Both limits are parsed with Float.valueOf only to compare them; the original strings,
		// not the floats, are what get sent. For example, Maxlimit "1e4" parses as 10000 and
		// passes against Minlimit "2000", but the server receives "1e4".
		float maxValue, minValue;
		try{
			maxValue = Float.valueOf(Maxlimit);
			minValue = Float.valueOf(Minlimit);
		}catch(NumberFormatException e){
			String errorMsg = "投标金额格式不正确";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// Only a strictly smaller maximum is rejected. Maxlimit "2000" with Minlimit "2000"
		// passes, while "1000" with "2000" throws.
		if(maxValue < minValue){
			String errorMsg = "最大投标金额不能小于最小投标金额";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		// The remaining checks run after the numeric comparison, so a bad limit pair is reported
		// before an empty repayment type, term limit, rate or balance.
		if(StringUtil.isEmpty(rt)){
			String errorMsg = "还款方式不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Mrt)){
			String errorMsg = "最大借款期数不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(mr)){
			String errorMsg = "最小年利率不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(account)){
			String errorMsg = "余额设置不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"设置成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// mid and Status are sent without any check, unlike the other six settings.
			params.put("action","insertAutoBid");
			params.put("account",account);
			params.put("mr",mr);
			params.put("Minlimit",Minlimit);
			params.put("Maxlimit",Maxlimit);
			params.put("Mrt",Mrt);
			params.put("Status",Status);
			params.put("mid",mid);
			params.put("rt",rt);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 账户流水明细
	 * @param memberID
	 * @param status
	 * @param pi
	 * @param ps
	 * @return
	 */
	Response P2PInvestDetail(String memberID,String status,String pi,String ps) throws PayException{
		// No argument is checked. The status argument is sent under the key "type", not "status".
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"LoanId\":\"P2P_184746095adf0\",\"Name\":\"我想买车,贷款\",\"INVID\":\"I061501310000002\",\"InvestMoney\":200000.000,\"MemberId\":A071501290000001,\"MemberName\":\"测试用户\",\"FootMoney\":21416.000,\"Status\":\"1\",\"Remark\":\"\",\"InvestTime\":\"2015/1/31 15:27:51\",\"FootTime\":\"2015/3/31 15:27:51\"}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","flow");
		params.put("mid",memberID);
		params.put("pi",pi);
		params.put("ps",ps);
		params.put("type",status);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 修改个人资料
	 * @param P2PAccountID
	 * @param AccountName
	 * @param Age
	 * @param Province
	 * @param City
	 * @param Industry
	 * @param IsMarried
	 * @param IncomeMoney
	 * @return
	 */
	Response P2PSetOneselfInformation(String P2PAccountID,String AccountName,String Age,String Province,String City,String Industry,String IsMarried,String IncomeMoney) throws PayException{
		// Only AccountName is required. The member id and every other profile field are forwarded
		// as given, including null.
		if(StringUtil.isEmpty(AccountName)){
			String errorMsg = "姓名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"修改成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","ModifyMember");
			params.put("P2PMemberID",P2PAccountID);
			params.put("AccountName",AccountName);
			params.put("Age",Age);
			params.put("Province",Province);
			params.put("City",City);
			params.put("Industry",Industry);
			params.put("IsMarried",IsMarried);
			params.put("IncomeMoney",IncomeMoney);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}

	/**
	 * 还款计划查看
	 * @param memberID
	 * @param rType
	 * @param pi
	 * @param ps
	 * @return
	 */
	Response P2PRepaymentNotesList(String memberID,String rType,String pi,String ps) throws PayException{
		String res;
		if(DEBUG){
			// The canned reply is used only while DEBUG is on. The real request carries the member
			// id, a type filter rType and the paging pair.
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"LoanId\":\"P2P_184746095adf0\",\"Name\":\"我想买车,贷款\",\"LoanMoney\":200000.000,\"MemberId\":\"M0140411000002\",\"LoanExpect\":12,\"CurrentTerm\":1,\"ReTime\":\"2015/1/14\",\"ReMoney\":100.000,\"ReAccrual\":0.000,\"ReAddAccrual\":0.000}]}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","stage");
			params.put("mid",memberID);
			params.put("rType",rType);
			params.put("pi",pi);
			params.put("ps",ps);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 交易记录查看
	 * @param memberID
	 * @param pi
	 * @param ps
	 * @param oType
	 * @return
	 */
	Response P2PTradeNotesList(String memberID,String pi,String ps,String oType,String status) throws PayException{
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"OrderId\":\"P0715013100001\",\"LoanId\":\"L0715013100001\",\"OrderMoney\":200000.000,\"ShowXu\":10.0,\"MemberId\":A071501290000001,\"Status\":1,\"DealType\":0,\"FinanceStatus\":0,\"OrderType\":1,\"OrderTime\":\"2015/1/31 15:09:01\",\"Remark\":\"\"}]}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// Both filters, oType and status, are forwarded without checks alongside the paging
			// pair.
			params.put("action","order");
			params.put("mid",memberID);
			params.put("pi",pi);
			params.put("ps",ps);
			params.put("oType",oType);
			params.put("status",status);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 修改密码
	 * @param P2PAccountID
	 * @param AccountName
	 * @param oldPassword
	 * @param newPassword
	 * @param againPassword
	 * @return
	 */
	Response P2PChangePassword(String P2PAccountID,String AccountName,String oldPassword,String newPassword,String againPassword) throws PayException{
		// The three password fields are checked for emptiness in order: old, new, confirmation.
		// Then new and confirmation must match exactly. AccountName and P2PAccountID are not
		// checked.
		if(StringUtil.isEmpty(oldPassword)){
			String errorMsg = "原始密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(newPassword)){
			String errorMsg = "新密码密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(againPassword)){
			String errorMsg = "确认密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		// newPassword is already non-empty here, so equals cannot fail on it. The confirmation is
		// used only for this comparison and is not sent.
		if(!newPassword.equals(againPassword)){
			String errorMsg = "两次密码输入不一致";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"修改成功\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","ModifyPassword");
		params.put("P2PMemberID",P2PAccountID);
		params.put("AccountName",AccountName);
		// Both old and new passwords are sent as EncrptUtil.getMd5String output, so the server
		// compares hashed values.
		params.put("oldPassword",EncrptUtil.getMd5String(oldPassword));
		params.put("newPassword",EncrptUtil.getMd5String(newPassword));
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 获取短信验证码
	 * @param phoneNum
	 * @return
	 */
	Response P2PGetVerificationCode(String phoneNum) throws PayException{
		// The phone number must be non-empty; its format is not checked here.
		if(StringUtil.isEmpty(phoneNum)){
			String errorMsg = "请输入手机号";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"转入成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// The action value is sent exactly as spelled, with the number under "PhoneNumber".
			params.put("action","verficode");
			params.put("PhoneNumber",phoneNum);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 上传图片
	 * @param data
	 * @return
	 */
	Response P2PUpdataPhoto(byte[] data) throws PayException{
		// The image is not checked. Under DEBUG the fixed success reply is returned without
		// touching the bytes.
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"转入成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","updimg");
			// The raw byte array goes into the map as an Object, so how it is encoded on the wire
			// is decided by Http.doRequest.
			params.put("data",data);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 结清还款
	 * @param P2PAccountID
	 * @param LoanID
	 * @param Term
	 * @param Password
	 * @return
	 */
	Response P2PRepayment(String P2PAccountID,String LoanID,String Term,String Password) throws PayException{
		// Only the payment password is required. LoanID and Term are forwarded as given.
		if(StringUtil.isEmpty(Password)){
			String errorMsg = "支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"还款成功\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","RepaymentLoan");
		// The account id is sent under "mid" here, not "P2PMemberID" as in the other write
		// operations that take a password.
		params.put("mid",P2PAccountID);
		params.put("LoanID",LoanID);
		params.put("Term",Term);
		params.put("Password",EncrptUtil.getMd5String(Password));
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 获取银行卡列表
	 * @param P2PAccountID
	 * @param status
	 * @return
	 */
	Response P2PGetBankCard(String P2PAccountID,String status) throws PayException{
		String res;
		if(DEBUG){
			// The canned reply is used only while DEBUG is on. Note that this call and the
			// bank-card, recharge and withdrawal calls below send the operation under "Action".
			res = "{\"flag\":\"0000\",\"errorMessage\":\"获取成功\",\"data\":{\"MID\":\"AP3243242534545345345\",\"Status\":\"1\",\"Cards\":["+
			"{\"AccountType\":\"1\",\"BankCardID\":\"123456789\",\"BankName\":\"中国工商银行\",\"BankCode\":\"1001\",\"BankCardNumber\":\"622202022222222211225412235\",\"AccountName\":\"哈哈哈\",\"AccountUserID\":\"22011452144554444520\",\"BankSubName\":\"工商银行上地分行\",\"Province\":\"北京市\",\"City\":\"北京市\",\"MobileNumber\":\"13888888888\",\"EntryTime\":\"2015/1/31 15:09:01\"}]}}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// The key is capitalised here; the map is case-sensitive, so "Action" and "action" are
			// different entries.
			params.put("Action","GetBankCardList");
			params.put("MID",P2PAccountID);
			params.put("Status",status);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 绑定银行卡
	 * @param MID
	 * @param AccountType
	 * @param BankCode
	 * @param BankCardNumber
	 * @param AccountName
	 * @param AccountUserID
	 * @param BankFenName
	 * @param BankSubName
	 * @param Province
	 * @param City
	 * @param MobileNumber
	 * @return
	 */
	Response P2PBindingBankCard(String MID,String AccountType,String BankCode,String BankCardNumber,String AccountName,String AccountUserID,String BankFenName,String BankSubName,String Province,String City,String MobileNumber) throws PayException{
		// Checks run in order: account type, bank code, card number, account name, identity
		// number, province, city, then mobile number. BankFenName and BankSubName are not checked,
		// and neither is MID.
		if(StringUtil.isEmpty(AccountType)){
			String errorMsg = "银行账户类型不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(BankCode)){
			String errorMsg = "当然银行卡所属的银行简码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(BankCardNumber)){
			String errorMsg = "银行卡号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(AccountName)){
			String errorMsg = "账户名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(AccountUserID)){
			String errorMsg = "身份证号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		//BankFenName可以为空
		
		
		if(StringUtil.isEmpty(Province)){
			String errorMsg = "开户支行所在省不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(City)){
			String errorMsg = "开户支行所在市不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MobileNumber)){
			String errorMsg = "电话号码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"BankCardID\":\"201415646513215646123\"}}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// Every field, including the optional BankFenName and BankSubName, is put into the map
			// even when null.
			params.put("Action","BindBankCard");
			params.put("MID",MID);
			params.put("AccountType",AccountType);
			params.put("BankCode",BankCode);
			params.put("BankCardNumber",BankCardNumber);
			params.put("AccountName",AccountName);
			params.put("AccountUserID",AccountUserID);
			params.put("BankFenName",BankFenName);
			params.put("BankSubName",BankSubName);
			params.put("Province",Province);
			params.put("City",City);
			params.put("MobileNumber",MobileNumber);
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 修改绑定银行卡信息
	 * @param MID
	 * @param BankCardID
	 * @param AccountType
	 * @param BankCode
	 * @param BankCardNumber
	 * @param AccountName
	 * @param AccountUserID
	 * @param BankFenName
	 * @param BankSubName
	 * @param Province
	 * @param City
	 * @param MobileNumber
	 * @return
	 */
	Response P2PAlterBankCard(String MID,String BankCardID,String AccountType,String BankCode,String BankCardNumber,String AccountName,String AccountUserID,String BankFenName,String BankSubName,String Province,String City,String MobileNumber) throws PayException{
		// Uses the same required-field order as P2PBindingBankCard. BankCardID, which selects the
		// card to change, is not checked but is sent.
		if(StringUtil.isEmpty(AccountType)){
			String errorMsg = "银行账户类型不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(BankCode)){
			String errorMsg = "当然银行卡所属的银行简码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(BankCardNumber)){
			String errorMsg = "银行卡号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(AccountName)){
			String errorMsg = "账户名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(AccountUserID)){
			String errorMsg = "身份证号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		//BankFenName 可以为空
		
		if(StringUtil.isEmpty(Province)){
			String errorMsg = "开户支行所在省不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(City)){
			String errorMsg = "开户支行所在市不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MobileNumber)){
			String errorMsg = "电话号码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"BankCardID\":\"201415646513215646123\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// The update uses the "ModifyBankCard" action. The card to change is named by BankCardID,
		// which goes out next to MID.
		params.put("Action","ModifyBankCard");
		params.put("MID",MID);
		params.put("BankCardID",BankCardID);
		params.put("AccountType",AccountType);
		params.put("BankCode",BankCode);
		params.put("BankCardNumber",BankCardNumber);
		params.put("AccountName",AccountName);
		params.put("AccountUserID",AccountUserID);
		params.put("BankFenName",BankFenName);
		params.put("BankSubName",BankSubName);
		params.put("Province",Province);
		params.put("City",City);
		params.put("MobileNumber",MobileNumber);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 修改绑定银行卡信息
	 * @param MID
	 * @param payPassword
	 * @param AccountType
	 * @param BankCode
	 * @param BankCardNumber
	 * @param AccountName
	 * @param AccountUserID
	 * @param BankFenName
	 * @param BankSubName
	 * @param Province
	 * @param City
	 * @param MobileNumber
	 * @return
	 */
	Response P2PAlterBankCardV194(String MID,String payPassword,String AccountType,String BankCode,String BankCardNumber,String AccountName,String AccountUserID,String BankFenName,String BankSubName,String Province,String City,String MobileNumber) throws PayException{
		// Same checks as P2PAlterBankCard, with the payment password checked second, right after
		// the account type.
		if(StringUtil.isEmpty(AccountType)){
			String errorMsg = "银行账户类型不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(payPassword)){
			String errorMsg = "支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(BankCode)){
			String errorMsg = "当然银行卡所属的银行简码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(BankCardNumber)){
			String errorMsg = "银行卡号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(AccountName)){
			String errorMsg = "账户名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(AccountUserID)){
			String errorMsg = "身份证号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		//BankFenName 可以为空
		if(StringUtil.isEmpty(Province)){
			String errorMsg = "开户支行所在省不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(City)){
			String errorMsg = "开户支行所在市不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(MobileNumber)){
			String errorMsg = "电话号码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"BankCardID\":\"201415646513215646123\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// This variant sends the same action as P2PAlterBankCard but carries no BankCardID. The
		// card is not named in the request, and a hashed payPassword is added instead.
		params.put("Action","ModifyBankCard");
		params.put("MID",MID);
		// The payment password is sent as EncrptUtil.getMd5String output.
		params.put("payPassword",EncrptUtil.getMd5String(payPassword));
		params.put("AccountType",AccountType);
		params.put("BankCode",BankCode);
		params.put("BankCardNumber",BankCardNumber);
		params.put("AccountName",AccountName);
		params.put("AccountUserID",AccountUserID);
		params.put("BankFenName",BankFenName);
		params.put("BankSubName",BankSubName);
		params.put("Province",Province);
		params.put("City",City);
		params.put("MobileNumber",MobileNumber);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	 /**
	  * 删除银行卡
	  * @param MID
	  * @param BankCardID
	  * @return
	  */
	Response P2PDelBankCard(String MID,String BankCardID) throws PayException{
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// No argument is checked. MID and BankCardID go to the server as given.
		params.put("Action","UnBindBankCard");
		params.put("MID",MID);
		params.put("BankCardID",BankCardID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 充值下单 
	 * @param MID
	 * @param BankCardID
	 * @param Money
	 * @return
	 */
	Response P2PPlaceAnOrder(String MID,String BankCardID,String Money) throws PayException{
		// The card id is checked before the amount, so a missing card reports the
		// complete-card-info message first. The amount is not parsed.
		if(StringUtil.isEmpty(BankCardID)){
			String errorMsg = "请完善银行卡信息";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Money)){
			String errorMsg = "金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"OrderID\":\"201415646513215646123\",\"BankCardID\":\"201415646513215646123\",\"Money\":\"1000.00\",\"Shouxu\":\"10.00\",\"DateTime\":\"2015/1/31 15:09:01\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Action","AccountRecharge");
		params.put("MID",MID);
		params.put("BankCardID",BankCardID);
		params.put("Money",Money);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 提交支付充值订单
	 * @param MID
	 * @param OrderID
	 * @param VerfiCode
	 * @param PayPwd
	 * @return
	 */
	Response P2PPay(String MID,String OrderID,String VerfiCode,String PayPwd) throws PayException{
		// Requires the SMS code and the payment password. OrderID is sent without a check.
		if(StringUtil.isEmpty(VerfiCode)){
			String errorMsg = "手机验证码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PayPwd)){
			String errorMsg = "密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"OrderID\":\"201415646513215646123\",\"OrderStatus\":\"1\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Action","PayRechargeOrder");
		params.put("MID",MID);
		params.put("OrderID",OrderID);
		params.put("VerfiCode",VerfiCode);
		// Only the password is hashed; the SMS code is sent as typed.
		params.put("PayPwd",EncrptUtil.getMd5String(PayPwd));
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 提现下单
	 * @param MID
	 * @param BankCardID
	 * @param Money
	 * @param PayPwd
	 * @return
	 */
	Response P2PGetMoney(String MID,String BankCardID,String Money,String PayPwd) throws PayException{
		// Checks run in order: card id, amount, then password. The amount is not parsed.
		if(StringUtil.isEmpty(BankCardID)){
			String errorMsg = "请完善银行卡信息";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Money)){
			String errorMsg = "金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(PayPwd)){
			String errorMsg = "密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\",\"data\":{\"MID\":\"AP23523435351001\",\"OrderID\":\"201415646513215646123\",\"BankCardID\":\"111111111111111\",\"Money\":\"1000.00\",\"Shouxu\":\"10.00\",\"DateTime\":\"2015/1/31 15:09:01\"}}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Action","AccountDeposit");
		params.put("MID",MID);
		params.put("BankCardID",BankCardID);
		params.put("Money",Money);
		// The payment password is sent hashed; card id and amount go as typed.
		params.put("PayPwd",EncrptUtil.getMd5String(PayPwd));
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 获取验证码
	 * @param MID
	 * @param OrderID
	 * @return
	 */
	Response P2PGetCode(String MID,String OrderID) throws PayException{
		// No argument is checked. The null dataName below means only the status fields of the
		// reply are kept.
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Action","SendOrderVerfiCode");
		params.put("MID",MID);
		params.put("OrderID",OrderID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	


	/**
	 * Turns the raw reply into a Response. The flag is set to 1 only when the "flag" value is
	 * exactly "0000"; the errorMessage text is copied; and when dataName is given, the value under
	 * that key is copied too.
	 */
	private Response parseResponse(String res,String dataName) throws PayException{
		try {
			// A reply that is not a JSON object makes the constructor throw JSONException. The
			// catch below turns it into a PayException with a fixed message, so callers see a
			// single exception type.
			JSONObject json = new JSONObject(res);
			Response response = new Response();
			// optString returns an empty string when "flag" is absent. The raw code is therefore
			// never null and is kept as is for callers.
			response.errorCode =json.optString("flag");
			// For example, "0000" gives flag 1, while "0001", "" or a missing flag gives flag 0.
			// There is no other success value.
			if(StringUtil.isEmpty(response.errorCode) || !response.errorCode.equals("0000")){
				response.flag = 0;
			}else{
				response.flag = 1;
				
			}
			response.errorMsg = json.optString("errorMessage");
			if(dataName != null){
				// opt returns null when the key is absent, so a null data can mean either that no
				// key was asked for or that the reply lacked it.
				response.data = json.opt(dataName);
			}
			return response;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new PayException("返回的数据不是正确的格式");
		}
		
	}
	
	/**
	 * Adds the common fields to the caller's map in place and returns that same map. They are put
	 * after the caller's entries, so a caller key named RequestFlow or MAC would be overwritten.
	 */
	private Map<String,Object> addParams(Map<String,Object> params){
		if(params==null){
			params=new HashMap<String,Object>();
		}
		// Each call generates a new flow id, so every request carries its own RequestFlow value
		// and also updates the static FLOWID.
		params.put("RequestFlow", generateFlowID());
		params.put("MAC", getMac());
		// LastTimeDeal is added last and only when a Context was supplied to the constructor.
		lastDealParam(params);
		return params;
	}
	
	private void lastDealParam(Map<String,Object> params){
		if(context != null){
			// FileServer.getInstance is called with the stored Context once per request, and its
			// usedLastDealData result is sent as is.
			params.put("LastTimeDeal", FileServer.getInstance(context).usedLastDealData());
		}
	}
	
	/**
	 * The flow id is the current time in milliseconds as a decimal string. For example, a Date
	 * whose getTime() is 1000 yields "1000". Two requests built within the same millisecond
	 * therefore get equal ids.
	 */
	private String generateFlowID(){
		Date date = new Date();
		FLOWID = ""+date.getTime();
		return FLOWID;
	}
	
	private String getMac(){
		// Returns a fixed string, so every request carries the same MAC value no matter which
		// device sends it.
		return "ceshimac";
	}
	
	/**
	 * No argument is checked. The member id is sent under "P2PMemberID" with the "GetLoanScheme"
	 * action.
	 */
	Response P2PGetSchemes(String memberID) throws PayException {
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"OrderId\":\"P0715013100001\",\"LoanId\":\"L0715013100001\",\"OrderMoney\":200000.000,\"ShowXu\":10.0,\"MemberId\":A071501290000001,\"Status\":1,\"DealType\":0,\"FinanceStatus\":0,\"OrderType\":1,\"OrderTime\":\"2015/1/31 15:09:01\",\"Remark\":\"\"}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Action","GetLoanScheme");
		params.put("P2PMemberID",memberID);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}

	/**
	 * With DEBUG on there is no canned reply: res stays null and is handed to parseResponse
	 * unchanged. Without DEBUG, a single request is sent.
	 */
	Response P2PGetLoanMemberInfo(String P2PMemberID) throws PayException {
		String res = null;
		if(!DEBUG){
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("action","GetLoanMemberInfo");
			// The argument, though named P2PMemberID, is sent under the key "LoanID".
			params.put("LoanID", P2PMemberID);
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res,"data");
	}
	
	/**
	 * Same shape as P2PGetLoanMemberInfo, but the id is sent under "P2PMemberID" and the action
	 * key is capitalised.
	 */
	Response P2PGetSiteStatistic(String P2PMemberID) throws PayException {
		String res = null;
		if(!DEBUG){
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("Action","GetSiteStatistic");
			params.put("P2PMemberID", P2PMemberID);
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res,"data");
	}
	
	/**
	 * Sends the member id with the "GetLoanRecomment" action. Like the two methods above, it has
	 * no canned DEBUG reply.
	 */
	Response P2PGetLoanRecomment(String P2PMemberID) throws PayException {
		String res = null;
		if(!DEBUG){
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("Action","GetLoanRecomment");
			params.put("P2PMemberID", P2PMemberID);
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res,"data");
	}
	
	/**
	 * 帐号注册
	 * @param platMemberID
	 * @param mType
	 * @param accountName
	 * @param PWD
	 * @param onceAgainPWD
	 * @param phoneNumber
	 * @param checkCode
	 * @param Province
	 * @param City
	 * @param Industry
	 * @param IsMarried
	 * @param IncomeMoney
	 * @param RealName
	 * @param UserAccountID
	 * @param Birthday 
	 * @return
	 * @throws PayException
	 */
	Response P2PRegistV194(String platMemberID,String mType,String accountName,String PWD,String onceAgainPWD,String phoneNumber,String checkCode,
			String Province,String City,String Industry,String IsMarried,String IncomeMoney,String RealName,String UserAccountID,String Birthday) throws PayException{
		// Same check order as P2PRegist, with the birthday added as a last required field.
		// RealName, UserAccountID and the remaining profile fields are not checked. There is no
		// Age argument.
		if(StringUtil.isEmpty(platMemberID)){
			String errorMsg = "平台会员ID不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(mType)){
			String errorMsg = "平台会员类型不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(accountName)){
			String errorMsg = "注册账户名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(PWD)){
			String errorMsg = "登录密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// PWD is already non-empty, so equals is called on a known string. A null onceAgainPWD
		// gives the mismatch message.
		if(!PWD.equals(onceAgainPWD)){
			String errorMsg = "输入的两次密码不相同";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(phoneNumber)){
			String errorMsg = "手机号不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(checkCode)){
			String errorMsg = "短信验证码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Birthday)){
			String errorMsg = "出生日期不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"1001\"}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		// Same action value as P2PRegist. The server tells the two apart only by which fields are
		// present.
		params.put("action","Regesit");
		params.put("platMemberID", platMemberID);
		params.put("MType", mType);
		params.put("AccountName", accountName);
		params.put("phoneNumber", phoneNumber);
		params.put("checkCode", checkCode);
		params.put("Password", EncrptUtil.getMd5String(PWD));
		
		params.put("Province", Province);
		params.put("City",City);
		params.put("Industry", Industry);
		params.put("IsMarried", IsMarried);
		params.put("IncomeMoney", IncomeMoney);
		// The real name, identity number and birthday take the place of the Age field sent by
		// P2PRegist.
		params.put("RealName", RealName);
		params.put("UserAccountID",UserAccountID);
		params.put("Birthday", Birthday);
		
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
	
	/**
	 * 申请汽车贷款
	 * @param P2PAccountID
	 * @param Password
	 * @param SchemeID
	 * @param LoanMoney
	 * @param Desc
	 * @param MatterType
	 * @param MatterName
	 * @param MatterDes
	 * @param MatterImg
	 * @param MarketValue 市场价值
	 * @param BuyDate 购买时间
	 * @param Model 车型
	 * @param Brand 品牌
	 * @param Mileage 行驶里程
	 * @return
	 */
	Response P2PApplyLoanCar(String P2PAccountID,String Password,String SchemeID,String LoanMoney,String Desc,String MatterType,String MatterName,String MatterDes,String MatterImg,
				String MarketValue,String BuyDate,String Model,String Brand,String Mileage) throws PayException{
		
		// Brand and Mileage are checked before any of the shared checks in P2PApplyLoanV194. For
		// example, an empty Brand and an empty SchemeID report only the brand message.
		if(StringUtil.isEmpty(Brand)){
			String errorMsg = "品牌不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Mileage)){
			String errorMsg = "行驶里程不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		// A new map is seeded with the car-only fields and handed down. P2PApplyLoanV194 adds the
		// shared fields to this same map and sends it.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("Brand", Brand);
		params.put("Mileage", Mileage);
		
		return P2PApplyLoanV194(P2PAccountID,Password,SchemeID,LoanMoney,Desc,MatterType,MatterName,MatterDes,MatterImg,MarketValue,BuyDate,Model,params);
	}
	
	/**
	 * 申请房产贷款
	 * @param P2PAccountID
	 * @param Password
	 * @param SchemeID
	 * @param LoanMoney
	 * @param Desc
	 * @param MatterType
	 * @param MatterName
	 * @param MatterDes
	 * @param MatterImg
	 * @param MarketValue 市场价值
	 * @param BuyDate 购买时间
	 * @param Model
	 * @param HAddress 地段
	 * @param HSize 平米数
	 * @return
	 */
	Response P2PApplyLoanHouse(String P2PAccountID,String Password,String SchemeID,String LoanMoney,String Desc,String MatterType,String MatterName,String MatterDes,String MatterImg,
				String MarketValue,String BuyDate,String Model,String HAddress,String HSize) throws PayException{
	
		
		// The address and size are checked first, before the shared loan checks, in the same way
		// as the car variant.
		if(StringUtil.isEmpty(HAddress)){
			String errorMsg = "地段不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(HSize)){
			String errorMsg = "平米数不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		// The house-only fields seed the request map that P2PApplyLoanV194 completes and sends.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("HAddress", HAddress);
		params.put("HSize", HSize);
		
		return P2PApplyLoanV194(P2PAccountID,Password,SchemeID,LoanMoney,Desc,MatterType,MatterName,MatterDes,MatterImg,MarketValue,BuyDate,Model,params);
	}
	
	/**
	 * 申请贷款
	 * @param P2PAccountID
	 * @param Password
	 * @param SchemeID
	 * @param LoanMoney
	 * @param Desc
	 * @param MatterType
	 * @param MatterName
	 * @param MatterDes
	 * @param MatterImg
	 * @param MarketValue 市场价值
	 * @param BuyDate 购买时间
	 * @param Model
	 * @param params 各贷款类型的附加参数
	 * @return
	 */
	private Response P2PApplyLoanV194(String P2PAccountID,String Password,String SchemeID,String LoanMoney,String Desc,String MatterType,String MatterName,String MatterDes,String MatterImg,
				String MarketValue,String BuyDate,String Model,Map<String,Object> params) throws PayException{
		// The shared checks run after the caller's type-specific ones, in this order: scheme id,
		// amount, description, collateral type, item name, then password.
		if(StringUtil.isEmpty(SchemeID)){
			String errorMsg = "还款方案不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(LoanMoney)){
			String errorMsg = "借款金额不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Desc)){
			String errorMsg = "借款描述不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MatterType)){
			String errorMsg = "抵押物不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(MatterName)){
			String errorMsg = "物品名称不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		if(StringUtil.isEmpty(Password)){
			String errorMsg = "支付密码不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"申请成功\"}";
		}else{
			String url = baseUrl;
			// The common fields are written into the map the caller built. A caller entry with the
			// same name as one of these keys would be replaced here.
			params.put("action","RequestLoan");
			params.put("P2PMemberID",P2PAccountID);
			params.put("Password", EncrptUtil.getMd5String(Password));
			params.put("LoanMoney",LoanMoney);
			params.put("Desc",Desc);
			
			params.put("MatterType",MatterType);
			params.put("MatterName",MatterName);
			params.put("SchemeID",SchemeID);
			if(MatterDes != null){
				params.put("MatterDes",MatterDes);
			}
			if(MatterImg != null){
				params.put("MatterImg",MatterImg);
			}
			// MarketValue, BuyDate and Model, like MatterDes and MatterImg, are included only when
			// non-null. An empty string is still sent.
			if(MarketValue != null){
				params.put("MarketValue", MarketValue);
			}
			if(BuyDate != null){
				params.put("BuyDate", BuyDate);
			}
			
			if(Model != null){
				params.put("Model", Model);
			}
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		// No dataName is passed, so Response.data is left unset and only the status fields
		// describe the outcome.
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 修改个人资料
	 * @param P2PAccountID
	 * @param AccountName
	 * @param Birthday
	 * @param Province
	 * @param City
	 * @param Industry
	 * @param IsMarried
	 * @param IncomeMoney
	 * @param RealName
	 * @param UserAccountID
	 * @return
	 */
	Response P2PSetOneselfInformationV194(String P2PAccountID,String AccountName,String Birthday,String Province,String City,String Industry,String IsMarried,String IncomeMoney,String RealName,String UserAccountID) throws PayException{
		// Requires the account name and then the birthday. The remaining profile fields, including
		// RealName and UserAccountID, are forwarded unchecked.
		if(StringUtil.isEmpty(AccountName)){
			String errorMsg = "姓名不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		
		if(StringUtil.isEmpty(Birthday)){
			String errorMsg = "出生日期不能为空";
			LogUtil.log(TAG, errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res;
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"修改成功\"}";
		}else{
			String url = baseUrl;
			Map<String,Object> params = new HashMap<String,Object>();
			// Same action as P2PSetOneselfInformation, but this call sends Birthday, RealName and
			// UserAccountID in place of Age.
			params.put("action","ModifyMember");
			params.put("P2PMemberID",P2PAccountID);
			params.put("AccountName",AccountName);
			params.put("Birthday",Birthday);
			params.put("Province",Province);
			params.put("City",City);
			params.put("Industry",Industry);
			params.put("IsMarried",IsMarried);
			params.put("IncomeMoney",IncomeMoney);
			params.put("RealName",RealName);
			params.put("UserAccountID",UserAccountID);
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,null);
		return response;
	}
	
	/**
	 * 项目列表
	 * @param P2PMemberID
	 * @param pi
	 * @param ps
	 * @param status
	 * @param IsTop
	 * @return
	 * @throws PayException
	 */
	Response P2PProductListV194(String P2PMemberID,String pi,String ps,String status,String IsTop) throws PayException{
		// No argument is checked. Compared with P2PProductList, this call adds the member id and
		// the IsTop flag to the same action.
		String res = "";
		if(DEBUG){
			res = "{\"flag\":\"0000\",\"errorMessage\":\"请求完成\",\"list\":[{\"Name\":\"我想买车,贷款\",\"MemberId\":\"A071501290000001\",\"MainImage\":\"default.jpg\",\"LoanMoney\":200000.000,\"LoanAccrualRate\":\"0.16\",\"LoanExpect\":355,\"ArLoanMoney\":55300.000,\"Status\":6,\"LoanID\":\"P2P_184746095adf0\"}]}";
		}else{
		String url = baseUrl;
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("action","loanlist_fb");
		params.put("P2PMemberID", P2PMemberID);
		params.put("pi", pi);
		params.put("ps", ps);
		params.put("status",status);
		// IsTop is forwarded as a string even when null. The remaining keys match P2PProductList,
		// plus P2PMemberID.
		params.put("IsTop", IsTop);
		res = Http.doRequest("POST", url, addParams(params));
		}
		Response response = parseResponse(res,"data");
		return response;
	}
}
