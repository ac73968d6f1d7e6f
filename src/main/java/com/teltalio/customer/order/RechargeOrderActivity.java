/*
 * Recharge order detail screen: it parses the response into a RechargeOrder and, after the common
 * detail rows, appends a row with the masked card number.
 */
package com.teltalio.customer.order;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.enty.order.RechargeOrder;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

/**
 * 充值订单详情，在公共内容下面多一行银行卡号
 */
public class RechargeOrderActivity extends BaseOrderActivity {
	@Override
	protected BaseOrder onParseResponse(Response res) {
		// The response data must be a JSON object. showOrderDetail casts order to RechargeOrder,
		// which holds only when order is the object returned here.
		return new RechargeOrder((JSONObject) res.data);
	}

	@Override
	protected void showOrderDetail() {
		super.showOrderDetail();
		String content = ((RechargeOrder) order).getCardNumber();
		// 没有卡号时不显示这一行
		if (content != null && content.length() > 0) {
			ViewGroup viewGroup = this.getProductViewGroup();
			TextView view = (TextView) this.getItemView();
			view.setText(Html.fromHtml("<font color=#1F1F1F>银行卡号: </font><font color=#909090>"
					+ content + "</font>"));
			viewGroup.addView(view);
		}
	}
}
