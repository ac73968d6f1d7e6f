/*
 * Matches stations for the shared suggestion adapter and shows and fills in each station's name.
 * Input such as "BJ" is compared as typed against the name, and as "bj" against both pinyin forms.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;

import com.teltalio.model.Station;

import java.util.List;

/**
 * 车站输入提示: 按站名, 拼音或简拼的开头匹配。 选中后输入框填入站名。
 */
public class TrainStationEdiTextAdapter extends PlaceEdiTextAdapter<Station> {

	public TrainStationEdiTextAdapter(Context context, List<Station> stations) {
		super(context, stations);
	}

	@Override
	protected boolean matches(Station st, String s, String lower) {
		// A station is kept if any one of the three starts with the input. The name check keeps
		// the typed case, while the two pinyin checks use the lowered form.
		return st.getName().startsWith(s) || st.getPinyin().startsWith(lower)
				|| st.getShortPinyin().startsWith(lower);
	}

	@Override
	protected String getItemText(Station st) {
		return st.getName();
	}

	@Override
	protected String getInputText(Station st) {
		return st.getName();
	}
}
