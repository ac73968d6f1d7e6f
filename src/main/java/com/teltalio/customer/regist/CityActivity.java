/*
 * Shows a list of City objects passed in the "cities" extra and returns the one the user taps.
 * Each row is a plain TextView whose tag holds its City. The click handler reads the choice from
 * the tapped view rather than from the list, puts it under "city" in the result with RESULT_OK,
 * and then calls doLeft.
 */
package com.teltalio.customer.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.City;

import java.util.List;

public class CityActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {

	
	private ListView list;
	private List<Object> cities;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bank);
		cities = (List<Object>) getIntent().getSerializableExtra("cities");
		setLeft(R.drawable.icon_arrow_left, "");
		list = (ListView) findViewById(com.teltalio.fastpayment.R.id.list);
		list.setOnItemClickListener(this);
		// With a null or empty extra no adapter is set, so the list stays blank.
		if (cities != null && cities.size() > 0) {
			Adapter adapter = new Adapter();
			list.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag was set in getView, so it is the City shown in the tapped row.
		City mCity = (City) view.getTag();
		Intent intent = new Intent();
		intent.putExtra("city", mCity);
		setResult(RESULT_OK,intent);
		doLeft();
	}
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its styling, so only its text and tag are reset below.
			if (convertView == null) {
				convertView = new TextView(CityActivity.this);
				((TextView)convertView).setTextColor(0xFF000000);
				((TextView)convertView).setBackgroundColor(0xFFFFFFFF);
				((TextView)convertView).setPadding(20, 20, 20, 20);
				((TextView)convertView).setTextSize(17);
				((TextView)convertView).getPaint().setFakeBoldText(true);
			}
			City mCity = (City) getItem(position);
			((TextView)convertView).setText(mCity.getName());
			((TextView)convertView).setTag(mCity);
			return convertView;

		}
	}
}
