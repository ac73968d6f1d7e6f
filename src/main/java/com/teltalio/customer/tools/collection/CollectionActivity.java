/*
 * Face-to-face collection: the merchant enters an amount to create a collection order, the paying
 * member enters a pay password, and the order can be queried again to see its status. All three
 * actions go through request, which runs one API call on a background task and, on success,
 * renders the returned order with showOrder. showOrder stores OrderID, and the pay and query calls
 * then send it. The amount field may be pre-filled from the first launch parameter.
 */
package com.teltalio.customer.tools.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.PayPasswdActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 当面收(会员消费): 输入金额生成收款单(joinmemberconsumemakeorder), 会员输入支付密码付款
 * (joinmemberconsumeupdatestatus), 可刷新收款单状态(queryjoinmemberconsumeorder)。
 * 可不带参数启动; 由产品启动时params第一项为金额。
 */
public class CollectionActivity extends PayPasswdActivity implements View.OnClickListener {
	private EditText etMoney;
	private String orderId;

	/**
	 * params is cast to Serializable for the intent, so the list passed must be a serializable
	 * implementation such as ArrayList. product may be null, and the title then falls back to a
	 * default.
	 */
	public static void open(Context context, Product product, List<Object> params) {
		Intent intent = new Intent(context, CollectionActivity.class);
		intent.putExtra("product", product);
		intent.putExtra("params", (Serializable) params);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		setLeft(R.drawable.icon_arrow_left);
		Product product = (Product) getIntent().getSerializableExtra("product");
		setCenter(product != null ? product.getpName() : "当面收");
		etMoney = (EditText) findViewById(R.id.collection_money);
		List<Object> params = (List<Object>) getIntent().getSerializableExtra("params");
		// Only a non-null first element is used, through toString, so the number 50 shows as "50".
		// Any further elements are not read.
		if (params != null && params.size() > 0 && params.get(0) != null) {
			etMoney.setText(params.get(0).toString());
		}
		findViewById(R.id.collection_submit).setOnClickListener(this);
		findViewById(R.id.collection_pay).setOnClickListener(this);
		findViewById(R.id.collection_query).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.collection_submit) {
			makeOrder();
		} else if (id == R.id.collection_pay) {
			// orderId is set only by showOrder. Until an order has been made or queried
			// successfully, the pay and query calls send a null orderId.
			showInputPwdDialog();
		} else if (id == R.id.collection_query) {
			request(QUERY, null);
		}
	}

	private void makeOrder() {
		String money = etMoney.getText().toString().trim();
		// Empty or non-numeric input leaves m at 0, so "", "abc", "0" and "-5" all fail the check
		// below. The trimmed string, not m, is what is sent, so "12.50" goes out as "12.50".
		double m = 0;
		try {
			m = Double.parseDouble(money);
		} catch (NumberFormatException e) {
		}
		if (m <= 0) {
			etMoney.setError("请输入收款金额");
			etMoney.requestFocus();
			return;
		}
		request(MAKE, money);
	}

	/**
	 * Request types. MAKE sends the amount as value, PAY sends the password as value, and QUERY
	 * sends no value.
	 */
	private static final int MAKE = 0;
	private static final int QUERY = 1;
	private static final int PAY = 2;

	/**
	 * 三个接口的返回相同(OrderID, DueMoney, PaidMoney, Status, EntryTime), 都用来刷新收款单
	 */
	private void request(final int type, final String value) {
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage(type == MAKE ? "正在生成收款单..." : type == PAY ? "正在付款..." : "正在查询...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				String customerID = BaseApplication.getLoginUser().getCustomerID();
				try {
					if (type == MAKE) {
						res = getApi().memberConsumeMakeOrder(CollectionActivity.this, customerID, value);
					} else if (type == PAY) {
						res = getApi().updateMemberConsumeOrderStatus(CollectionActivity.this, customerID,
								orderId, value);
					} else {
						res = getApi().queryMemberConsumeOrder(CollectionActivity.this, customerID, orderId);
					}
				} catch (Exception e) {
					// Any exception becomes a Response with flag 0, so onPosExcute has a single
					// error path that shows the exception message.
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
					showMsg(res.errorMsg);
				} else {
					// On success the order view replaces the input view for every request type;
					// only PAY adds a toast.
					showOrder((JSONObject) res.data);
					if (type == PAY) {
						showToast("付款完成");
					}
				}
			}
		}.excute();
	}

	private void showOrder(JSONObject data) {
		// orderId is overwritten with whatever the response holds, so a later pay or query targets
		// the order shown last. A missing key gives optString's default rather than null.
		orderId = data.optString("OrderID");
		findViewById(R.id.collection_input_layout).setVisibility(View.GONE);
		findViewById(R.id.collection_order_layout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.collection_orderid)).setText(orderId);
		((TextView) findViewById(R.id.collection_duemoney)).setText("￥" + data.optString("DueMoney"));
		((TextView) findViewById(R.id.collection_paidmoney)).setText("￥" + data.optString("PaidMoney"));
		((TextView) findViewById(R.id.collection_status)).setText(data.optString("Status"));
		((TextView) findViewById(R.id.collection_entrytime)).setText(data.optString("EntryTime"));
	}

	@Override
	protected void onPayPasswd(String passwd) {
		request(PAY, passwd);
	}
}
