/*
 * Lists Product names in a single-choice ListView under a card-balance heading. The inner Adapter
 * reads mPayProducts directly and draws each row as a plain TextView. Tapping a row looks up its
 * Product by position and closes the screen.
 */
package com.teltalio.customer.tools;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.zykj.R;

import java.util.ArrayList;

public class ChoiceQueryCardBalanceActivity extends WeijinBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView tvContent;

	private ArrayList<Product> mPayProducts = new ArrayList<Product>();
	private BaseAdapter adapter;

	public static final int PAGE_INDEX_CHAXUN = 1;

	public static void open(Context context,
			ArrayList<Product> payProducts) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choice_channel);
		init();
	}

	private void init() {

		mListView = (ListView) findViewById(R.id.channels_list);
		mListView.setOnItemClickListener(this);

		tvContent = (TextView) findViewById(R.id.recharge_content);
		tvContent.setText("查询卡余额");

		adapter = new Adapter();
		mListView.setAdapter(adapter);
		// Single-choice mode lets the list mark one row as checked at a time.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("查询卡余额");
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Indexes mPayProducts directly, so getItem and onItemClick agree on positions, and each row's
	 * id is simply its position.
	 */
	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPayProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return mPayProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Styling happens only when a new TextView is created; a recycled view keeps its style
			// and receives only the new text.
			if (convertView == null) {
				// Only TextViews are created here, so every recycled convertView is a TextView and
				// the casts below hold.
				convertView = new TextView(ChoiceQueryCardBalanceActivity.this);
				((TextView) convertView).setTextSize(18);
				((TextView) convertView).setTextColor(Color.BLACK);
				((TextView) convertView).setBackgroundColor(Color
						.parseColor("#E1E1E1"));
				convertView.setPadding(10, 10, 10, 10);
			}

			Product mProduct = (Product) getItem(position);
			((TextView) convertView).setText(mProduct.getpName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes mPayProducts in the same way as the adapter's getItem.
		Product product = mPayProducts.get(position);
		finish();
	}
}
