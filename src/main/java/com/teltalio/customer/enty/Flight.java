/*
 * Builds one flight entry from a flight-search JSON object and a query date, and turns a JSON
 * array of such objects into a list. The constructor copies the text fields and turns the
 * four-digit departure and arrival times into "HH:mm" text. It also derives a duration in minutes
 * and the departure and arrival dates, parses the cabins, and records the index of the cheapest
 * cabin that has seats. getFlights keeps only flights where such a cabin exists. The object is
 * passed as a Parcelable, so writeToParcel and CREATOR must use the same field order.
 */
package com.teltalio.customer.enty;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 航班。 服务器字段(queryticketflights的retLt): Code 航班号, Carrier 航空公司代码, CarrierName 航空公司简称,
 * DptAirport/ArrAirport 机场三字码, DptAirportName/ArrAirportName 机场名称, DptTerm/ArrTerm 航站楼,
 * DptTime/ArrTime 起降时间(HHmm), YPrice 经济舱全价, Oil 燃油费, AirportFee 机建费, PlanType 机型,
 * PlanTypeName 机型名称, Mileage 里程, Cabins 舱位列表(见Cabin)。
 * 起飞日期为查询日期; 到达时间早于起飞时间的按次日到达计算。
 */
public class Flight implements Parcelable {

	private String flightNumber;
	private String companyCode;
	private String companyNameBref;
	private String departCode;
	private String arriveCode;
	private String departName;
	private String arriveName;
	private String departTerm;
	private String arriveTerm;
	private String departTime;
	private String arriveTime;
	private String departDate;
	private String arriveDate;
	private String duration;
	private String yPrice;
	private String oilFee;
	private String airportFee;
	private String planType;
	private String planTypeName;
	private String miles;
	private ArrayList<Cabin> cabins = new ArrayList<Cabin>();
	/**
	 * Index into cabins of the cheapest cabin with seats; -1 means there is none, and getShowCabin
	 * then returns null.
	 */
	private int showCabinIndex = -1;

	/**
	 * Used only by CREATOR, which fills every field from the parcel.
	 */
	private Flight() {
	}

	public Flight(JSONObject json, Date date) {
		flightNumber = json.optString("Code");
		companyCode = json.optString("Carrier");
		// When CarrierName is missing, the carrier code is shown instead; the airport names below
		// fall back to their codes the same way.
		companyNameBref = json.optString("CarrierName", companyCode);
		departCode = json.optString("DptAirport");
		arriveCode = json.optString("ArrAirport");
		departName = json.optString("DptAirportName", departCode);
		arriveName = json.optString("ArrAirportName", arriveCode);
		departTerm = json.optString("DptTerm");
		arriveTerm = json.optString("ArrTerm");
		// Price and fee fields default to "0" when the key is missing.
		yPrice = json.optString("YPrice", "0");
		oilFee = json.optString("Oil", "0");
		airportFee = json.optString("AirportFee", "0");
		planType = json.optString("PlanType");
		planTypeName = json.optString("PlanTypeName");
		miles = json.optString("Mileage");

		String dpt = json.optString("DptTime");
		String arr = json.optString("ArrTime");
		departTime = formatTime(dpt);
		arriveTime = formatTime(arr);
		// departDate is the query date itself, formatted in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		departDate = dateFormat.format(date);
		// toMinutes returns -1 for anything that is not four digits, which skips both the duration
		// and the next-day shift below.
		int dptMinutes = toMinutes(dpt);
		int arrMinutes = toMinutes(arr);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Example: DptTime "2230" and ArrTime "0115" give 1350 and 75 minutes. The difference,
		// -1275, plus 1440 is 165 minutes, and the arrival date moves one day past the query date.
		// Equal times give 0 and the same date.
		if (dptMinutes >= 0 && arrMinutes >= 0) {
			int d = arrMinutes - dptMinutes;
			if (d < 0) {
				// 次日到达
				d += 24 * 60;
				c.add(Calendar.DATE, 1);
			}
			duration = String.valueOf(d);
		} else {
			// With either time unreadable, the duration is empty and the arrival date stays the
			// query date.
			duration = "";
		}
		arriveDate = dateFormat.format(c.getTime());

		JSONArray array = json.optJSONArray("Cabins");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo != null) {
				// Each cabin is built from its own JSON plus the flight's YPrice string.
				cabins.add(new Cabin(jo, yPrice));
			}
		}
		// 列表中显示有座的最低价舱位
		float minPrice = Float.MAX_VALUE;
		// Only cabins with seats count. The comparison is strict, so among equal face prices the
		// earliest in the list wins. A face price that does not parse as a number is skipped.
		for (int i = 0; i < cabins.size(); i++) {
			Cabin cabin = cabins.get(i);
			if (!cabin.hasSeats()) {
				continue;
			}
			try {
				float price = Float.parseFloat(cabin.getFacePrice());
				if (price < minPrice) {
					minPrice = price;
					showCabinIndex = i;
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * 解析航班列表, 没有可订舱位的航班不列出
	 */
	public static List<Flight> getFlights(JSONArray array, Date date) {
		// A null array gives an empty list. Entries that are not objects are skipped, and flights
		// whose getShowCabin is null are dropped, so every returned flight has a cabin to show.
		List<Flight> flights = new ArrayList<Flight>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				Flight f = new Flight(json, date);
				if (f.getShowCabin() != null) {
					flights.add(f);
				}
			}
		}
		return flights;
	}

	/** "0650" -> "06:50" */
	private static String formatTime(String hhmm) {
		// Only exactly four digits are reformatted; any other text, including an empty string,
		// comes back unchanged, and null stays null.
		if (hhmm != null && hhmm.matches("[0-9]{4}")) {
			return hhmm.substring(0, 2) + ":" + hhmm.substring(2);
		}
		return hhmm;
	}

	private static int toMinutes(String hhmm) {
		if (hhmm != null && hhmm.matches("[0-9]{4}")) {
			// Minutes since midnight, e.g. "0650" gives 6 * 60 + 50 = 410.
			return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2));
		}
		return -1;
	}

	/**
	 * 列表中显示的舱位, 没有可订舱位时为null
	 */
	public Cabin getShowCabin() {
		return showCabinIndex >= 0 ? cabins.get(showCabinIndex) : null;
	}

	/** 起飞时间 HH:mm */
	public String getDepartTime() {
		return departTime;
	}

	/** 到达时间 HH:mm */
	public String getArriveTime() {
		return arriveTime;
	}

	/** 起飞日期 yyyy-MM-dd */
	public String getDepartDate() {
		return departDate;
	}

	/** 到达日期 yyyy-MM-dd */
	public String getArriveDate() {
		return arriveDate;
	}

	public String getDepartName() {
		return departName;
	}

	public String getArriveName() {
		return arriveName;
	}

	public String getDepartTerm() {
		return departTerm;
	}

	public String getArriveTerm() {
		return arriveTerm;
	}

	public String getDepartCode() {
		return departCode;
	}

	public String getArriveCode() {
		return arriveCode;
	}

	public String getCompanyNameBref() {
		return companyNameBref;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public String getPlanType() {
		return planType;
	}

	public String getPlanTypeName() {
		return planTypeName;
	}

	public String getAirportFee() {
		return airportFee;
	}

	public String getOilFee() {
		return oilFee;
	}

	/** 飞行时间(分钟) */
	public String getDuration() {
		return duration;
	}

	public String getMiles() {
		return miles;
	}

	public String getyPrice() {
		return yPrice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout CREATOR reads back; adding or moving a field means changing
		// both places.
		dest.writeString(flightNumber);
		dest.writeString(companyCode);
		dest.writeString(companyNameBref);
		dest.writeString(departCode);
		dest.writeString(arriveCode);
		dest.writeString(departName);
		dest.writeString(arriveName);
		dest.writeString(departTerm);
		dest.writeString(arriveTerm);
		dest.writeString(departTime);
		dest.writeString(arriveTime);
		dest.writeString(departDate);
		dest.writeString(arriveDate);
		dest.writeString(duration);
		dest.writeString(yPrice);
		dest.writeString(oilFee);
		dest.writeString(airportFee);
		dest.writeString(planType);
		dest.writeString(planTypeName);
		dest.writeString(miles);
		// The list goes through Java serialization, so every Cabin in it must be serializable for
		// this call to succeed.
		dest.writeSerializable(cabins);
		// The index is only meaningful together with the cabin list written just before it.
		dest.writeInt(showCabinIndex);
	}

	public static final Creator<Flight> CREATOR = new Creator<Flight>() {
		@SuppressWarnings("unchecked")
		@Override
		public Flight createFromParcel(Parcel source) {
			// 读取顺序与writeToParcel一致
			Flight f = new Flight();
			f.flightNumber = source.readString();
			f.companyCode = source.readString();
			f.companyNameBref = source.readString();
			f.departCode = source.readString();
			f.arriveCode = source.readString();
			f.departName = source.readString();
			f.arriveName = source.readString();
			f.departTerm = source.readString();
			f.arriveTerm = source.readString();
			f.departTime = source.readString();
			f.arriveTime = source.readString();
			f.departDate = source.readString();
			f.arriveDate = source.readString();
			f.duration = source.readString();
			f.yPrice = source.readString();
			f.oilFee = source.readString();
			f.airportFee = source.readString();
			f.planType = source.readString();
			f.planTypeName = source.readString();
			f.miles = source.readString();
			// The cast matches the ArrayList written by writeToParcel.
			f.cabins = (ArrayList<Cabin>) source.readSerializable();
			f.showCabinIndex = source.readInt();
			return f;
		}

		@Override
		public Flight[] newArray(int size) {
			return new Flight[size];
		}
	};
}
