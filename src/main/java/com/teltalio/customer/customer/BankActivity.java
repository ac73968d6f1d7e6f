/*
 * Fetches a bank list off the UI thread, shows each bank's name as a row, and returns the tapped
 * bank to the caller. onCreate starts the request. The task's result step fills the shared banks
 * field and attaches the adapter. The click handler reads the Bank stored as the row's tag and
 * finishes with it as the "result" extra.
 */
package com.teltalio.customer.customer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.enty.Bank;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.util.List;

import org.json.JSONArray;

public class BankActivity extends WeijinBaseActivity implements AdapterView.OnItemClickListener {

	private ListView list;
	/**
	 * Stays null until the request succeeds, and the adapter is attached only when it holds at
	 * least one bank, so getCount and getItem never see null.
	 */
	private List<Bank> banks;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank);
		setLeft(R.drawable.icon_arrow_left,"");
		list = (ListView)findViewById(com.teltalio.fastpayment.R.id.list);
		list.setOnItemClickListener(this);
		getDatas();
	}
	private void getDatas()
	{
		new CustomerAsyncTask(this)
		{
			// Written in doInBack and read in onPosExcute; a failure is replaced with a flag-0
			// Response, so it is set either way.
			Response res;
			@Override
			public void onPrepare() {
				setMessage("正在查询数据...");
				super.onPrepare();
			}
			@Override
			public void doInBack() {
				try {
					res = BankActivity.this.getApi().getBanks(BankActivity.this);
				} catch (PayException e) {
					e.printStackTrace();
					// Turning the exception into a flag-0 Response lets onPosExcute report API
					// exceptions and error responses the same way.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(res.flag == 0)
				{
					BankActivity.this.showMsg(res.errorMsg);
				}
				else
				{
					banks = Bank.getList((JSONArray)res.data);
					// An empty or null list leaves the ListView without an adapter, so no rows and
					// no message appear.
					if(banks != null && banks.size() > 0)
					{
						Adapter adapter = new Adapter();
						list.setAdapter(adapter);
					}
				}
			}
		}.excute();
	}
	private class Adapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return banks.size();
		}
		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				convertView = new TextView(BankActivity.this);
				((TextView)convertView).setTextColor(Color.BLACK);
				((TextView)convertView).setBackgroundColor(Color.WHITE);
				((TextView)convertView).setPadding(20, 20, 20, 20);
				((TextView)convertView).setTextSize(17);
				((TextView)convertView).getPaint().setFakeBoldText(true);
			}
			Bank b = (Bank)getItem(position);
			((TextView)convertView).setText(b.getName());
			((TextView)convertView).setTag(b);
			return convertView;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bank b = (Bank)view.getTag();
		Intent inent = new Intent();
		inent.putExtra("result", b);
		setResult(RESULT_OK, inent);
		finish();
	}

}
