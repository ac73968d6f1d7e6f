package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teltalio.model.Airport;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市输入提示: 按城市名, 拼音, 简拼或三字码的开头匹配。 选中后输入框填入城市名。
 */
public class AirportEdiTextAdapter extends BaseAdapter implements Filterable {
	private List<Airport> airports;
	private List<Airport> datas = new ArrayList<Airport>();
	private LayoutInflater inflater;
	private Filter filter;

	public AirportEdiTextAdapter(Context context, List<Airport> airports) {
		this.airports = airports;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		Airport a = datas.get(position);
		((TextView) convertView).setText(a.getCity() + "  " + a.getAirportName() + "(" + a.getCode() + ")");
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<Airport> result = new ArrayList<Airport>();
					if (constraint != null && constraint.length() > 0) {
						String s = constraint.toString().trim();
						String lower = s.toLowerCase();
						for (Airport a : airports) {
							if (a.getCity().startsWith(s) || a.getPinyin().startsWith(lower)
									|| a.getShortPinyin().startsWith(lower)
									|| a.getCode().toLowerCase().startsWith(lower)) {
								result.add(a);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					datas = (List<Airport>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((Airport) resultValue).getCity();
				}
			};
		}
		return filter;
	}
}
