/*
 * Fetches the products for a product code and optional menu code, then routes the user to the
 * matching purchase flow. onCreate starts the background query before any layout is set. With no
 * products or an error it shows a message and closes; with exactly one product it hands that
 * product straight to ProductProcessController and closes. Only with two or more does it inflate
 * the list layout, wire the adapter and let the user pick. The adapter and the item click handler
 * share the parsed list in mPayProducts.
 */
package com.teltalio.customer.customer.fragment;

import android.app.Activity;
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

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.controller.ProductProcessController;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.GameProduct;
import com.teltalio.customer.enty.PhoneRechargeProduct;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.SystemConfig.ProductCode;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ProductsActivity extends WeijinBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	public static final int PAGE_INDEX = 2;
	private ListView mListView;

	private TextView tvContent;
	private Adapter adapter;
	private String menuCode;
	private String code;
	private String content;

	/**
	 * The context must be an Activity because it is cast before starting. The code selects the
	 * parser and is sent with menuCode to the product query; content is shown above the list.
	 */
	public static void open(Context context,String code,String menuCode,String content) {
		Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("content", content);
		intent.putExtra("menuCode",menuCode);
		((Activity) context).startActivity(intent);
	}
	
	/**
	 * Variant without a menu code; onCreate then turns the missing extra into an empty string.
	 */
	public static void open(Context context,String code,String content) {
		Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("content", content);
		((Activity) context).startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		code = getIntent().getStringExtra("code");
		menuCode = getIntent().getStringExtra("menuCode");
		// Normalises a missing menuCode to "" before it is passed to the query.
		menuCode = StringUtil.isEmpty(menuCode)?"":menuCode;
		getProduct();
	}
	
	/**
	 * Called only after setContentView(R.layout.choice_channel), because every view it looks up
	 * lives in that layout.
	 */
	private void init(){
		content = getIntent().getStringExtra("content");
		mListView = (ListView) findViewById(R.id.channels_list);
		mListView.setOnItemClickListener(this);
		tvContent = (TextView) findViewById(R.id.recharge_content);
		tvContent.setText(content);
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		setLeft(R.drawable.icon_arrow_left);
		setCenter("选择产品");
	}

	@Override
	public void onClick(View v) {
	}

	
	/**
	 * Parsed products from the last successful query; null until then, which the adapter reports
	 * as zero rows.
	 */
	private List<Product> mPayProducts = null;
	/**
	 * 根据查询款项从网络获取产品列表
	 */
	private void getProduct() {

		CustomerAsyncTask mTask = new CustomerAsyncTask(this) {

			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在查询产品...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					// A PayException is caught and turned into a Response with flag 0 and its
					// message, so onPosExcute handles it the same way as a server-side failure.
					res = ProductsActivity.this.getApi().getProductList(ProductsActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							ProductsActivity.this.code,ProductsActivity.this.menuCode);
				} catch (PayException e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if (res.flag == 0) {
					getProductsError(res);
				} else {
					getProductsSucess(res);
				}
			}
		};
		mTask.excute();
	}

	private void getProductsSucess(Response res) {
		// Phone and game recharge codes use their own product parsers; any other code falls back
		// to the generic Product parser.
		if (code.equals(ProductCode.PhoneRechargeCode)){
			mPayProducts = PhoneRechargeProduct.getProducts((JSONArray)res.data);
		}else if(code.equals(ProductCode.GameRecharge)){
			mPayProducts = GameProduct.getProducts((JSONArray)res.data);
		}else{
			mPayProducts = (ArrayList) Product.getProducts((JSONArray)res.data);
		}
		
		if (mPayProducts == null || mPayProducts.size() <= 0) {
			showMsg("当前没有可用产品!");
			finish();
		} else {
			// One product skips the chooser: it is processed at once and this screen closes. With
			// two or more, the list layout is set only now, and init() wires it to the already
			// filled mPayProducts.
			if(mPayProducts.size() == 1){
				ProductProcessController.process(ProductsActivity.this,code, mPayProducts.get(0),null);
				finish();
			}else{
				setContentView(R.layout.choice_channel);
				init();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void getProductsError(Response res) {
		if (res != null) {
			showMsg(res.errorCode + ":" + res.errorMsg);
			finish();
		}
	}
	
	@Override
	protected void doLeft() {
		super.doLeft();
		setResult(Activity.RESULT_CANCELED);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPayProducts != null ? mPayProducts.size() : 0;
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
			// Rows are plain TextViews styled once when created; recycled rows keep that styling
			// and only get new text.
			if (convertView == null) {
				convertView = new TextView(ProductsActivity.this);
				((TextView)convertView).setTextSize(18);
				((TextView)convertView).setTextColor(Color.BLACK);
				((TextView)convertView).setBackgroundColor(Color.parseColor("#E1E1E1"));
				convertView.setPadding(10, 10, 10, 10);
			}
			Product mProduct = (Product) getItem(position);
			((TextView) convertView).setText(mProduct.getpName());
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// index is the clicked row, which matches the position in mPayProducts because the adapter
		// maps rows one to one; the activity stays open after processing.
		Product p = mPayProducts.get(index);
		ProductProcessController.process(ProductsActivity.this,code, p,null);
	}
}
