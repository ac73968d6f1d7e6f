/*
 * Holds one train from a train search: station names, times parsed from "HH:mm" text into Date, a
 * travel time in minutes, seat classes keyed by seat type, and optionally its stop list.
 * getDefaultSeat picks the seat shown in a list. updateMorTicket merges a newer seat query into
 * the existing seat objects. The object is a Parcelable, so writeToParcel and CREATOR share one
 * field order.
 */
package com.teltalio.customer.enty;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车次。 字段(由Pay整理): Code 车次, StartTime 始发时间,
 * FromStation/FromTime 乘车站及发车时间, ArriveStation/ArriveTime 到达站及到达时间(时间均为HH:mm),
 * CostTime 历时(HH:mm), Seats 席别列表(见TrainSeat), Stations 经停站列表(见TrainStation, 只有单车次查询才有)。
 */
public class TrainNum implements Parcelable {

	private String code;
	private Date startTime;
	private String dstStation;
	private Date dstTime;
	private String arriveStation;
	private Date arriveTime;
	/**
	 * Stays -1 when CostTime is missing or cannot be parsed.
	 */
	private long costTime = -1;
	/**
	 * Keyed by seat type with insertion order kept; getDefaultSeat and updateMorTicket walk it in
	 * that order.
	 */
	private LinkedHashMap<Integer, TrainSeat> mTrainSeats = new LinkedHashMap<Integer, TrainSeat>();
	private List<TrainStation> mTrainStation = null;

	private TrainNum() {
	}

	public TrainNum(JSONObject json) {
		code = json.optString("Code");
		startTime = parseTime(json.optString("StartTime"));
		dstStation = json.optString("FromStation");
		dstTime = parseTime(json.optString("FromTime"));
		arriveStation = json.optString("ArriveStation");
		arriveTime = parseTime(json.optString("ArriveTime"));
		Date cost = parseTime(json.optString("CostTime"));
		if (cost != null) {
			// A parsed "HH:mm" lands on the first day of the month, so getDate() - 1 counts the
			// whole days the lenient parser rolled over. Example: "02:35" gives (0 * 24 + 2) * 60
			// + 35 = 155, and "26:10" rolls into the next day and gives (1 * 24 + 2) * 60 + 10 =
			// 1570.
			costTime = ((cost.getDate() - 1) * 24L + cost.getHours()) * 60 + cost.getMinutes();
		}
		JSONArray seats = json.optJSONArray("Seats");
		for (int i = 0; seats != null && i < seats.length(); i++) {
			JSONObject jo = seats.optJSONObject(i);
			if (jo != null) {
				TrainSeat seat = new TrainSeat(jo);
				// A later seat with the same type replaces the earlier value but keeps its
				// position.
				mTrainSeats.put(seat.getType(), seat);
			}
		}
		JSONArray stations = json.optJSONArray("Stations");
		if (stations != null) {
			mTrainStation = TrainStation.getStations(stations);
		}
	}

	/**
	 * 解析车次列表, 空数组返回null
	 */
	public static List<TrainNum> getTrainNums(JSONArray array) {
		// Unlike the other list parsers here, an absent or empty array returns null, not an empty
		// list; entries that are not objects are skipped.
		if (array == null || array.length() <= 0) {
			return null;
		}
		List<TrainNum> trainNums = new ArrayList<TrainNum>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				trainNums.add(new TrainNum(json));
			}
		}
		return trainNums;
	}

	private static Date parseTime(String time) {
		if (time == null || time.length() == 0) {
			return null;
		}
		try {
			// Text that cannot be parsed gives null instead of an exception.
			return new SimpleDateFormat("HH:mm").parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getCode() {
		return code;
	}

	/** 历时(分钟), -1表示未知 */
	public long getCostTime() {
		return costTime;
	}

	/** 始发时间 */
	public Date getStartTime() {
		return startTime;
	}

	/** 乘车站发车时间 */
	public Date getDstTime() {
		return dstTime;
	}

	public Date getArriveTime() {
		return arriveTime;
	}

	public String getDstStation() {
		return dstStation;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	/**
	 * 列表中显示的席别: 有余票的最低价席别, 全部无票时为null
	 */
	public TrainSeat getDefaultSeat() {
		TrainSeat result = null;
		for (TrainSeat seat : mTrainSeats.values()) {
			// Only seats with tickets left count, and the strict comparison keeps the earlier seat
			// on equal prices. Example: seats at 150 with none left, 200 and 180 with tickets give
			// the 180 seat.
			if (seat.getMore() > 0 && (result == null || seat.getSelectPrice() < result.getSelectPrice())) {
				result = seat;
			}
		}
		return result;
	}

	public Map<Integer, TrainSeat> getmTrainSeats() {
		return mTrainSeats;
	}

	public List<TrainStation> getmTrainStation() {
		return mTrainStation;
	}

	public void setmTrainStation(List<TrainStation> mTrainStation) {
		this.mTrainStation = mTrainStation;
	}

	/**
	 * 用新查询到的席别更新余票和票价: 新结果中没有的席别余票记为0, 新出现的席别加入
	 */
	public void updateMorTicket(Map<Integer, TrainSeat> seats) {
		// Existing seat objects are changed in place, so anyone holding them sees the new count
		// and price list.
		for (Map.Entry<Integer, TrainSeat> entry : mTrainSeats.entrySet()) {
			TrainSeat fresh = seats.get(entry.getKey());
			if (fresh != null) {
				entry.getValue().setMore(fresh.getMore());
				entry.getValue().setPrice(fresh.getPrice());
			} else {
				// A seat type missing from the newer query is treated as sold out.
				entry.getValue().setMore(0);
			}
		}
		for (Map.Entry<Integer, TrainSeat> entry : seats.entrySet()) {
			if (!mTrainSeats.containsKey(entry.getKey())) {
				// New types are appended at the end and share the object from the given map.
				mTrainSeats.put(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeSerializable(startTime);
		dest.writeString(dstStation);
		dest.writeSerializable(dstTime);
		dest.writeString(arriveStation);
		dest.writeSerializable(arriveTime);
		dest.writeLong(costTime);
		dest.writeSerializable(mTrainSeats);
		// Copied into an ArrayList so it can be written as a Serializable whatever List type it
		// is; null is written as null.
		dest.writeSerializable(mTrainStation == null ? null : new ArrayList<TrainStation>(mTrainStation));
	}

	public static final Creator<TrainNum> CREATOR = new Creator<TrainNum>() {
		@SuppressWarnings("unchecked")
		@Override
		public TrainNum createFromParcel(Parcel source) {
			// 读取顺序与writeToParcel一致
			TrainNum t = new TrainNum();
			t.code = source.readString();
			t.startTime = (Date) source.readSerializable();
			t.dstStation = source.readString();
			t.dstTime = (Date) source.readSerializable();
			t.arriveStation = source.readString();
			t.arriveTime = (Date) source.readSerializable();
			t.costTime = source.readLong();
			t.mTrainSeats = (LinkedHashMap<Integer, TrainSeat>) source.readSerializable();
			t.mTrainStation = (List<TrainStation>) source.readSerializable();
			return t;
		}

		@Override
		public TrainNum[] newArray(int size) {
			return new TrainNum[size];
		}
	};
}
