/*
 * Lets the user pick one of several account recharge products received from the launching intent,
 * and forwards the choice with the amount to AccountRechargeActivity. init reads the amount and
 * product list from the intent, fills the header from a format string resource, and binds an
 * adapter that reads the same product field. A tap builds a parameter list holding only the
 * amount, opens the recharge screen with the chosen product, and finishes this chooser.
 */
package com.teltalio.customer.collection;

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
import com.teltalio.customer.tools.AccountRechargeActivity;
import com.teltalio.customer.zykj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists products with the same layout and row style as the bind-card chooser. The amount appears
 * in the header text and is passed on with the choice.
 */
public class ChoiceAccountRechargeActivity extends WeijinBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private Adapter adapter;
	private TextView tvContent;

	/**
	 * init replaces this with the list from the intent; until then the adapter would see an empty
	 * list.
	 */
	private ArrayList<Product> mPayProducts = new ArrayList<Product>();

	public static void open(Context context, ArrayList<Product> p,
			String amount) {
		Intent intent = new Intent(context, ChoiceAccountRechargeActivity.class);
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
		// The list arrives as a Serializable extra, so the Product elements put in by open have to
		// be serializable.
		mPayProducts = (ArrayList<Product>) getIntent().getSerializableExtra("products");
		mListView = (ListView) findViewById(R.id.channels_list);
		mListView.setOnItemClickListener(this);

		tvContent = (TextView) findViewById(R.id.recharge_content);
		String str = getResources().getString(R.string.choice_channel_content);
		// The format pattern receives the amount string unchanged as its argument.
		tvContent.setText(String.format(str, amount));

		adapter = new Adapter();
		mListView.setAdapter(adapter);
		// Single-choice mode is set, but a tap leaves the screen at once, so this class never
		// reads the checked item.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		setLeft(R.drawable.icon_arrow_left);
		setCenter("付款");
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
			// Reads the field on each call, so the count follows whatever list init assigned.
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
			if (convertView == null) {
				// A new row is styled only when no recycled view is given; reused rows keep their
				// style and only get new text.
				convertView = new TextView(ChoiceAccountRechargeActivity.this);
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
		// AccountRechargeActivity receives its extra values as a generic list; here it holds one
		// entry, the amount string, at index 0.
		List<Object> params = new ArrayList<Object>();
		params.add(amount);
		AccountRechargeActivity.open(this, mPayProducts.get(position), params);
		// The chooser is closed once the recharge screen is opened, so going back skips it.
		finish();
	}
}
