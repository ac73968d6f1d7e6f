/*
 * Train ticket order detail: BaseOrder fields plus train code, date, stations, times, passengers
 * and two status codes, read from JSON keys named like the fields. getTicketStatusName turns the
 * ticket status code into display text.
 */
package com.teltalio.customer.enty.order;

import com.teltalio.customer.enty.Passenger;

import java.util.List;

import org.json.JSONObject;

/**
 * 火车票订单详情
 */
public class TrainOrder extends BaseOrder {

	private String trainCode;
	private String date;		//出发日期
	private String dptStation;
	private String dptTime;
	private String arrStation;
	private String arrTime;
	private List<Passenger> passengers;
	/**
	 * Kept as the raw string; getTicketStatusName compares it with the exact texts "0" to "4".
	 */
	private String ticketStatus;	//出票状态
	private String status;			//订单状态

	public TrainOrder(JSONObject json) {
		super(json);
		if (json != null) {
			trainCode = json.optString("trainCode");
			date = json.optString("date");
			dptStation = json.optString("dptStation");
			dptTime = json.optString("dptTime");
			arrStation = json.optString("arrStation");
			arrTime = json.optString("arrTime");
			passengers = Passenger.getPassengers(json.optJSONArray("passengers"));
			ticketStatus = json.optString("ticketStatus");
			status = json.optString("status");
		}
	}

	public String getTrainCode() {
		return trainCode;
	}

	public String getDate() {
		return date;
	}

	public String getDptStation() {
		return dptStation;
	}

	public String getDptTime() {
		return dptTime;
	}

	public String getArrStation() {
		return arrStation;
	}

	public String getArrTime() {
		return arrTime;
	}

	/**
	 * 没有乘客时为null
	 */
	public List<Passenger> getPassengers() {
		return passengers;
	}

	public String getTicketStatus() {
		return ticketStatus;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * 出票状态：0 未出票，1 出票中，2 已出票，3 退票中，4 已退票
	 */
	public String getTicketStatusName() {
		// Compared as strings, so values such as " 2" or "02" fall through to the unknown label,
		// as does the null status of an order built from null JSON.
		if ("0".equals(ticketStatus)) {
			return "未出票";
		} else if ("1".equals(ticketStatus)) {
			return "出票中";
		} else if ("2".equals(ticketStatus)) {
			return "已出票";
		} else if ("3".equals(ticketStatus)) {
			return "退票中";
		} else if ("4".equals(ticketStatus)) {
			return "已退票";
		}
		return "未知";
	}
}
