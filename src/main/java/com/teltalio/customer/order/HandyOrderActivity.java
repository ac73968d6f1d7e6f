/*
 * Parses the response as a HandyOrder and, after the shared rows, adds one row showing the order's
 * getTarget value.
 */
package com.teltalio.customer.order;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.enty.order.HandyOrder;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class HandyOrderActivity extends BaseOrderActivity {
	@Override
	protected BaseOrder onParseResponse(Response res) {
		return new HandyOrder((JSONObject) res.data);
	}

	@Override
	protected void showOrderDetail() {
		super.showOrderDetail();
		ViewGroup viewGroup = this.getProductViewGroup();
		// Inflates order_item directly rather than through getItemView, so this row gets no 1
		// pixel top margin params, and a new inflater is made on each display.
		LayoutInflater mInflate = LayoutInflater.from(this);
		TextView view = (TextView) mInflate.inflate(R.layout.order_item, null);
		String content = ((HandyOrder) order).getTarget();
		String html = "<font color=#1F1F1F>充值号码: </font><font color=#909090>"
				+ content + "</font>";
		view.setText(Html.fromHtml(html));
		viewGroup.addView(view);
	}
}
