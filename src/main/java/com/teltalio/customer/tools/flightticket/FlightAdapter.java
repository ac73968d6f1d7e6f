/*
 * Binds a list of Flight objects to list rows. Each row shows times, airports with terminals, and
 * the shown cabin's price, seat count, discount and rebate, plus carrier, flight and plane info.
 * Rows are reused through a ViewHolder kept in the view's tag. An exception while binding is
 * printed, and the row is returned as far as it got filled.
 */
package com.teltalio.customer.tools.flightticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalio.customer.enty.Cabin;
import com.teltalio.customer.enty.Flight;
import com.teltalio.customer.zykj.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 航班列表适配器
 * 
 */
public class FlightAdapter extends BaseAdapter {
	/**
	 * Must not be null, because getCount calls size on it. setDatas only swaps the reference; the
	 * list redraws after notifyDataSetChanged is called.
	 */
	private List<Flight> datas = null;
	private LayoutInflater inflater = null;
	private Context context;
	private FlightAdapter adapter;
	private SimpleDateFormat parse = new SimpleDateFormat("HHmm");
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	public FlightAdapter(Context c, List<Flight> datas) {
		this.datas = datas;
		this.context = c;
		inflater = LayoutInflater.from(this.context);
	}


	
	public void setDatas(List<Flight> datas) {
		this.datas = datas;
	}

	public int getCount() {
		int count = 0;
		count = datas.size();
		return count;
	}

	public List<Flight> getDatas() {
		return datas;
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * Ids are positions, so they are not stable when the list contents change.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		try {


			if (convertView == null) {
				mViewHolder = new ViewHolder();
				// Inflating with a null parent means the row root's layout parameters from XML are
				// not applied.
				convertView = inflater.inflate(R.layout.flightticket_flights_item, null);
				mViewHolder.departtime = (TextView) convertView
						.findViewById(R.id.flightlist_departtime);
				mViewHolder.arrivetime = (TextView) convertView
						.findViewById(R.id.flightlist_arrivetime);
				mViewHolder.departport = (TextView) convertView
						.findViewById(R.id.flightlist_departport);
				mViewHolder.arriveport = (TextView) convertView
						.findViewById(R.id.flightlist_arriveport);
				mViewHolder.price = (TextView) convertView
						.findViewById(R.id.flightlist_price);
				mViewHolder.cabintype = (TextView) convertView.findViewById(R.id.flightlist_cabintype);
				mViewHolder.planinfo = (TextView) convertView.findViewById(R.id.planinfo);
				mViewHolder.rebateinfo = (TextView) convertView.findViewById(R.id.flightlist_rebateinfo);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			final Flight bean = (Flight) getItem(position);
			if (bean != null) {
				Cabin sFlightCabin = bean.getShowCabin();
				// Clearing these first keeps a recycled row from showing the previous flight's
				// values if a later step throws.
				mViewHolder.price.setText("");
				mViewHolder.cabintype.setText("");
				mViewHolder.planinfo.setText("");
				mViewHolder.rebateinfo.setText("");
				mViewHolder.departtime.setText(bean.getDepartTime());
				mViewHolder.arrivetime.setText(bean.getArriveTime());
				mViewHolder.departport.setText(bean.getDepartName()
						+ bean.getDepartTerm());
				mViewHolder.arriveport.setText(bean.getArriveName()
						+ bean.getArriveTerm());
				// A seat count of exactly "10" shows as available. Any other count shows the
				// number left, so "3" becomes "余3张".
				String seatleft = sFlightCabin.getLeftSeats().equals("10")?"有票":"余"+sFlightCabin.getLeftSeats()+"张";
				mViewHolder.price.setText("￥" + sFlightCabin.getFacePrice()+" "+seatleft);

				String discount = "折";
				// The discount string is parsed as an int and divided by 10f, so "85" yields the
				// cabin name followed by "8.5折". Non-numeric text throws NumberFormatException,
				// which the catch below swallows, leaving the cleared fields empty.
				discount = sFlightCabin.nameFormCode()
						+ Math.round(Integer.parseInt(sFlightCabin.getDiscount())) / 10f + discount;
				mViewHolder.cabintype.setText(discount);
			    mViewHolder.planinfo.setText("【"+bean.getCompanyNameBref()+bean.getFlightNumber()+"|"+bean.getPlanTypeName()+bean.getPlanType()+"】");
			    mViewHolder.rebateinfo.setText("参返 ￥"+sFlightCabin.getRebate());

				
			}
		} catch (Exception t) {
			t.printStackTrace();
		}
		return convertView;
	}


	
	/**
	 * Caches the row's child views so each bind avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView departport;
		TextView arriveport;
		TextView departtime;
		TextView arrivetime;
		TextView price;
		TextView cabintype;
		TextView planinfo;
		TextView rebateinfo;
	}
}
