/*
 * Shows the result of a balance query. setOrder stores the order before init, and init binds
 * confirm and writes the card number and the balance, with a yuan suffix, under their labels.
 * Confirm reports completion to the BaseView listener with an empty string.
 */
package com.teltalio.payplugin.ui.querycardbalance;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltalio.payplugin.R;
import com.teltalio.payplugin.ui.BaseView;

/**
 * 余额查询成功界面
 */
public class QueryCardSucess extends BaseView implements View.OnClickListener {
	private QueryCardBalanceOrder order;

	public QueryCardSucess(Context context) {
		super(context);
	}

	public void setOrder(QueryCardBalanceOrder order) {
		this.order = order;
	}

	@Override
	public void init() {
		getContentView().findViewById(R.id.confirm).setOnClickListener(this);
		if (order != null) {
			setContent(R.id.querycardsucess_cardnumber, R.string.querycardsucess_cardnumber, order.cardNumber);
			setContent(R.id.querycardsucess_cardbalance, R.string.querycardsucess_cardbalance, order.cardBalance + " 元");
		}
	}

	/**
	 * Label text plus value; a null value leaves only the label.
	 */
	private void setContent(int id, int labelId, String content) {
		TextView tv = (TextView) getContentView().findViewById(id);
		tv.setText(getContext().getString(labelId) + (content == null ? "" : content));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.plugin_querycardbalance_sucess;
	}

	@Override
	public void onClick(View v) {
		if (mBaseViewListener != null) {
			mBaseViewListener.onCompelete("");
		}
	}
}
