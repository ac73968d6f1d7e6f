package com.teltalio.pay.http;
import com.teltalio.util.LogUtil;
import com.teltalio.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private parsers that map server response keys onto the client's own key names. Each one calls
 * parseResponse first and fills res.data only when flag is 1; for any other flag, res is returned
 * without data. A JSONException while building data is logged together with the raw response and
 * rethrown as a PayException.
 */
class Pay {

	/**
	 * Returns a list of pid/pName pairs. A missing retLt gives an empty list, and entries that are
	 * not objects are skipped, so the result can be shorter than retLt.
	 */
	private Response parseProductsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("pid", j.optString("PID"));
						dataJSON.put("pName", j.optString("paName"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	/**
	 * The try covers only the success branch, so exceptions from parseResponse reach the caller
	 * unchanged.
	 */
	private Response parserRechargeAcountByBankCardResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("internalCustomerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				// The names cross over here: customerID holds internalCustomerID, while
				// customerNumber holds the server's customerID.
				dataJSON.put("customerNumber", json.optString("customerID"));
				dataJSON.put("terminalNumber", json.optString("terminalID"));
				dataJSON.put("cardNumber", json.optString("cardNo"));
				dataJSON.put("dealType", json.optString("productContent"));
				dataJSON.put("flowId", json.optString("orderNum"));
				dataJSON.put("orderId", json.optString("orderId"));
				dataJSON.put("singleInstitution", json.optString("acquirer"));
				dataJSON.put("issueCardInstitution",
						json.optString("cardIssuers"));
				dataJSON.put("createTime", json.optString("date"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("batchNumber", json.optString("banNo"));
				dataJSON.put("grantNumber", json.optString("assignNo"));
				dataJSON.put("referenceNumber", json.optString("refNo"));
				dataJSON.put("backICData", json.optString("BackICData"));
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
	 * Same shape as parseProductsResponse, plus a numeric price per entry.
	 */
	private Response parsePhoneProductsResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("pid", j.optString("PID"));
						dataJSON.put("pName", j.optString("paName"));
						// optDouble yields NaN when Price is missing or not numeric, and
						// JSONObject.put rejects non-finite doubles with a JSONException, so one
						// such product makes the whole list fail as a PayException.
						dataJSON.put("price", j.optDouble("Price"));
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseBuyProductResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("dealType", json.optString("consumeType"));
				dataJSON.put("flowId", json.optString("orderNum"));
				dataJSON.put("createTime", json.optString("date"));
				dataJSON.put("money", json.optString("realMoney"));
				dataJSON.put("target", json.optString("target"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseAccountBalance(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("balance", new JSONObject(response)
						.optString("money"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseCardBalance(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				// The key is always present, but it is set to an empty string and is not read from
				// the response.
				dataJSON.put("cardNumber", "");
				dataJSON.put("cardBalance", json.optString("money"));
				dataJSON.put("backICData", json.optString("BackICData"));
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseDepositResponse(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("dealType", json.optString("consumeType"));
				dataJSON.put("flowId", json.optString("orderNums"));
				dataJSON.put("createTime", json.optString("date"));
				dataJSON.put("money", json.optString("realMoney"));
				dataJSON.put("free", json.optString("ShouXu"));
				dataJSON.put("cardNumber", json.optString("ToCardNumber"));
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
	 * data holds the server's total next to the parsed list. total is not recomputed, so it can
	 * differ from the list length when entries are skipped.
	 */
	private Response parseOrderListResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONObject jsondata = new JSONObject();
				int jsonTotal = json.optInt("total");
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("customerID", j.optString("customerId"));
						dataJSON.put("customerName",
								j.optString("customerName"));
						dataJSON.put("orderId", j.optString("orderNum"));
						dataJSON.put("statusName", j.optString("statusName"));
						dataJSON.put("status", j.optString("State"));
						dataJSON.put("cardNumber",
								j.optString("ToCardNumber"));
						dataJSON.put("target", j.optString("Target"));
						dataJSON.put("code", j.optString("pCode"));
						dataJSON.put("orderName", j.optString("paName"));
						dataJSON.put("money", j.optString("money"));
						dataJSON.put("orderTime", j.optString("orderTime"));
						dataJSON.put("signUrl", j.optString("signUrl"));
						dataJSONArray.put(dataJSON);
					}
				}
				jsondata.put("total", jsonTotal);
				jsondata.put("list", dataJSONArray);
				res.data = jsondata;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseDepositBankcard(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				// bankName is always empty, and only cardNumber comes from the response.
				dataJSON.put("bankName", "");
				dataJSON.put("cardNumber", json.optString("bankcard1"));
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
	 * Builds one row per flow entry, with a single money value and a type that tells which amount
	 * was used.
	 */
	private Response parseFlowResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject jsondata = new JSONObject();
				int jsonTotal = json.optInt("total");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("flowId", j.optString("OrderID"));
						dataJSON.put("flowName", j.optString("paName"));
						String receiveStr = j.optString("receive");
						String dueStr = j.optString("due");
						double receive = 0;
						double due = 0;
						// Empty or unparsable amounts stay 0 instead of failing the row, so a bad
						// receive falls back to due.
						if (!StringUtil.isEmpty(receiveStr)) {
							try {
								receive = Double.parseDouble(receiveStr);
							} catch (Exception e) {
							}
						}

						if (!StringUtil.isEmpty(dueStr)) {
							try {
								due = Double.parseDouble(dueStr);
							} catch (Exception e) {
							}
						}

						// A positive receive wins over due, and type records which one was used.
						// For example, receive "12.5" and due "3" give money "12.5" and type "1",
						// while receive "" and due "3" give money "3.0" and type "0".
						double money = receive > 0 ? receive : due;
						// Concatenating the double uses Double.toString, so whole amounts come out
						// with a trailing ".0", such as "3.0" rather than "3".
						dataJSON.put("money", money + "");
						dataJSON.put("type", (receive > 0 ? 1 : 0) + "");
						dataJSON.put("orderTime", j.optString("orderTime"));
						dataJSONArray.put(dataJSON);
					}
				}
				jsondata.put("total", jsonTotal);
				jsondata.put("list", dataJSONArray);
				res.data = jsondata;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	private Response parseMessageResponse(String response) throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject dataJson = new JSONObject();
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
						dataJSON.put("title", j.optString("title"));
						dataJSON.put("content", j.optString("content"));
						dataJSON.put("createDate", j.optString("releaseTime"));
						dataJSONArray.put(dataJSON);
					}
				}
				// The raw total is passed through, and org.json drops a key put with null, so
				// "total" is absent when the server omits it. The order and flow lists use optInt
				// instead and always get a number, 0 when it is missing.
				dataJson.put("total", json.opt("total"));
				dataJson.put("list", dataJSONArray);
				res.data = dataJson;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	/**
	 * Common order fields are filled first, and then the branch for the ticket kind adds its own
	 * keys to the same object.
	 */
	private Response parseOrderDetailResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONObject json = new JSONObject(response);
				JSONObject dataJSON = new JSONObject();
				dataJSON.put("orderName", json.optString("paName"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("cardNumber", json.optString("ToCardNumber"));
				dataJSON.put("target", json.optString("Target"));
				dataJSON.put("status", json.optString("State"));
				dataJSON.put("state", json.optString("orderState"));
				dataJSON.put("statusName", json.optString("statusName"));
				dataJSON.put("fee", json.optString("fee"));
				dataJSON.put("credit", json.optString("credit"));
				dataJSON.put("signUrl", json.optString("signUrl"));
				String code = json.optString("pCode");
				dataJSON.put("code", code);

				// Only pCode "15" takes the train branch. Any other code, including an empty one
				// from a missing key, is parsed as a flight order. optString never returns null,
				// so equals is called on a non-null string.
				if (code.equals("15")) {
					// 火车票订单详情
					ParseTrainTicketOrderDetail(dataJSON, json);
				} else {
					// 机票订单详情
					ParseFlightTicketOrderDetail(dataJSON, json);
				}

				res.data = dataJSON;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}

	// 解析机票订单详情
	private void ParseFlightTicketOrderDetail(JSONObject dstJson,
			JSONObject sourceJson) throws JSONException {
		dstJson.put("flightNo", sourceJson.optString("flightNo"));
		dstJson.put("companyNameBref", sourceJson.optString("companyNameBref"));
		dstJson.put("planeType", sourceJson.optString("planeType"));
		dstJson.put("flightNo", sourceJson.optString("flightNo"));
		dstJson.put("dptTime", sourceJson.optString("dptTime"));
		dstJson.put("arrTime", sourceJson.optString("arrTime"));
		dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
		dstJson.put("contactMobile", sourceJson.optString("contactMobile"));
		JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
		// optJSONArray returns null for a missing or non-array value, and putting null removes the
		// key, so "passengers" is then absent rather than empty.
		dstJson.put("passengers", passengersJSONArray);
	}

	// 解析火车票订单详情
	private void ParseTrainTicketOrderDetail(JSONObject dstJson,
			JSONObject sourceJson) throws JSONException {
		dstJson.put("trainCode", sourceJson.optString("trainCode"));
		dstJson.put("date", sourceJson.optString("date"));
		dstJson.put("seatType", sourceJson.optString("seatType"));
		dstJson.put("dptStation", sourceJson.optString("dptStation"));
		dstJson.put("arrStation", sourceJson.optString("arrStation"));
		dstJson.put("dptTime", sourceJson.optString("dptTime"));
		dstJson.put("arrTime", sourceJson.optString("arrTime"));
		dstJson.put("ticketStatus", sourceJson.optString("ticketStatus"));
		dstJson.put("contactMobile", sourceJson.optString("contactMobile"));
		JSONArray passengersJSONArray = sourceJson.optJSONArray("passengers");
		dstJson.put("passengers", passengersJSONArray);
	}

	private Response parseFlightsResponse(String response) throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject json = new JSONObject(response);
				// msgCode must be present, otherwise the response counts as malformed
				json.getString("msgCode");
				JSONArray jsonArray = json.optJSONArray("retLt");
				JSONObject dataJSON = new JSONObject();
				// retLt is forwarded unchanged. If it is missing, "flights" is left out of data
				// for the same null-removal reason.
				dataJSON.put("flights", jsonArray);
				res.data = dataJSON;
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.log("Pay", "返回数据格式有误!" + response);
				throw new PayException("返回数据格式有误!" + response);
			}
		}
		return res;
	}

	private Response parseFlightTicketMakeOrderResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		if (res.flag == 1) {
			try {
				JSONObject dataJSON = new JSONObject();
				JSONObject json = new JSONObject(response);
				dataJSON.put("customerName", json.optString("customerName"));
				dataJSON.put("customerID", json.optString("customerID"));
				dataJSON.put("orderTime", json.optString("orderTime"));
				dataJSON.put("orderId", json.optString("orderNum"));
				dataJSON.put("orderName", json.optString("orderName"));
				dataJSON.put("money", json.optString("money"));
				dataJSON.put("FanRun", json.optString("FanRun"));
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
	 * Builds one train per retLt entry, each with a nested Seats list. Train keys are renamed on
	 * the way out, for example DstStation becomes FromStation.
	 */
	private Response parseTrainTicketsResponse(String response)
			throws PayException {
		Response res = parseResponse(response);
		int flag = res.flag;
		try {
			if (flag == 1) {
				JSONArray jsonArray = new JSONObject(response)
						.optJSONArray("retLt");
				JSONArray dataJSONArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject dataJSON = new JSONObject();
					JSONObject j = jsonArray.optJSONObject(i);
					if (j != null) {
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
						JSONArray cj =j.optJSONArray("Seats");
						if(cj !=null && cj.length()>=0){
							for (int m=0;m<cj.length();m++) {
								JSONObject jo = cj.optJSONObject(m);
								JSONObject c =new JSONObject();
								c.put("Type", jo.optString("SeatType"));
								c.put("More",jo.optString("MoreTicket"));
								// Prices is copied as whatever JSON value the server sent, without
								// conversion.
								c.put("Prices", jo.opt("Prices"));
								seatJSONArray.put(c);
							}
						}
						// Seats is always present, and it is empty when the server sends no Seats
						// array.
						dataJSON.put("Seats", seatJSONArray);
						dataJSONArray.put(dataJSON);
					}
				}
				res.data = dataJSONArray;
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.log("Pay", "返回数据格式有误!" + response);
			throw new PayException("返回数据格式有误!" + response);
		}
	}
}
