package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.teltalio.model.Station;

import java.util.ArrayList;
import java.util.List;

/**
 * 车站输入提示: 按站名, 拼音或简拼的开头匹配。 选中后输入框填入站名。
 */
public class TrainStationEdiTextAdapter extends BaseAdapter implements Filterable {
	private List<Station> stations;
	private List<Station> datas = new ArrayList<Station>();
	private LayoutInflater inflater;
	private Filter filter;

	public TrainStationEdiTextAdapter(Context context, List<Station> stations) {
		this.stations = stations;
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
		((TextView) convertView).setText(datas.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<Station> result = new ArrayList<Station>();
					if (constraint != null && constraint.length() > 0) {
						String s = constraint.toString().trim();
						String lower = s.toLowerCase();
						for (Station st : stations) {
							if (st.getName().startsWith(s) || st.getPinyin().startsWith(lower)
									|| st.getShortPinyin().startsWith(lower)) {
								result.add(st);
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
					datas = (List<Station>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					return ((Station) resultValue).getName();
				}
			};
		}
		return filter;
	}
}
