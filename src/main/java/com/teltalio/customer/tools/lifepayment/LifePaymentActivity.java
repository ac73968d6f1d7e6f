/*
 * Utility-bill payment built as a chain of dependent loads. The province list arrives first and
 * fills the province spinner, each province or city selection reloads the payer companies for that
 * pair, and a query with a customer number fetches the bill. The bill query stores orderId and
 * billMoney in fields, and the pay step later sends them with the password from the inherited
 * dialog. Shared lists back the spinners, and companyKey plus a selection check in the response
 * handler keep company results matched to the current province and city.
 */
package com.teltalio.customer.tools.lifepayment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.tools.PayPasswdActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水电煤缴费: 选择省份和城市(publicservicequerycitys), 选择该城市的缴费单位(publicservicequerycompanys),
 * 输入客户编号查询账单(publicservicequerybills), 输入支付密码缴费(publicservicepayorder)。
 */
public class LifePaymentActivity extends PayPasswdActivity implements View.OnClickListener {
	private String pid;
	private Spinner spProvince;
	private Spinner spCity;
	private Spinner spCompany;
	private EditText etTarget;
	/** 省份名称与其城市列表(服务器数据) */
	private List<String> provinces = new ArrayList<String>();
	/**
	 * This list runs parallel to provinces: cities.get(i) holds the city names of
	 * provinces.get(i), and the province listener relies on that by position.
	 */
	private List<List<String>> cities = new ArrayList<List<String>>();
	/** 当前城市的缴费单位代码和名称 */
	private List<String> companyCodes = new ArrayList<String>();
	/**
	 * This list runs parallel to companyCodes by index. queryBills reads both lists with the
	 * spinner position.
	 */
	private List<String> companyNames = new ArrayList<String>();
	/** 已查询缴费单位的"省份/城市", 省份和城市的选择回调都会触发查询, 相同的不再重复查询 */
	private String companyKey = null;
	/**
	 * orderId and billMoney are set by each successful bill query and sent by payOrder. Both stay
	 * null until a bill has been shown.
	 */
	private String orderId;
	private String billMoney;

	public static void open(Context context, Product product) {
		Intent intent = new Intent(context, LifePaymentActivity.class);
		intent.putExtra("product", product);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_payment);
		setLeft(R.drawable.icon_arrow_left);
		Product product = (Product) getIntent().getSerializableExtra("product");
		pid = product.getPID();
		setCenter(product.getpName());
		spProvince = (Spinner) findViewById(R.id.sp_province);
		spCity = (Spinner) findViewById(R.id.sp_city);
		spCompany = (Spinner) findViewById(R.id.companyList);
		etTarget = (EditText) findViewById(R.id.et_target);
		findViewById(R.id.btn_submmit).setOnClickListener(this);
		findViewById(R.id.result_confirm).setOnClickListener(this);
		spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Both this listener and the city listener call loadCompanys. companyKey stops a
				// second request for the same province and city.
				setSpinner(spCity, cities.get(position));
				loadCompanys();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadCompanys();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		loadProvinces();
	}

	/**
	 * Builds a fresh ArrayAdapter on every call instead of notifying an existing one, so callers
	 * must call it again after refilling a list.
	 */
	private void setSpinner(Spinner spinner, List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	private void loadProvinces() {
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在获取城市信息...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = getApi().getProvinces(LifePaymentActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), pid);
				} catch (Exception e) {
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
					return;
				}
				// 每个省份: name 省份名称, cities 城市名称数组
				JSONArray array = (JSONArray) res.data;
				// Both lists are cleared and rebuilt together so their indexes stay paired. A
				// province without a cities array gets an empty city list.
				provinces.clear();
				cities.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					List<String> cs = new ArrayList<String>();
					JSONArray ca = json.optJSONArray("cities");
					for (int j = 0; ca != null && j < ca.length(); j++) {
						cs.add(ca.optString(j));
					}
					provinces.add(json.optString("name"));
					cities.add(cs);
				}
				// An empty result still sets the empty adapter, and the city and company spinners
				// are left as they were.
				if (provinces.size() <= 0) {
					showMsg("当前没有可缴费的城市");
				}
				setSpinner(spProvince, provinces);
			}
		}.excute();
	}

	private void loadCompanys() {
		final String province = (String) spProvince.getSelectedItem();
		final String city = (String) spCity.getSelectedItem();
		// A null selection becomes the text "null" in the key, for example "null/null" when
		// nothing is selected, so an empty state is remembered too.
		String key = province + "/" + city;
		if (key.equals(companyKey)) {
			return;
		}
		// The key is stored before the request is made. A failed request is therefore not retried
		// for the same pair until the selection moves to another pair and back.
		companyKey = key;
		companyCodes.clear();
		companyNames.clear();
		// The companies are emptied at once, so the previous city's companies cannot be picked
		// while the new list loads.
		setSpinner(spCompany, companyNames);
		if (province == null || city == null) {
			return;
		}
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在获取缴费单位...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = getApi().getLifeCompanys(LifePaymentActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), pid, province, city);
				} catch (Exception e) {
					e.printStackTrace();
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			@Override
			public void onPosExcute() {
				super.onPosExcute();
				// 选择已改变时丢弃旧的结果
				if (!province.equals(spProvince.getSelectedItem()) || !city.equals(spCity.getSelectedItem())) {
					return;
				}
				// The staleness check runs first, so an error from a superseded request is never
				// shown.
				if (res.flag == 0) {
					showMsg(res.errorMsg);
					return;
				}
				JSONArray array = (JSONArray) res.data;
				companyCodes.clear();
				companyNames.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.optJSONObject(i);
					companyCodes.add(json.optString("code"));
					companyNames.add(json.optString("name"));
				}
				setSpinner(spCompany, companyNames);
			}
		}.excute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_submmit) {
			queryBills();
		} else if (id == R.id.result_confirm) {
			showInputPwdDialog();
		}
	}

	private void queryBills() {
		int index = spCompany.getSelectedItemPosition();
		// The position must index a loaded company. An empty spinner gives an out-of-range
		// position and stops here.
		if (index < 0 || index >= companyCodes.size()) {
			showToast("请选择缴费单位");
			return;
		}
		// The name is captured together with the code, so the result shows the company that was
		// queried even if the spinner changes before the response arrives.
		final String companyCode = companyCodes.get(index);
		final String companyName = companyNames.get(index);
		final String target = etTarget.getText().toString().trim();
		if (TextUtils.isEmpty(target)) {
			etTarget.setError("请输入客户编号");
			etTarget.requestFocus();
			return;
		}
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在查询账单...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					res = getApi().getLifeQueryBills(LifePaymentActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), pid, companyCode, target);
				} catch (Exception e) {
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
					return;
				}
				JSONObject data = (JSONObject) res.data;
				orderId = data.optString("orderId");
				billMoney = data.optString("BillMoney");
				// The result area appears over the form rather than replacing it. Another query
				// can therefore overwrite orderId and billMoney before the user pays.
				findViewById(R.id.life_result_layout).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.result_id)).setText(target);
				((TextView) findViewById(R.id.result_name)).setText(data.optString("RechargeTargetName"));
				((TextView) findViewById(R.id.result_company)).setText(companyName);
				((TextView) findViewById(R.id.result_BillDate)).setText(data.optString("BillDate"));
				((TextView) findViewById(R.id.result_BillMoney)).setText("￥" + billMoney);
			}
		}.excute();
	}

	private void payOrder(final String passwd) {
		new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {
				setMessage("正在缴费...");
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {
					// PayManager.getLifePayOrder的参数依次交给Pay的订单号, 支付密码和金额
					res = getApi().getLifePayOrder(LifePaymentActivity.this,
							BaseApplication.getLoginUser().getCustomerID(), pid, orderId, passwd, billMoney);
				} catch (Exception e) {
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
					showMsg("缴费成功");
					// On success the screen closes. On failure it stays open, and a retry pays the
					// same orderId and billMoney.
					finish();
				}
			}
		}.excute();
	}

	@Override
	protected void onPayPasswd(String passwd) {
		// Pays the order from the last successful bill query.
		payOrder(passwd);
	}
}
