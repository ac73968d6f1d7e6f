/*
 * Holds an airport's code, city, name and full and short pinyin, and passes between Android
 * components as a Parcelable. writeToParcel and CREATOR must keep the same field order, because
 * the five strings are read back by position only.
 */
package com.teltalio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 机场: 三字码, 所在城市, 机场名称, 城市全拼和简拼(用于输入提示)
 */
public class Airport implements Parcelable {

	private String code;
	private String city;
	private String airportName;
	private String pinyin;
	private String shortPinyin;

	public Airport(String code, String city, String airportName, String pinyin, String shortPinyin) {
		this.code = code;
		this.city = city;
		this.airportName = airportName;
		this.pinyin = pinyin;
		this.shortPinyin = shortPinyin;
	}

	public String getCode() {
		return code;
	}

	public String getCity() {
		return city;
	}

	public String getAirportName() {
		return airportName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	/**
	 * 输入框选中提示后填入的文字, 即城市名
	 */
	@Override
	public String toString() {
		return city;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is code, city, airportName, pinyin, shortPinyin; createFromParcel reads in
		// exactly this order, so adding or moving a field means changing both places.
		dest.writeString(code);
		dest.writeString(city);
		dest.writeString(airportName);
		dest.writeString(pinyin);
		dest.writeString(shortPinyin);
	}

	public static final Creator<Airport> CREATOR = new Creator<Airport>() {
		@Override
		public Airport createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the five reads land in the constructor
			// parameters in the order they were written.
			return new Airport(source.readString(), source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public Airport[] newArray(int size) {
			return new Airport[size];
		}
	};
}
