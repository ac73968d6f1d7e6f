/*
 * Supplies airport matching to the generic place-suggestion adapter. Typed text matches by prefix,
 * each row shows city, airport name and code, and picking a row puts only the city into the input.
 */
package com.teltalio.customer.tools.flightticket;

import android.content.Context;

import com.teltalio.customer.tools.trainticket.PlaceEdiTextAdapter;
import com.teltalio.model.Airport;

import java.util.List;

/**
 * 城市输入提示: 按城市名, 拼音, 简拼或三字码的开头匹配。 选中后输入框填入城市名。
 */
public class AirportEdiTextAdapter extends PlaceEdiTextAdapter<Airport> {

	public AirportEdiTextAdapter(Context context, List<Airport> airports) {
		super(context, airports);
	}

	@Override
	protected boolean matches(Airport a, String s, String lower) {
		// City is compared with the raw text. Pinyin, short pinyin and the lower-cased code are
		// compared with the lower argument.
		return a.getCity().startsWith(s) || a.getPinyin().startsWith(lower)
				|| a.getShortPinyin().startsWith(lower)
				|| a.getCode().toLowerCase().startsWith(lower);
	}

	@Override
	protected String getItemText(Airport a) {
		return a.getCity() + "  " + a.getAirportName() + "(" + a.getCode() + ")";
	}

	@Override
	protected String getInputText(Airport a) {
		return a.getCity();
	}
}
