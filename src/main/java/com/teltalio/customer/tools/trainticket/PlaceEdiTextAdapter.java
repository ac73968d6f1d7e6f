/*
 * Shows place suggestions under an input box as the user types. The Filter's performFiltering runs
 * every entry of places through the subclass's matches(). publishResults then swaps the matches
 * into datas and tells the list to redraw. getView draws each row with getItemText, and
 * convertResultToString gives getInputText, which fills the box when a row is picked.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点(车站、机场城市)输入提示: 从全部地点中列出与输入开头匹配的, 子类决定怎样匹配、
 * 每行显示什么、选中后输入框填入什么。
 */
public abstract class PlaceEdiTextAdapter<T> extends BaseAdapter implements Filterable {
	/**
	 * Full list of candidates, kept as passed in and only read by the filter.
	 */
	private List<T> places;
	/**
	 * Rows currently shown. It starts empty, so getCount is 0 until the first filtering publishes
	 * results.
	 */
	private List<T> datas = new ArrayList<T>();
	private LayoutInflater inflater;
	/**
	 * Built on the first getFilter call and reused, so every request goes to one Filter.
	 */
	private Filter filter;

	public PlaceEdiTextAdapter(Context context, List<T> places) {
		this.places = places;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * @param s 去掉首尾空格的输入
	 * @param lower s 的小写, 用于拼音匹配
	 */
	protected abstract boolean matches(T place, String s, String lower);

	/** 提示列表中一行的文字 */
	protected abstract String getItemText(T place);

	/** 选中后输入框填入的文字 */
	protected abstract String getInputText(T place);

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
		// There is no stable id, so a row's id is its position in datas.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused through convertView. This platform layout's root is a TextView,
			// which is what lets the cast below work.
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(getItemText(datas.get(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					// Null or empty input leaves result empty, so no suggestions show.
					if (constraint != null && constraint.length() > 0) {
						// Input of only spaces trims to "", which is passed to matches as is. With
						// startsWith, as in TrainStationEdiTextAdapter, every place then matches.
						String s = constraint.toString().trim();
						// Lowered once here rather than once per place inside matches.
						String lower = s.toLowerCase();
						for (T p : places) {
							if (matches(p, s, lower)) {
								result.add(p);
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
					// datas is replaced by the new list, not edited in place.
					datas = (List<T>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						// An empty result invalidates the data set instead of only reporting a
						// change.
						notifyDataSetInvalidated();
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// resultValue is one of the objects taken from datas, so the cast to T holds.
					return getInputText((T) resultValue);
				}
			};
		}
		return filter;
	}
}
