/*
 * Lists the recharge products passed in the launching intent. When one is tapped, it opens
 * BindCardRechargeActivity with that product's id and the carried-over amount, then closes itself.
 * The amount is also formatted into the header through a string resource. The Adapter reads the
 * same products field that init fills from the intent, so init assigns it before the adapter is
 * bound.
 */
package com.teltalio.customer.bindcardrecharge;

import android.content.Context;
import android.content.Intent;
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

public class ChoiceBindCardRechargeActivity extends WeijinBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private Adapter adapter;
	private TextView tvContent;

	/**
	 * init replaces this with the list from the intent; the empty list only exists until then.
	 */
	private ArrayList<Product> mPayProducts = new ArrayList<Product>();

	public static void open(Context context, ArrayList<Product> p,
			String amount) {
		Intent intent = new Intent(context, ChoiceBindCardRechargeActivity.class);
		intent.putExtra("products", p);
		intent.putExtra("amount", amount);
		context.startActivity(intent);
	}

	public static final int PAGE_INDEX = 2;
	private String amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_channel);
		init();
	}

	private void init() {
		amount = getIntent().getStringExtra("amount");
		// The list travels as a Serializable extra, so every Product in it has to be serializable
		// when open puts it in the intent.
		mPayProducts = (ArrayList<Product>) getIntent().getSerializableExtra("products");
		mListView = (ListView) findViewById(R.id.channels_list);
		mListView.setOnItemClickListener(this);

		tvContent = (TextView) findViewById(R.id.recharge_content);
		String str = getResources().getString(R.string.choice_channel_content);
		// The resource string is used as a format pattern, with the amount string as it was
		// received as its argument.
		tvContent.setText(String.format(str, amount));

		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		this.setLeft(R.drawable.icon_arrow_left);
		this.setCenter("绑定卡充值");
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	@Override
	public void onClick(View v) {

	}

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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are plain TextViews that are styled once when created. Recycled rows keep
				// that styling and only get new text.
				convertView = new TextView(ChoiceBindCardRechargeActivity.this);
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
		// No header views are added to this list, so the tapped position maps straight onto
		// mPayProducts.
		Product p = mPayProducts.get(position);
		BindCardRechargeActivity.open(ChoiceBindCardRechargeActivity.this,
				p.getPID(), amount);
		// Finishing removes the chooser, so going back from the recharge screen returns to the
		// screen before this one.
		finish();
	}
}
