package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.pay.file.FileUploadControler;
import com.teltalio.util.EncrptUtil;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay {
	private static boolean DEBUG = false;
	private static String FLOWID = "";

	private Context context;
	private String userAccount = "";
	private String reverseFlowID = "";
	private String baseUrl = "";
	private PayFileUpLoadListener mPayFileUpLoadListener;

	private Response parseTrainTicketResponse(String response) throws PayException {

		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject j = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("Code", j.optString("TrainCode"));
				dataJSON.put("StartStation", j.optString("StartStation"));
				dataJSON.put("EndStation", j.optString("EndStation"));

				dataJSON.put("StartTime", j.optString("StartTime"));
				dataJSON.put("EndTime", j.optString("EndTime"));
				dataJSON.put("FromStation", j.optString("DstStation"));
				dataJSON.put("FromTime", j.optString("DstTime"));
				dataJSON.put("ArriveStation", j.optString("ArriveStation"));
				dataJSON.put("ArriveTime", j.optString("ArriveTime"));

				dataJSON.put("CostTime", j.optString("CostTime"));
				JSONArray seatJSONArray = new JSONArray();
				JSONArray cj = j.optJSONArray("Seats");
				if (cj != null && cj.length() >= 0) {
					for (int m = 0; m < cj.length(); m++) {
						JSONObject jo = cj.optJSONObject(m);
						JSONObject c = new JSONObject();
						c.put("Type", jo.optString("SeatType"));
						c.put("More", jo.optString("MoreTicket"));
						c.put("Prices", jo.opt("Prices"));
						seatJSONArray.put(c);
					}
				}

				dataJSON.put("Seats", seatJSONArray);

				JSONArray stationJSONArray = new JSONArray();
				JSONArray station = j.optJSONArray("Stations");
				if (station != null && station.length() >= 0) {
					for (int m = 0; m < station.length(); m++) {
						JSONObject jo = station.optJSONObject(m);
						JSONObject c = new JSONObject();
						c.put("Arrtime", jo.optString("Arrtime"));
						c.put("CostTime", jo.optString("CostTime"));
						c.put("Name", jo.optString("Name"));
						c.put("Distance", jo.optString("Distance"));
						c.put("Interval", jo.optString("Interval"));
						c.put("No", jo.optString("No"));
						c.put("StartTime", jo.optString("StartTime"));
						stationJSONArray.put(c);
					}
				}

				dataJSON.put("Stations", stationJSONArray);

				res.data = dataJSON;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseProvincesResponse(String response) throws PayException {

		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONArray jsonArray = new JSONObject(response).optJSONArray("reLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						JSONObject jo = new JSONObject();
						jo.put("name", j.optString("name"));
						jo.put("cities", j.opt("cities"));
						dataJSONArray.put(jo);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseLifeCompanysResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONArray jsonArray = new JSONObject(response).optJSONArray("reLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("code", j.optString("code"));
						dataJSON.put("name", j.optString("name"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseQueryBillsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
				dataJSON.put("BillDate", json.optString("BillDate"));
				dataJSON.put("BillMoney", json.optString("BillMoney"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	private Response parsePayOrderResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("RechargeTargetName", json.optString("RechargeTargetName"));
				dataJSON.put("BillDate", json.optString("BillDate"));
				dataJSON.put("BillMoney", json.optString("BillMoney"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	private Response parseSystemConfigResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("Name", json.optString("Name"));
				dataJSON.put("About", json.optString("About"));
				dataJSON.put("Android", json.optString("Android"));
				dataJSON.put("IOS", json.optString("IOS"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseFastPaymentRechargeResponse(String response) throws PayException {
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = (JSONObject) res.data;

				JSONObject json = new JSONObject(response);
				dataJSON.put("Tag", json.optString("channelName"));
				dataJSON.put("AngencyID", json.optString("angencyId"));
				dataJSON.put("AngencyName", json.optString("angencyName"));
				dataJSON.put("BackUrl", json.optString("backUrl"));
				dataJSON.put("Verfify", json.optString("verify"));
				dataJSON.put("BackOrderID", json.optString("backOrderId"));
				dataJSON.put("PlatID", json.optString("platId"));
				dataJSON.put("PostUrl", json.optString("PostUrl"));
				dataJSON.put("PostData", json.optString("PostData"));
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	private Response parseResponse(String response) throws PayException {
		Response res = new Response();
		try {
			JSONObject resultJson = new JSONObject(response);
			if (resultJson.has("msgCode")) {
				res.flag = "1001".equals(resultJson.getString("msgCode")) ? 1 : 0;

			}
			if (resultJson.has("failInfo")) {
				res.errorMsg = resultJson.getString("failInfo");
			}

			if (res.flag != 1) {
				res.errorCode = resultJson.getString("msgCode");
				if (res.errorCode == null || res.errorCode.length() == 0) {
					res.errorCode = "9000";
				}
			}

			if (resultJson.has("flowid")) {
				res.flowId = resultJson.getString("flowid");
			}
			res.data = resultJson;

		} catch (JSONException e) {
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}

		return res;
	}
	Response getBindCardRechargeProductList() throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(userAccount)) {
			errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 5; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "银行卡充值" + i);
					jsonArray.put(json);
				}
				o.put("retLt", jsonArray);
				res = createResponse(o);
			} catch (Exception e) {
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getproductdetail");
			params.put("PType", "1");
			params.put("CustomerID", userAccount);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseProductsResponse(res);
	}

	Response rechargeAccountByBindCard(String pid, String KSN, String track2, String track3, String passwd,
			String amount) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(userAccount)) {
			errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(track2)) {
			errorMsg = "刷卡错误";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(pid)) {
			errorMsg = "当前账户不支持该功能";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(amount)) {
			errorMsg = "充值金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				json.put("internalCustomerID", "C0000001");
				json.put("customerName", "tester");
				json.put("customerID", "22222222222");
				json.put("terminalID", "222222222");
				json.put("cardNo", "6200000000000000000");
				json.put("productContent", "消费");
				json.put("orderNum", "0000002");
				json.put("acquirer", "0000002");
				json.put("cardIssuers", "0000002");
				json.put("banNo", "0000002");
				json.put("assignNo", "0000002");
				json.put("refNo", "0000002");
				json.put("date", "2013/1/6 16:38:00");
				json.put("money", "2599.00");
				res = createResponse(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "recharge");
			params.put("MAC", getMac());
			params.put("CustomerID", userAccount);
			params.put("password", passwd.toUpperCase());
			params.put("PID", pid);
			params.put("rechargeSum", amount);
			params.put("T2", track2);
			params.put("T3", track3);
			params.put("POSSerial", KSN);
			String url = baseUrl;
			try {
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException ex) {
				// 返回状态506时进行冲正操作
				if (ex != null && ex.getStatus() == 506) {
					reverseFlowID = FLOWID;
					return reverse();
				}
			}
		}

		return parserRechargeAcountByBankCardResponse(res);
	}

	Response uploadPhoto(String type, byte[] data, String tag, PayFileUpLoadListener Listener) throws PayException {
		String errorMsg = null;
		if (data == null || data.length <= 0) {
			errorMsg = "不能上传空数据";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);

		}

		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				createResponse(dataJSON);
			} catch (Exception e) {

			}

		} else {
			FileUploadControler fc = FileUploadControler.getInstance(context);
			fc.setUploadListener(uploadListener);
			mPayFileUpLoadListener = Listener;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadphoto");
			params.put("CustomerID", "1111");
			params.put("type", type);
			params.put("data", data);
			String url = baseUrl;

			fc.uploadFile(url, tag, addParams(params));
		}
		return null;
	}

	Response parseUploadPhotoResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {

				JSONObject dataJSON = new JSONObject();

				JSONObject json = new JSONObject(response);
				dataJSON.put("name", json.optString("name"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}

		return res;
	}

	Response queryBankName(String bankName) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(bankName)) {
			errorMsg = "搜索关键字不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "searchbank");
			params.put("CustomerID", "1111");
			params.put("bankName", bankName);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseQueryBankNameResponse(res);

	}

	Response parseQueryBankNameResponse(String response) throws PayException {
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONArray jsonArray = new JSONObject(response).optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("BankName", j.optString("BankName"));
						dataJSON.put("UnionNumber", j.optString("TogetherLineNumber"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;

			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;

	}

	Response memberConsumeMakeOrder(String money) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(money)) {
			errorMsg = "订单金额不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumemakeorder");
			params.put("CustomerID", userAccount);
			params.put("money", money);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response parseMemberConsumeMakeOrderResponse(String response) throws PayException {
		Response res = parseOrderDetailResponse(response);
		int flag = res.flag;
		if (flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("OrderID", json.optString("OrderID"));
				dataJSON.put("DueMoney", json.optString("DueMoney"));
				dataJSON.put("PaidMoney", json.optString("PaidMoney"));
				dataJSON.put("Status", json.optString("Status"));
				dataJSON.put("EntryTime", json.optString("EntryTime"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}

		}
		return res;
	}

	Response queryMemberConsumeOrder(String orderID) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(orderID)) {
			errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryjoinmemberconsumeorder");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response updateMemberConsumeOrderStatus(String orderID, String Status) throws PayException {
		String errorMsg = null;
		if (StringUtil.isEmpty(orderID)) {
			errorMsg = "订单编号不能为空";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "joinmemberconsumeupdatestatus");
			params.put("CustomerID", userAccount);
			params.put("OrderID", orderID);
			params.put("Status", Status);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseMemberConsumeMakeOrderResponse(res);

	}

	Response regist(String POSSerial, String customerName, String loginPasswd, String contactPhone, String ids,
			String promotionMobilePhone, String holdCardPhoto, String idFontPhoto, String idBackPhoto)
			throws PayException {
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);

			} catch (Exception e) {

			}

		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "regist");
			params.put("POSSerial", POSSerial);
			params.put("CustomerID", contactPhone);
			params.put("customerName", customerName);
			params.put("loginPasswd", EncrptUtil.getMd5String(loginPasswd));
			params.put("contactPhone", contactPhone);
			params.put("ids", ids);
			params.put("promotionMobilePhone", promotionMobilePhone);
			params.put("holdCardPhoto", holdCardPhoto);
			params.put("idFontPhoto", idFontPhoto);
			params.put("idBackPhoto", idBackPhoto);
			String url = baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseCustomerInfoResponse(res);
	}

}
