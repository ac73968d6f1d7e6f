package com.teltalio.pay.http;

import android.content.Context;
import com.teltalio.pay.config.FileServer;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Pay{
	private static boolean DEBUG = false;
	private static String FLOWID = "";

	private Context context;
	

	private String userAccount = "";
	private int reverseCount = 0; //已冲正次数
	private String reverseFlowID = "";


	private String baseUrl = "";
	/**
	 * 车票下单
	 * @param pid						产品ID
	 * @param fromStation               出发车站
	 * @param fromTime                  出发时间
	 * @param toStation					到达车站
	 * @param toTime					到达时间
	 * @param date                      出发日期
	 * @param trainCode                 车次代码
	 * @param passengers                乘客名称
	 * @param contactName               联系人姓名
	 * @param contactMobile             联系人手机号码
	 * @param contactAddress 		    联系人地址
	 * @param contactMail               电子邮箱
	 * @param seatType                  座位类型
	 * @param money                     需支付金额
	 * @param ticketPrice               单张票面面值
	 * @return
	 * @throws PayException
	 */
	Response trainTicketMakeOrder(String pid, String fromStation, Date fromTime, 
					String toStation, Date toTime, Date date, 
					String trainCode, String passengers, String contactName, 
					String contactMobile, String contactAddress, String contactMail,
					String seatType, String ticketPrice, String money) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(fromStation)){
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(toStation)){
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(date == null){
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(pid)){
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(trainCode)){
			String errorMsg = "车次不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "trainticketmakeorder");
			params.put("CustomerID", userAccount);
			params.put("StartStation", fromStation);
			params.put("StartTime", timeFormat.format(fromTime));
			params.put("ArriveStation", toStation);
			params.put("ArriveTime", timeFormat.format(toTime));
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			params.put("TrainCode", trainCode);
			params.put("Passengers", URLEncoder.encode(passengers));
			params.put("ContactAddress", StringUtil.isEmpty(contactAddress) ? "" : URLEncoder.encode(contactAddress));
			params.put("ContactMail", StringUtil.isEmpty(contactMail) ? "" : contactMail);
			params.put("ContactName", StringUtil.isEmpty(contactName) ? "" : contactName);
			params.put("ContactMobile", StringUtil.isEmpty(contactMobile) ? "" : contactMobile);
			params.put("SeatType", seatType);
			params.put("Money", money);
			params.put("TicketPrice", ticketPrice);
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseTrainTicketMakeOrderResponse(res);
	}
	
	private Response parseTrainTicketMakeOrderResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderName", json.optString("orderName"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("fee", json.optString("fee"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	/**
	 * 车票支付
	 * @param orderId	订单ID
	 * @param payPasswd	支付密码
	 * @return
	 * @throws PayException
	 */
	Response trainTicketPayOrder(String orderId, String payPasswd) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(payPasswd)){
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "trainticketpayorder");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}
	
	/**
	 * 订单退单
	 * @param orderId		订单ID
	 * @param payPasswd   	支付密码
	 * @return
	 * @throws PayException
	 */
	Response refundOrder(String orderId, String payPasswd) throws PayException{
		//参数必传检查
		if(StringUtil.isEmpty(userAccount)){
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(StringUtil.isEmpty(payPasswd)){
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
	
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "refundorder");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	
	}
	
	/**
	 *查询省份（便民缴费，公共事业）
	 * @param pid   产品ID
	 * @return      省份列表
	 * @throws PayException
	 */
	Response getProvinces(String pid) throws PayException{
		//参数检查
		if(StringUtil.isEmpty(pid)){
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		
		String res = null;
		if(DEBUG){
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("pid", "0");
					dataJSONArray.put(json);
					dataJSONObject.put("companys", dataJSONArray);
					res = createResponse(dataJSONObject);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "publicservicequerycitys");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProvincesResponse(res);
	}
	
	/**
	 * 根据城市名称查询缴费单位(便民缴费)。
	 * @param pid		产品ID(缴费产品所对应的ID)
	 * @param province  省份名称
	 * @param city	    城市名称
	 * @return          缴费单位列表
	 * @throws PayException
	 */
	Response getLifeCompanys(String pid, String province, String city) throws PayException {
		//参数检查
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(province)) {
			String errorMsg = " 省 不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(city)) {
			String errorMsg = "城市名不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
			for (int i = 0; i < 10; i++) {
				try {
					JSONObject json = new JSONObject();
					json.put("CustomerID", userAccount);
					json.put("province", "北京");
					json.put("city", "北京");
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
			params.put("action", "publicservicequerycompanys");
			params.put("CustomerID", userAccount);
			params.put("province", URLEncoder.encode(province));
			params.put("city", URLEncoder.encode(city));
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseLifeCompanysResponse(res);
	}
	
	/**
	 * 根据缴费单位以及客户编号查询账单(便民生活缴费)
	 * @param pid			产品ID
	 * @param companyCode	缴费单位代码
	 * @param target	    客户编号
	 * @return              账单信息
	 * @throws PayException
	 */
	Response getLifeQueryBills(String pid, String companyCode, String target) throws PayException {
		//参数检查
		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(companyCode)) {
			String errorMsg = " 缴费单位不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty(target)) {
			String errorMsg = "客户编号不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			JSONObject dataJSONObject = new JSONObject();
			JSONArray dataJSONArray = new JSONArray();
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
			params.put("action", "publicservicequerybills");
			params.put("companyCode", companyCode);
			params.put("target", URLEncoder.encode(target));
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}

		return parseQueryBillsResponse(res);
	}
	
	/**
	 * 支付订单(便民缴费)
	 * @param pid			产品ID
	 * @param orderId		订单编号
	 * @param payPasswd	  支付密码
	 * @param money		  金额
	 * @return
	 * @throws PayException
	 */
	Response getLifePayOrder(String pid, String orderId, String payPasswd, String money) throws PayException {
		//参数检查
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
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	}
	
	/**
	 * 上传签名数据
	 * @param orderId   订单ID
	 * @param datas 	签名数据
	 * @return
	 * @throws PayException
	 */
	Response uploadSignData(String orderId, byte[] datas) throws PayException{
		//参数检查
		if(StringUtil.isEmpty(orderId)){
			String errorMsg = "订单ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if(datas == null){
			String errorMsg = "签名数据不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadsigndata");
			params.put("CustomerID", userAccount);
			params.put("orderId", orderId);
			params.put("data", datas);
			String url = baseUrl;

			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseResponse(res);
	}
	
	/**
	 * 获取系统配置参数。
	 * @return         参数列表
	 * @throws PayException
	 */
	Response getSystemConfig() throws PayException{
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "getSystemConfig");
			params.put("CustomerID", "useraccount");
	
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseSystemConfigResponse(res);
	}
	
	/**
	 * 快速充值下单
	 * @param pid			产品ID(快速充值所对应的ID)
	 * @param money		金额
	 * @return
	 * @throws PayException
	 */
	Response fastPaymentMakeOrder(String pid, String money) throws PayException{
		String res = null;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			}catch(Exception e){}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "fastpaymentrecharge");
			params.put("CustomerID", userAccount);
			params.put("pid", pid);
			params.put("money", money);
	
			String url = baseUrl;
			
			res = Http.doRequest("POST", url, addParams(params));
		}
		
		return parseFastPaymentRechargeResponse(res);
	}
	
	Response reverse(String reverseFlowID) throws PayException{
		this.reverseFlowID = reverseFlowID;
		return reverse();
	}
	
	Response reverse() throws PayException{
		String res = null;
		if(reverseCount == 3){
			throw new PayException("冲正失败,请联系运营商!");
		}
		reverseCount ++;
		if(DEBUG){
			try {
				JSONObject dataJSON = new JSONObject();
				res = createResponse(dataJSON);
			} catch (Exception e) {}
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "reverse");
			params.put("CustomerID", userAccount);
			params.put("oldflowid", reverseFlowID);
			String url = baseUrl;
			try {
				res = Http.doRequest("POST", url, addParams(params));
			} catch (PayException e) {
				if(e != null && e.getStatus() == 506){
					reverse();
				}
			}
		}

		Response response = parseResponse(res);
		if(response.flag == 0){
			response.errorMsg = "交易失败,冲正失败!" + response.errorMsg;
		}else{
			response.errorMsg = "交易失败,冲正成功!";
		}
		response.flag = 0;
		reverseCount = 0;
		return response;
	}
	
	private String getMac(){
		return "ceshimac";
	}
	
	private Map<String, Object> addParams(Map<String, Object> params){
		if(params == null){
			params = new HashMap<String, Object>();
		}
		params.put("PosType", "1");
		params.put("flowId", generateFlowID());
		params.put("MAC", getMac());
		params.put("Version", "1.0");
		lastDealParam(params);
		return params;
	}
	
	private void lastDealParam(Map<String, Object> params){
		if(context != null){
			params.put("LastTimeDeal", FileServer.getInstance(context).usedLastDealData());
		}
	}
	
	private String generateFlowID(){
		Date date = new Date();
		return FLOWID = date.getTime() + "";
	}
	
	private Response parseSignResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("MAC", json.optString("MacKey"));
				dataJSON.put("PIN", json.optString("PinKey"));
				dataJSON.put("TRACK", json.optString("EncKey"));
				dataJSON.put("PAY", json.optString("PayKey"));
				dataJSON.put("DATA", json.optString("DataKey"));

				dataJSON.put("PKCV", json.optString("PKCV"));
				dataJSON.put("MKCV", json.optString("MKCV"));
				dataJSON.put("TKCV", json.optString("EKCV"));
				dataJSON.put("NeedSynICData", json.optString("NeedSynICData"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				// the response carries key material, so it is kept out of the log
				LogUtil.log("Pay", "返回数据格式有误!");
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
	private Response parseLoginResponse(String response) throws PayException{
		Response res = parseResponse(response);
		if(res.flag == 1){
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("DeviceModel", json.optString("DeviceModel"));
				dataJSON.put("Email", json.optString("Email"));
				dataJSON.put("IsPromotion", json.optString("IsPromotion"));
				dataJSON.put("P2PAccountID", json.optString("P2PAccountID"));
				dataJSON.put("PromotionID", json.optString("PromotionID"));
				dataJSON.put("SNID", json.optString("SNID"));
				dataJSON.put("Type", json.optString("Type"));

				dataJSON.put("balance", json.optString("money"));
				dataJSON.put("customerID", json.optString("userId"));
				dataJSON.put("customerName", json.optString("userName"));
				dataJSON.put("mobilePhone", json.optString("userNum"));
				dataJSON.put("status", json.optInt("userStatus") + "");
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}
	
}
