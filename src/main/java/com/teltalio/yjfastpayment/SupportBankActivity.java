/*
 * Lists the banks that support the current order for a chosen card type and returns the one
 * picked. lanuch starts the screen for a result, passing the current selection and the card type
 * as extras; initView reads them, attaches the adapter and asks the fast-payment bean for the
 * supported banks of Global's order. The bean answers through BeanListener: onStart shows
 * progress, onCompelete refills the list from the bean's banks for that type, and onError shows
 * the message. A tap puts that bank in the result and closes the screen.
 */
package com.teltalio.yjfastpayment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.model.fastpayment.Bank;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行: 列出订单支持的、所选卡类型的银行; 点选后以 RESULT_OK 返回, 银行放在 "selectedBank"
 */
public class SupportBankActivity extends BaseActivity implements BeanListener,
		AdapterView.OnItemClickListener {

	private Bank selectedBank;
	private Define.BankCardType type;
	private List<Bank> banks = new ArrayList<Bank>();
	private BankAdapter adapter;

	public static void lanuch(Activity context, Bank selected, Define.BankCardType type) {
		Intent intent = new Intent(context, SupportBankActivity.class);
		intent.putExtra("selectedBank", selected);
		intent.putExtra("type", type);
		// Request code 1 is the code the caller receives in onActivityResult.
		context.startActivityForResult(intent, 1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.yj_banks;
	}

	@Override
	protected void initView() {
		super.initView();
		setCenter("选择银行");
		setLeft(R.drawable.yj_icon_header_back);
		// Either extra may be null; a null selection just means no bank is ticked.
		selectedBank = (Bank) getIntent().getSerializableExtra("selectedBank");
		type = (Define.BankCardType) getIntent().getSerializableExtra("type");

		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.noDataText));
		adapter = new BankAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// The response data is not read here; onCompelete takes the list from the bean instead.
		Global.mGlobal.getFastPaymentBean(this, this).getSupportBanks("", Global.mGlobal.getOrderID());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The adapter reads this same list, so a row position maps directly to the tapped bank.
		data.putExtra("selectedBank", banks.get(position));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onStart(String tag) {
		showProgressDialog("正在获取银行...");
	}

	@Override
	public void onCompelete(String tag, Object data) {
		cancelProgressDialog();
		// Clearing first makes a repeated response replace the list rather than add to it; a null
		// list leaves it empty and shows the no-data view.
		banks.clear();
		List<Bank> list = Global.mGlobal.getFastPaymentBean(this, this).getBanks(type);
		if (list != null) {
			banks.addAll(list);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError(String tag, String errorCode, String errorMsg) {
		cancelProgressDialog();
		showErrorMsg(errorMsg);
	}

	private class BankAdapter extends BaseAdapter {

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
			// A row is inflated only when there is no convertView to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.yj_banks_item, parent, false);
			}
			Bank bank = banks.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bank.getName());
			// 已选的银行打勾
			boolean selected = selectedBank != null && selectedBank.getCode().equals(bank.getCode());
			// Banks are compared by code rather than by reference; INVISIBLE keeps the tick's
			// space so names line up whether or not the row is ticked.
			convertView.findViewById(R.id.selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}

}
