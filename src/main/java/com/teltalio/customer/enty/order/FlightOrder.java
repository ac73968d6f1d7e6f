/*
 * Flight order with two sources. Given JSON, the constructor reads the detail keys from the
 * server; given null, it starts empty so a booking page can fill it through the setters. The JSON
 * path sets only the flight number, airline, plane type, departure time, airport and terminal,
 * arrival time, contact phone, passengers and departure date. Cities, cabin type, contact name,
 * address, postcode and print choice come only from setters.
 */
package com.teltalio.customer.enty.order;

import com.teltalio.customer.enty.Passenger;

import java.util.List;

import org.json.JSONObject;

/**
 * 机票订单：下单时由页面填写，查看详情时由服务器数据生成
 */
public class FlightOrder extends BaseOrder {

	private String companyNameBref;	//航空公司简称
	private String flightNumber;
	private String planType;		//机型
	private String fromCity;
	private String toCity;
	private String departPort;		//出发机场
	private String arrivePort;
	private String departTerm;		//出发航站楼
	private String arriveTerm;
	private String departTime;
	private String arriveTime;
	private String departDate;
	private String cabinType;
	private String contactName;
	private String contactPhone;
	private String isPrintTicket;	//是否打印行程单 Y/N
	private String contactAddress;
	private String contactMailCode;
	private List<Passenger> passengers;

	/**
	 * json可以为null（下单时的空订单）。详情数据的出发时间 dptTime 形如"日期 时间"，出发日期取其中的日期部分
	 */
	public FlightOrder(JSONObject json) {
		// BaseOrder leaves its fields null when json is null, so the empty booking order starts
		// blank.
		super(json);
		if (json != null) {
			flightNumber = json.optString("flightNo");
			companyNameBref = json.optString("companyNameBref");
			// The JSON keys differ from the field names here, e.g. planeType, dptTime and
			// contactMobile.
			planType = json.optString("planeType");
			departTime = json.optString("dptTime");
			departPort = json.optString("dptAirport");
			departTerm = json.optString("dptTerm");
			arriveTime = json.optString("arrTime");
			contactPhone = json.optString("contactMobile");
			passengers = Passenger.getPassengers(json.optJSONArray("passengers"));
			// departTime cannot be null here, since optString returns an empty string for a
			// missing key. The date is the text before the first space; with no space, or a space
			// at index 0, the whole string is used, so an empty dptTime gives an empty date.
			int index = departTime.indexOf(' ');
			departDate = index > 0 ? departTime.substring(0, index) : departTime;
		}
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public String getDepartDate() {
		return departDate;
	}

	public String getDepartPort() {
		return departPort;
	}

	public String getDepartTerm() {
		return departTerm;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setCompanyNameBref(String companyNameBref) {
		this.companyNameBref = companyNameBref;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public void setPlanType(String planType) {
		this.planType = planType;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public void setDepartPort(String departPort) {
		this.departPort = departPort;
	}

	public void setArrivePort(String arrivePort) {
		this.arrivePort = arrivePort;
	}

	public void setDepartTerm(String departTerm) {
		this.departTerm = departTerm;
	}

	public void setArriveTerm(String arriveTerm) {
		this.arriveTerm = arriveTerm;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	/**
	 * departDate and departTime are set independently here; only the constructor derives one from
	 * the other.
	 */
	public void setDepartDate(String departDate) {
		this.departDate = departDate;
	}

	public void setCabinType(String cabinType) {
		this.cabinType = cabinType;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setIsPrintTicket(String isPrintTicket) {
		this.isPrintTicket = isPrintTicket;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public void setContactMailCode(String contactMailCode) {
		this.contactMailCode = contactMailCode;
	}

	public void setPassengers(List<Passenger> passengers) {
		this.passengers = passengers;
	}
}
