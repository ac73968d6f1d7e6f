/*
 * Shows the order that Global was filled with from the launching Intent, lists the user's bound
 * bank cards, and starts payment either with a picked card or by sending the user to enter a new
 * one. Every server call here goes through Global.mGlobal.getFastPaymentBean with this activity as
 * the BeanListener. The tag string passed with each call picks the branch in onCompelete, so the
 * card fetch, unbind and make-order share one progress dialog and one error path. Picking a card
 * stores its make-order parameters in Global before the request, and the next screen reads them
 * from there.
 */
package com.teltalio.yjfastpayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.bean.BeanListener;
import com.teltalio.bean.FastPaymentMakeOrderParam;
import com.teltalio.model.fastpayment.BankCard;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷支付首页: 由 YJFastPayment 启动(请求码0), 显示订单信息和用户已绑定的银行卡.
 * 选已绑定的卡直接下单, 或添加新卡(YJBankCardInfoActivity); 后面的界面用 Global.exit 结束时, 本界面带着结果一同结束
 */
public class YJMainActivity extends BaseActivity implements View.OnClickListener,
		BeanListener, AdapterView.OnItemClickListener {

	/**
	 * Each request carries one of these tags, and the bean hands it back to onStart, onCompelete
	 * and onError; onCompelete compares against them to tell which request finished.
	 */
	private static final String TAG_CARDS = "bindCards";
	private static final String TAG_UNBIND = "unBind";
	private static final String TAG_MAKEORDER = "makeOrder";

	/**
	 * Backing list that CardAdapter reads directly; it is refilled in place rather than replaced,
	 * so the adapter sees new data once notifyDataSetChanged runs.
	 */
	private List<BankCard> cards = new ArrayList<BankCard>();
	private CardAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.yj_main;
	}

	@Override
	protected void initView() {
		super.initView();
		// Global must be filled from the launch Intent before anything reads Global.mGlobal; if
		// required values are missing, the caller gets RESULT_CANCELED with errorCode "-1".
		Global.initGlobal(getIntent());
		if (!Global.globalIsOk()) {
			Intent data = new Intent();
			data.putExtra("errorCode", "-1");
			data.putExtra("errorMessage", "系统所需参数不全");
			setResult(RESULT_CANCELED, data);
			finish();
			// Returning here keeps the view setup below from reading the incomplete Global.
			return;
		}
		setCenter("快捷支付");
		setLeft(R.drawable.yj_icon_header_back);

		((TextView) findViewById(R.id.customerName)).setText(Global.mGlobal.getCustomerName());
		((TextView) findViewById(R.id.orderNum)).setText(Global.mGlobal.getOrderID());
		((TextView) findViewById(R.id.goodsName)).setText(Global.mGlobal.getGoodsName());
		((TextView) findViewById(R.id.money)).setText(Global.mGlobal.getAmount());
		((TextView) findViewById(R.id.orderTime)).setText(Global.mGlobal.getOrderTime());

		ListView list = (ListView) findViewById(R.id.list);
		// The empty view shows whenever cards is empty, such as before the first fetch completes
		// or when the server returns no cards.
		list.setEmptyView(findViewById(R.id.noDataText));
		adapter = new CardAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.bind).setOnClickListener(this);

		loadCards();
	}

	private void loadCards() {
		// The result is not returned here; the bean keeps the list, and onCompelete reads it back
		// through getUserBindBankCards under TAG_CARDS.
		Global.mGlobal.getFastPaymentBean(this, this).getUserBindBankCard(TAG_CARDS, Global.mGlobal.getOrderID());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bind) {
			// 新卡: 不带已绑定卡的参数
			Global.mGlobal.setMakeOrderParams(null);
			// The params were cleared just above, so a card picked earlier from the list does not
			// carry into the new-card path.
			YJBankCardInfoActivity.lanuch(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 用已绑定的卡下单, 卡类型由服务器按绑定记录确定
		BankCard card = cards.get(position);
		// The same object is kept in Global, so YJPayOrder can show its bankName and later add the
		// SMS code to it.
		FastPaymentMakeOrderParam param = new FastPaymentMakeOrderParam();
		param.bindId = card.getId();
		param.bankName = card.getBankName();
		param.cardType = Define.BankCardType.UNKNOW;
		Global.mGlobal.setMakeOrderParams(param);
		// position indexes cards directly, which matches the rows because the adapter reads the
		// same list.
		Global.mGlobal.getFastPaymentBean(this, this).channelMakeOrder(TAG_MAKEORDER, Global.mGlobal.getOrderID(), param);
	}

	private void unBind(final BankCard card) {
		// The unbind request is sent only from the positive button; the negative button has a null
		// listener, so it just dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定解除绑定" + card.getBankName() + " " + card.getCardNumber() + "?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Global.mGlobal.getFastPaymentBean(YJMainActivity.this, YJMainActivity.this)
								.unBindBankCard(TAG_UNBIND, Global.mGlobal.getOrderID(), card.getId());
					}
				}).show();
	}

	@Override
	public void onStart(String tag) {
		// Every tag shows the same dialog; onCompelete and onError both close it.
		showProgressDialog("正在处理...");
	}

	@Override
	public void onCompelete(String tag, Object data) {
		cancelProgressDialog();
		if (TAG_CARDS.equals(tag)) {
			// The list is cleared first, so a null result from the bean leaves it empty and the
			// empty view appears.
			cards.clear();
			List<BankCard> list = Global.mGlobal.getFastPaymentBean(this, this).getUserBindBankCards();
			if (list != null) {
				cards.addAll(list);
			}
			adapter.notifyDataSetChanged();
		} else if (TAG_UNBIND.equals(tag)) {
			// After an unbind, the whole list is fetched again rather than the card being removed
			// locally.
			loadCards();
		} else if (TAG_MAKEORDER.equals(tag)) {
			YJPayOrder.lanuch(this);
		}
	}

	@Override
	public void onError(String tag, String errorCode, String errorMsg) {
		// A failure on any tag only shows the message; the card list stays as it was.
		cancelProgressDialog();
		showErrorMsg(errorMsg);
	}

	private class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so it does not follow a card across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.yj_userbindbankcard_item, parent, false);
			}
			final BankCard card = cards.get(position);
			((TextView) convertView.findViewById(R.id.bankName)).setText(card.getBankName());
			((TextView) convertView.findViewById(R.id.cardnumber)).setText(card.getCardNumber());
			// The listener is set on every bind, so a recycled row's unbind button acts on the
			// card now shown in it and not the card it was first built for.
			convertView.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					unBind(card);
				}
			});
			return convertView;
		}
	}

}
