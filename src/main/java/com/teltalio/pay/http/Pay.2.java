package com.teltalio.pay.http;

import android.os.Bundle;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {

	/**
	 * When true, no request leaves the device. Each method builds canned JSON and wraps it with
	 * createResponse instead.
	 */
	private static boolean DEBUG = false;
	/**
	 * Static, so every Pay instance shares one flow ID. It is read only when a recharge hits
	 * status 506.
	 */
	private static String FLOWID = "";
	private String userAccount = "";
	/**
	 * Set only just before reverse() is called after a 506 status.
	 */
	private String reverseFlowID = "";

	/**
	 * Every request posts to this one URL. The "action" parameter selects the server operation.
	 */
	private String baseUrl = "";

	/**
	 * Unlike the other requests, userAccount is not checked here. An empty account is sent as
	 * CustomerID unchanged.
	 */
	Response GamePayOrder(String pid, String orderId, String payPasswd,
			String money) throws PayException {
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(orderId)) {
			String errorMsg = "订单编号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = " 缴费密码不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(money)) {
			String errorMsg = "缴费金额不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			// Each pass adds one entry and rebuilds res from the whole array, so res ends with ten
			// entries. On an exception the loop stops and res keeps the last complete build.
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("companyCode", "0000001");
					json.put("target", "AD00001");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicepayorder");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			params.put("money", money);
			String url = baseUrl;
			// addParams runs on every request map before posting, so the fields above are only
			// part of what is sent.
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}

	/**
	 * 获取手机充值产品列表
	 * 
	 * @throws PayException
	 */
	Response getPhoneProductList() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Builds five products. For example, i = 2 gives PID "P000002" and Price 30, so
				// prices run 10 to 50.
				for (int i = 0; i < 5; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P00000" + i);
					json.put("paName", "手机充值" + ((i + 1) * 10));
					json.put("Price", ((i + 1) * 10));
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			// This request and getDepositProducts differ only in PType and in the parser used on
			// the reply.
			params.put("PType", "4");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parsePhoneProductsResponse(res);
	}

	/**
	 * 获取刷卡器小额取款产品列表
	 * 
	 * @throws PayException
	 */
	Response getDepositProducts() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Builds exactly one product, PID "P000000".
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P00000" + i);
					json.put("paName", "小额取款" + ((i + 1) * 10));
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			params.put("PType", "2");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	/**
	 * 购买产品
	 * 
	 * @param payPasswd
	 * @param target
	 * @param PID
	 * @param amount
	 * @throws PayException
	 */
	Response buyProduct(String payPasswd, String target, String PID,
			int amount) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = "支付密码不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// PID and target are both required. amount is an int, so it has no emptiness check.
		if (StringUtil.isEmpty(PID)) {
			String errorMsg = "产品错误!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(target)) {
			String errorMsg = "充值号码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("customerID", "C0000001");
				json.put("customerName", "tester");
				json.put("consumeType", "消费");
				json.put("orderNum", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("realMoney", "2599.00");
				json.put("target", "13800000000");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "productrecharge");
			// The purchase also carries the device MAC from getMac.
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("payPassword", payPasswd);
			params.put("Target", target);
			params.put("PID", PID);
			// The int amount is sent as a decimal string. For example, 50 becomes "50".
			params.put("amount", amount + "");
			
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		Response response =parseBuyProductResponse(res);


		return response;
	}

	/**
	 * 通过刷卡方式充值
	 * 
	 * @param pid
	 * @param passwd
	 * @param amount
	 * @param bundle
	 * @throws PayException
	 */
	Response rechargeAccountByBankCard(String pid, String passwd,
			String amount, Bundle bundle) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(amount)) {
			String errorMsg = "充值金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				String str = "{\"flowid\":\"1411642382197\",\"failInfo\":\"\",\"msgCode\":\"1001\",\"BackICData\":\"910A782E0D954091F7C230309F36020121\",\"orderId\":\"080A21200006\",\"orderNum\":\"000036\",\"customerID\":\"826100048140002\",\"terminalID\":\"91000083\",\"cardNo\":\"6212260000000000000\",\"consumeType\":\"000000\",\"date\":\"2014/9/25 18:52:05\",\"money\":\"53.0\",\"assignNo\":\"411569\",\"banNo\":\"000001\",\"customerName\":\"测试商户(刷卡器)\",\"productContent\":\"消费\",\"acquirer\":\"00000000000\",\"cardIssuers\":\"00000000000\",\"refNo\":\"979818      \",\"internalCustomerID\":\"C041408260000D\"}";
				JSONObject json = new JSONObject(str);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			// passwd is not checked for emptiness above, but it must be non-null here because it
			// is upper-cased before sending. bundle must also be non-null.
			params.put("password", passwd.toUpperCase());
			params.put("PID", pid);
			params.put("rechargeSum", amount);

			// A missing track is sent as "" so the T1, T2, T3 and ICData keys always carry a
			// string.
			String T1 = bundle.getString("Track1");
			if (T1 == null) {
				T1 = "";
			}
			String T2 = bundle.getString("Track2");
			if (T2 == null) {
				T2 = "";
			}
			String T3 = bundle.getString("Track3");
			if (T3 == null) {
				T3 = "";
			}
			String Track = bundle.getString("Track");
			if (Track == null) {
				Track = "";
			}
			// SN gets no default and goes out as whatever the bundle holds, including null.
			String KSN = bundle.getString("SN");
			// Bundle.getBoolean gives false when the key is absent, so a bundle without IsICCard
			// is sent as ISIC "0".
			boolean isIscard = bundle.getBoolean("IsICCard");

			params.put("T1", T1);
			params.put("T2", T2);
			params.put("T3", T3);
			params.put("ICData", Track);
			// The server receives the IC flag as the string "1" or "0", not as a boolean.
			params.put("ISIC", isIscard ? "1" : "0");
			params.put("POSSerial", KSN);

			String url = baseUrl;
			try {
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException ex) {
				// 状态506时对当前流水进行冲正
				if (ex != null) {
					// Status 506 starts a reversal of the current flow. reverseFlowID must take
					// FLOWID before reverse() runs, and the reversal's result is returned in place
					// of the recharge result.
					if (ex.getStatus() == 506) {
						reverseFlowID = FLOWID;
						return reverse();
					}
				}
			}
		}
		return parserRechargeAcountByBankCardResponse(res);
	}

	/**
	 * 刷卡器小额取款
	 * 
	 * @param pid
	 * @param payPasswd
	 * @param amount
	 * @throws PayException
	 */
	Response deposit(String pid, String payPasswd, String amount)
			throws PayException {
		// pid is not checked here and is sent as given.
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(payPasswd)) {
			String errorMsg = "支付密码不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(amount)) {
			String errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("customerID", "22222222222");
				json.put("customerName", "tester");
				json.put("cardNumber", "6228480000000000000");
				json.put("consumeType", "消费");
				json.put("orderNum", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("realMoney", "2599.00");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "deposit");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("password", payPasswd);
			params.put("PID", pid);
			params.put("money", amount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseDepositResponse(res);
	}

	/**
	 * 订单查询
	 * 
	 * @param type
	 *            订单类型
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param page
	 *            需要查看的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getOrderList(String type, String startTime, String endTime,
			int page, int pageCount) throws PayException {
		// Pages start at 1, so page 0 or below is rejected before any request is made. pageCount
		// must also be at least 1.
		if (page <= 0) {
			String errorMsg = "订单查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "订单查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// In debug mode the fake page holds exactly pageCount orders, whatever the page
				// number.
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("orderNum", "22222222222" + i);
					json.put("orderState", "1");
					json.put("statusName", "处理成功");
					json.put("State", "0");
					json.put("ToCardNumber", "62284800000000000001");
					json.put("pCode", "P10000011");
					json.put("paName", "手机充值" + 1);
					json.put("money", "20.00");
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				// The fake total is pageCount * 2 + 1. For example, pageCount 10 gives 21, so a
				// caller sees at least three pages.
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderquery");
			params.put("CustomerID", userAccount);
			params.put("oType", type);
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseOrderListResponse(res);
	}
	/**
	 * 订单查询,订单类型固定为1
	 * 
	 * @param code
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param page
	 *            需要查看的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getTicketOrderList(String code,String startTime, String endTime,
			int page, int pageCount) throws PayException {
		// Same paging rules as getOrderList: page and pageCount must both be at least 1.
		if (page <= 0) {
			String errorMsg = "订单查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "订单查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("orderNum", "22222222222" + i);
					json.put("orderState", "1");
					json.put("statusName", "处理成功");
					json.put("State", "0");
					json.put("ToCardNumber", "62284800000000000001");
					json.put("pCode", "P10000011");
					json.put("paName", "手机充值" + 1);
					json.put("money", "20.00");
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderquery");
			params.put("CustomerID", userAccount);
			params.put("code", code);
			// oType is always "1" here, whatever the caller wants. code is sent alongside it as
			// given.
			params.put("oType", 1+"");
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseOrderListResponse(res);
	}

	/**
	 * 账户收支明细查询
	 * 
	 * @param type
	 * @param page
	 *            需要加载的页数
	 * @param pageCount
	 *            每页订单数
	 * @throws PayException
	 */
	Response getAccountFlowList(String type, int page, int pageCount)
			throws PayException {
		if (page <= 0) {
			String errorMsg = "账户收支明细查询,需要查询页数";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (pageCount <= 0) {
			String errorMsg = "账户收支明细查询,每页订单数不能小于0";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < pageCount; i++) {
					JSONObject json = new JSONObject();
					json.put("OrderID", "22222222222" + i);
					json.put("paName", "手机充值");
					// Even entries carry "due" and odd entries carry "receive", so the fake list
					// alternates the two directions.
					if (i % 2 == 0) {
						json.put("due", "20.00");
					} else {
						json.put("receive", "20.00");
					}
					json.put("orderTime", "2014-03-06 11:25:00");
					jsonArray.put(json);
				}
				dataJSON.put("retLt", jsonArray);
				dataJSON.put("total", pageCount * 2 + 1);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "tradeDetail");
			params.put("CustomerID", userAccount);
			// type goes to the server as oType without any check, null included.
			params.put("oType", type);
			params.put("orderPage", page + "");
			params.put("pageCount", pageCount + "");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseFlowResponse(res);
	}

	/**
	 * 取出刷卡器账户
	 * 
	 * @throws PayException
	 */
	Response getDepositBankcard() throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("bankName", "中国农业银行");
				json.put("bankcard1", "6228******0000");
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "bankcard");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseDepositBankcard(res);
	}

	/**
	 * 获取消息
	 * 
	 * @param type
	 * @param lastestTime
	 *            上次获取的消息时间
	 * @param page
	 *            需要查询的页数
	 * @param count
	 *            查询的消息数
	 * @throws PayException
	 */
	Response getMessage(String type, String lastestTime, int page, int count)
			throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// Ten identical messages, whatever page or count was requested.
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("title", "忘记密码,肿么办？");
					dataJSON.put("content", "凉拌吧,放点醋,放点辣椒,味道倍儿棒");
					dataJSON.put("releaseTime", "2014-03-08 17:32:00");
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "messagequery");
			params.put("CustomerID", userAccount);
			// lastestTime is passed through unchanged, so the server decides which messages are
			// newer.
			params.put("lastMessageTime", lastestTime);
			params.put("orderPage", page + "");
			params.put("pageCount", count + "");
			params.put("pType", type);
			// cType is always "1" for message queries. pType carries the caller's type.
			params.put("cType", "1");
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseMessageResponse(res);
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 * @throws PayException
	 */
	Response getOrderDetail(String orderId) throws PayException {
		if (StringUtil.isEmpty(userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(orderId)) {
			String errorMsg = "订单号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		// Unlike the other methods, this debug branch swallows any exception silently, leaving res
		// null.
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("paName", "消费");
				// The debug detail echoes the requested orderId as orderNum, so callers can match
				// reply to request.
				json.put("orderNum", orderId);
				json.put("orderTime", "2013/1/6 16:38:00");
				json.put("money", "2599.00");
				json.put("target", "13800000000");
				json.put("statusName", "处理成功");
				json.put("ToCardNumber", "22222******2222");
				res = createResponse(json);
			} catch (Exception e) {

			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "orderstatequery");
			params.put("orderId", orderId);
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseOrderDetailResponse(res);
	}

	

}
