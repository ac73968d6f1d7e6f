/*
 * Lets the user pick a province and then one of its cities, and returns both to its caller. The
 * province list is loaded through LoadAssetUtil.loadPC inside a CustomerAsyncTask, and the adapter
 * is attached only in onPosExcute, after pcs has been filled. Tapping a province stores it in
 * selectProvince and opens CityActivity with that province's cities. When that activity answers
 * RESULT_OK, the stored province and the returned city are sent back as "province" and "city".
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
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.City;
import com.teltalio.model.Province;
import com.teltalio.util.LoadAssetUtil;

import java.io.Serializable;
import java.util.List;

public class ProviceActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {

	
	private ListView list;
	/**
	 * Filled only by the load task, and the adapter reads it, so it must be set before the adapter
	 * is created.
	 */
	private List<Object> pcs;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bank);

		setLeft(R.drawable.icon_arrow_left, "");
		list = (ListView) findViewById(com.teltalio.fastpayment.R.id.list);
		list.setOnItemClickListener(this);
		getDatas();
	}
	private void getDatas(){
		new CustomerAsyncTask(this){
			@Override
			public void onPrepare() {
				setMessage("正在查询数据...");
				super.onPrepare();
			}
			@Override
			public void doInBack() {
				pcs = LoadAssetUtil.loadPC(ProviceActivity.this);
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				Adapter adapter = new Adapter();
				list.setAdapter(adapter);
			}
		}.excute();
	}
	/**
	 * Kept between the tap and onActivityResult so the province can be sent back together with the
	 * city chosen later.
	 */
	private Province selectProvince;
	private City selectCity;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectProvince = (Province) view.getTag();
		Intent intent = new Intent(this,CityActivity.class);
		// The province's cities go across as a Serializable extra, which CityActivity reads back
		// as its "cities" list.
		intent.putExtra("cities",(Serializable) ((Province)selectProvince).getCities());
		startActivityForResult(intent, 0);
	}
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pcs.size();
		}

		@Override
		public Object getItem(int position) {
			return pcs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new TextView(ProviceActivity.this);
				((TextView)convertView).setTextColor(0xFF000000);
				((TextView)convertView).setBackgroundColor(0xFFFFFFFF);
				((TextView)convertView).setPadding(20, 20, 20, 20);
				((TextView)convertView).setTextSize(17);
				((TextView)convertView).getPaint().setFakeBoldText(true);
			}
			Province mProvince = (Province) getItem(position);
			((TextView)convertView).setText(mProvince.getName());
			((TextView)convertView).setTag(mProvince);
			return convertView;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On any other result code nothing is returned, and this screen stays on the province
		// list.
		if(resultCode == RESULT_OK){
			selectCity = (City) data.getSerializableExtra("city");
			Intent intent = new Intent();
			intent.putExtra("province",selectProvince);
			intent.putExtra("city", selectCity);
			setResult(RESULT_OK,intent);
			doLeft();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
