/*
 * Flight version of the order screen: parses the response as a FlightOrder and, after the shared
 * rows, appends three rows for the flight number, departure date and departure airport.
 */
package com.teltalio.customer.order;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.enty.order.FlightOrder;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

public class FlightOrderActivity extends BaseOrderActivity {
	@Override
	protected BaseOrder onParseResponse(Response res) {
		return new FlightOrder((JSONObject) res.data);
	}

	@Override
	protected void showOrderDetail() {
		// The base call clears the product container first, so reloads do not duplicate these
		// rows.
		super.showOrderDetail();
		ViewGroup viewGroup = this.getProductViewGroup();
		TextView view = (TextView) this.getItemView();
		String content  = ((FlightOrder)order).getFlightNumber();
		String html = "<font color=#1F1F1F>航班编号: </font><font color=#909090>"+ content +"</font>";
		view.setText(Html.fromHtml(html));
		viewGroup.addView(view);
		
		
		view = (TextView) this.getItemView();
		content  = ((FlightOrder)order).getDepartDate();
		view.setText(Html.fromHtml("<font color=#1F1F1F>出发日期: </font><font color=#909090>"+ content +"</font>"));
		viewGroup.addView(view);
		
		view = (TextView) this.getItemView();
		// Joins the port, terminal and time; for example PEK, T3 and 08:30 give "PEK T3(08:30)".
		content  = ((FlightOrder)order).getDepartPort() + " "+((FlightOrder)order).getDepartTerm() + "("+((FlightOrder)order).getDepartTime()+")";
		view.setText(Html.fromHtml("<font color=#1F1F1F>出发机场: </font><font color=#909090>"+ content +"</font>"));
		viewGroup.addView(view);
		
	}
}
