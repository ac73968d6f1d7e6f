package com.teltalio.pay.http;

import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Requests product lists, flight and train tickets, ticket orders and payments,
 * building debug responses or POST parameters for each of them.
 */
class Pay {
	/**
	 * DEBUG switches every call between canned JSON wrapped by createResponse and a real POST to
	 * baseUrl. Both paths feed the same parse method, so canned data has to keep the field names
	 * that parser reads.
	 */
	private static boolean DEBUG = false;
	private String userAccount = "";
	private String baseUrl = "";

	Response getFlightTicketProducts() throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			// The message is logged under tag "Pay" before it is thrown, so the failure appears in
			// the log even if the caller ignores the exception.
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				// The loop runs once, and "P000001" + 0 gives the single canned PID "P0000010".
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "飞机票" + i);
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
			// PType is the only difference between the three product calls: 14 here, 15 for train
			// tickets, 11 for life products. All three share action getproductdetail and
			// parseProductsResponse.
			params.put("PType", "14");
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	/**
	 * Checks run in this order: account, fromCity, toCity, date, pid. The first empty one sets the
	 * message of the PayException. No request is made until all of them pass.
	 */
	Response getFlights(String pid, String fromCity, String toCity, String date, String cabinType) throws PayException {
		// 校验参数合法性
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromCity)) {
			String errorMsg = "出发机场不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toCity)) {
			String errorMsg = "到达机场不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( date)) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		// An empty cabinType is only logged, and the request below still goes out with it.
		if (StringUtil.isEmpty( cabinType)) {
			String errorMsg = "舱位类型不能为空!";
			LogUtil.log("Pay", errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {

				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("ArrTerm", "T2");
					dataJSON.put("DptTerm", "T3");
					dataJSON.put("YPrice", "1130.00");
					dataJSON.put("Mileage", "");
					dataJSON.put("Oil", "120.00");
					dataJSON.put("PlanType", "320");
					dataJSON.put("Meal", "");
					dataJSON.put("Aircraft", "");
					dataJSON.put("direct", "");
					dataJSON.put("AirportFee", "50.00");
					dataJSON.put("ArrTime", "0905");
					dataJSON.put("DptTime", "0650");
					dataJSON.put("DptAirport", "PEKS");
					dataJSON.put("ArrAirport", "SHA");
					dataJSON.put("Carrier", "HO");
					dataJSON.put("Code", "HO1252");
					JSONArray ja = new JSONArray();
					JSONObject jo = new JSONObject();
					jo.put("Code", "F");
					jo.put("Status", "5");
					jo.put("Price", "3050.00");
					ja.put(jo);

					JSONObject jo1 = new JSONObject();

					jo1.put("Code", "A");
					jo1.put("Status", "A");
					jo1.put("Price", "1020.00");
					ja.put(jo1);

					JSONObject jo2 = new JSONObject();
					jo2.put("Code", "B");
					jo2.put("Status", "9");
					jo2.put("Price", "960.00");
					ja.put(jo2);

					dataJSON.put("Cabins", ja);
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (Exception e) {
			}
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "queryticketflights");
			params.put("CustomerID", this.userAccount);
			params.put("pid", pid);
			// fromCity travels as DptAirport and toCity as ArrAirport. The order of put calls does
			// not matter because HashMap keeps no order.
			params.put("ArrAirport", toCity);
			params.put("DptAirport", fromCity);
			params.put("time", date);
			params.put("cabintype", cabinType);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseFlightsResponse(res);
	}

	/**
	 * Only the account and pid are checked here; every other argument is passed to the server as
	 * given. dptTime, arrTime and date are formatted below in the non-debug path.
	 */
	Response fligtTicketMakeOrder(String pid, String flightNo, String cabin, String arrAipPort, String arrTerm, Date arrTime,
								  String dptAirport, String dptTerm, Date dptTime, Date date, String oilFee, String osiMobile,
								  String policyContent, String airportFee, String routes, String passengers, String officeId,
								  String policyId, String price, String isChild, String yprice, String companycode,
								  String companynamebref, String mileage, String discount, String planetype, String planetypename,
								  String dptcode, String arrcode, String isneedrt, String proxyfee, String pricesource, String deliverprice,
								  String policytext) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty(pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			// New SimpleDateFormat instances are made for each call because the class is not
			// thread-safe, so shared instances could corrupt output. Both use the default time
			// zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "ticketmakeorder");
			params.put("CustomerID", this.userAccount);
			// dptTime is sent twice, as "time" and as "dpttime", both as "yyyy-MM-dd HH:mm". For
			// example, 11:25 on 4 July 2014 becomes "2014-07-04 11:25", while "date" gets only
			// "2014-07-04".
			params.put("time", timeFormat.format(dptTime));
			params.put("pid", pid);
			params.put("flightno", flightNo);
			params.put("cabincode", cabin);
			params.put("arrairport", arrAipPort);
			params.put("arrterm", arrTerm);
			params.put("arrtime", timeFormat.format(arrTime));
			params.put("dptairport", dptAirport);
			params.put("dptterm", dptTerm);
			params.put("dpttime", timeFormat.format(dptTime));
			params.put("date", dateFormat.format(date));
			params.put("oilfee", oilFee);
			params.put("osimobile", osiMobile);
			params.put("policycontent", policyContent);
			params.put("airportfee", airportFee);
			params.put("routes", routes);
			params.put("passengers", passengers);
			params.put("officeid", officeId);
			params.put("policyid", policyId);
			params.put("price", price);
			params.put("ischild", isChild);
			params.put("yprice", yprice);
			params.put("companycode", companycode);
			params.put("companynamebref", companynamebref);
			params.put("mileage", mileage);
			params.put("discount", discount);
			params.put("planetype", planetype);
			params.put("planetypename", planetypename);
			params.put("dptcode", dptcode);
			params.put("arrcode", arrcode);
			params.put("isneedrt", isneedrt);
			params.put("proxyfee", proxyfee);
			params.put("pricesource", pricesource);
			params.put("deliverprice", deliverprice);
			params.put("policytext", policytext);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseFlightTicketMakeOrderResponse(res);
	}

	/**
	 * pid must be non-empty here, but the request itself carries only CustomerID, orderId and
	 * payPasswd. The canned debug reply is the same one the order call builds. The result goes
	 * through the generic parseResponse.
	 */
	Response fligtTicketPayOrder(String pid, String orderId, String payPasswd) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( orderId)) {
			String errorMsg = "订单ID不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( payPasswd)) {
			String errorMsg = "支付密码不能为空！";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderNum", "F0000001");
				dataJSON.put("money", "2800.00");
				dataJSON.put("orderTime", "2014-07-04 11:25:00");
				res = createResponse(dataJSON);
			} catch (Exception e) {
			}
		} else {
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "ticketpayorder");
			params.put("CustomerID", this.userAccount);
			params.put("orderId", orderId);
			params.put("payPasswd", payPasswd);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseResponse(res);
	}

	Response getTrainTicketProducts() throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "火车票" + i);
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
			params.put("PType", "15");
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	Response getLifeProducts() throws PayException{
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			JSONObject o;
			try {
				o = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 1; i++) {
					JSONObject json = new JSONObject();
					json.put("PID", "P000001" + i);
					json.put("paName", "水费" + i);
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
			params.put("PType", "11");
			params.put("CustomerID", this.userAccount);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseProductsResponse(res);
	}

	/**
	 * Unlike getFlights, the date here is a Date, checked for null and sent as "yyyy-MM-dd". The
	 * product id goes under the key "PID", while the flight calls use "pid".
	 */
	Response getTrainTickets(String pid, String fromStation, String toStation, Date date) throws PayException {
		// 校验参数合法性

		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromStation)) {
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toStation)) {
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (date == null) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject json = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < 10; i++) {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("TrainCode", "T8");
					dataJSON.put("StartStation", "成都");
					dataJSON.put("StartTime", "07:00");
					dataJSON.put("EndStation", "北京西");
					dataJSON.put("EndTime", "15:00");
					dataJSON.put("DstStation", "成都");
					dataJSON.put("DstTime", "07:00");
					dataJSON.put("ArriveStation", "北京西");
					dataJSON.put("ArriveTime", "15:00");
					dataJSON.put("CostTime", "160");
					JSONArray ja = new JSONArray();
					// j + 1 + "" adds before concatenating, so the three seats get SeatType and
					// Prices "1", "2", "3" (not "01"). MoreTicket stays an int, 0 to 2.
					for (int j = 0; j < 3; j++) {
						JSONObject jo = new JSONObject();
						jo.put("SeatType", j + 1 + "");
						jo.put("Prices", j + 1 + "");
						jo.put("MoreTicket", j);
						ja.put(jo);
					}
					dataJSON.put("Seats", ja);
					jsonArray.put(dataJSON);
				}
				json.put("retLt", jsonArray);
				res = createResponse(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "querytrainnums");
			params.put("CustomerID", this.userAccount);
			params.put("DptStation", fromStation);
			params.put("ArrStation", toStation);
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseTrainTicketsResponse(res);
	}

	/**
	 * This is like getTrainTickets with a required trainCode, but it uses action "querytrainnum"
	 * instead of "querytrainnums" and its own parser.
	 */
	Response getTrainTicket(String pid, String fromStation, String toStation, Date date, String trainCode) throws PayException {
		// 校验参数合法性
		if (StringUtil.isEmpty( userAccount)) {
			String errorMsg = "账户不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( fromStation)) {
			String errorMsg = "出发车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( toStation)) {
			String errorMsg = "到达车站不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (date == null) {
			String errorMsg = "出发日期不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		if (StringUtil.isEmpty( pid)) {
			String errorMsg = "产品ID不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}

		if (StringUtil.isEmpty( trainCode)) {
			String errorMsg = "车次不能为空!";
			LogUtil.log("Pay", errorMsg);
			throw new PayException(errorMsg);
		}
		String res = null;
		if (DEBUG) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("TrainCode", "T8");
				dataJSON.put("StartStation", "成都");
				dataJSON.put("StartTime", "07:00");
				dataJSON.put("EndStation", "北京西");
				dataJSON.put("EndTime", "15:00");
				dataJSON.put("FromStation", "成都");
				dataJSON.put("FromTime", "07:00");
				dataJSON.put("CostTime", "160");
				dataJSON.put("ArriveStation", "北京西");
				dataJSON.put("ArriveTime", "15:00");
				JSONArray ja = new JSONArray();
				for (int j = 0; j < 3; j++) {
					JSONObject jo = new JSONObject();
					// Seat fields here are "Type" and "Price", while the list call uses "SeatType"
					// and "Prices". Each matches its own parser.
					jo.put("Type", j + 1 + "");
					jo.put("Price", j + 1 + "");
					jo.put("MoreTicket", j);
					ja.put(jo);
				}
				dataJSON.put("Seats", ja);

				JSONArray stationsJsonArray = new JSONArray();
				for (int j = 0; j < 20; j++) {
					JSONObject stationJsonObject = new JSONObject();
					stationJsonObject.put("Arrtime", "08:00");
					stationJsonObject.put("CostTime", "当日");
					stationJsonObject.put("Name", "绵阳");
					stationJsonObject.put("Distance", "200");
					stationJsonObject.put("Interval", "5");
					// "" + j gives stop numbers "0" to "19" as strings.
					stationJsonObject.put("No", "" + j);
					stationJsonObject.put("StartTime", "08:05");
					stationsJsonArray.put(stationJsonObject);
				}
				dataJSON.put("Stations", stationsJsonArray);
				res = createResponse(dataJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("action", "querytrainnum");
			params.put("CustomerID", this.userAccount);
			params.put("DptStation", fromStation);
			params.put("ArrStation", toStation);
			params.put("time", dateFormat.format(date));
			params.put("PID", pid);
			params.put("TrainCode", trainCode);
			String url = this.baseUrl;
			res = Http.doRequest("POST", url, addParams(params));
		}
		return parseTrainTicketResponse(res);
	}
}
