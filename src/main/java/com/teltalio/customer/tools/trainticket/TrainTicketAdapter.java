/*
 * Binds a list of TrainNum objects to list rows, one per train, showing departure and arrival time
 * and station, the code with its duration, and the default seat. Rows are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.teltalio.customer.tools.trainticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.enty.TrainSeat;
import com.teltalio.customer.zykj.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class TrainTicketAdapter extends BaseAdapter{

	private List<TrainNum> datas=null;
	private LayoutInflater inflater=null;
	private SimpleDateFormat format=new SimpleDateFormat("HH:mm");
	private Context context;
	
	public TrainTicketAdapter(Context context,List<TrainNum> datas){
		this.datas=datas;
		this.context=context;
		inflater=LayoutInflater.from(this.context);
	}
	
	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it for
	 * the list to refresh; datas must not be null because getCount reads its size.
	 */
	public void setDatas(List<TrainNum> datas){
		this.datas=datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id refers to a different train after the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder=null;
		if(convertView==null){
			mViewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.trainticket_list_item, null);
			mViewHolder.startTime=(TextView)convertView.findViewById(R.id.startTime);
			mViewHolder.toTime=(TextView)convertView.findViewById(R.id.toTime);
			mViewHolder.fromStation=(TextView)convertView.findViewById(R.id.fromStation);
			mViewHolder.toStation=(TextView)convertView.findViewById(R.id.toStation);
			mViewHolder.trainCode=(TextView)convertView.findViewById(R.id.trainCode);
			mViewHolder.price=(TextView)convertView.findViewById(R.id.price);
			mViewHolder.seatType=(TextView)convertView.findViewById(R.id.seatType);
			mViewHolder.more=(TextView)convertView.findViewById(R.id.more);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder=(ViewHolder)convertView.getTag();
		}
		final TrainNum tn=(TrainNum)getItem(position);
		// A cost time of -1 shows "未知"; otherwise 135 gives "2时15分", and short trips keep the
		// hours part, so 45 gives "0时45分".
		String costTime=tn.getCostTime()==-1?"未知":new StringBuilder().append(tn.getCostTime()/60).append("时").append(tn.getCostTime()%60).append("分").toString();
		// A null departure or arrival time shows as empty text; any other is formatted as HH:mm.
		mViewHolder.startTime.setText(tn.getDstTime() == null ? "" : format.format(tn.getDstTime()));
		mViewHolder.toTime.setText(tn.getArriveTime() == null ? "" : format.format(tn.getArriveTime()));
		mViewHolder.trainCode.setText(new StringBuilder().append(tn.getCode()).append("(").append(costTime).append(")").toString());
		mViewHolder.fromStation.setText(tn.getDstStation());
		mViewHolder.toStation.setText(tn.getArriveStation());
		TrainSeat seat=tn.getDefaultSeat();
		// With no default seat, price and count are hidden; the other branch makes them visible
		// again because a recycled row may still have them hidden from an earlier train.
		if(seat==null){
			mViewHolder.seatType.setText("无票");
			mViewHolder.price.setVisibility(View.GONE);
			mViewHolder.more.setVisibility(View.GONE);
		}else{
			mViewHolder.price.setText("¥ "+seat.getSelectPrice());
			mViewHolder.price.setVisibility(View.VISIBLE);
			mViewHolder.more.setVisibility(View.VISIBLE);
			mViewHolder.seatType.setText(seat.getTypeName());
			mViewHolder.more.setText(new StringBuilder().append(seat.getMore()).append(" 张").toString());
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView startTime;
		TextView toTime;
		TextView fromStation;
		TextView toStation;
		TextView trainCode;
		TextView price;
		TextView seatType;
		TextView more;
	}

}
