/*
 * Lists the logged-in customer's flight-ticket orders, optionally limited to one calendar day,
 * with pull-up paging. setDate stores the day, shows it in the title and starts a fresh load;
 * onRefresh loads the next page and appends it. A single CustomerAsyncTask is created lazily and
 * reused for every load, and it reads the shared fields pageIndex, selectedDate and isRefursh each
 * time it runs. showData passes the list to the adapter, switches between the list and the empty
 * view, and advances pageIndex while the server total exceeds the number of orders loaded. Tapping
 * a row opens the detail of the BaseOrder stored as that row's tag.
 */
package com.teltalio.customer.tools.flightticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.controller.OrderDetailController;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.RefreshListView;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 机票订单列表
 */
public class FlightOrderListActivity extends WeijinBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {

	private String REQUEST_INDEX = "1";
	/**
	 * Together these give the first and last second of the selected day as the request's start and
	 * end times.
	 */
	DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
	private TextView mTotalHistory;
	private TextView mNoHistory;
	private RelativeLayout mHistoryLayout;
	private RefreshListView mListView;
	private mListAdapter mAdapter;
	/**
	 * One-based page number for the next request; reset to 1 by a fresh load and increased in
	 * showData after each page.
	 */
	private int pageIndex = 1;
	private final int pageCount = 10;
	private List<BaseOrder> orders;
	private TextView tvTitle;
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Null means no day filter, and empty start and end times are sent.
	 */
	private Date selectedDate = null;
	/**
	 * True when the current load is a pull-up that appends; false when it replaces the list.
	 */
	private boolean isRefursh = false;
	/**
	 * Built once and reused, so every load runs the same callbacks with the current field values.
	 */
	private CustomerAsyncTask task = null;
	/**
	 * Total order count reported by the server for the current filter; compared with the loaded
	 * count to decide paging.
	 */
	private int total = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_pay_history);
		mTotalHistory = (TextView) findViewById(R.id.payment_history_total);
		mNoHistory = (TextView) findViewById(R.id.payment_history_no);
		mNoHistory.setOnClickListener(this);
		mHistoryLayout = (RelativeLayout) findViewById(R.id.payment_history_layout);

		tvTitle = (TextView) findViewById(com.teltalio.fastpayment.R.id.tvHeaderCenter);
		mListView = (RefreshListView) findViewById(R.id.payment_history_list);
		mListView.setCanPullUp(true);
		mListView.setonRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new mListAdapter(this);
		mListView.setAdapter(mAdapter);
		// With selectedDate still null this starts the first, unfiltered load.
		setDate(selectedDate);
		setLeft(R.drawable.icon_arrow_left);
		setRight(R.drawable.icon_show_calendar);
	}
	@Override
	protected void doRight(){
		super.doRight();
		// The chosen day comes back through onActivityResult, which accepts request code 1 with a
		// "date" extra.
		CalendarActivity.lanuch(this, selectedDate);
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
	/**
	 * 获取消费记录
	 * 
	 * @param isRefursh
	 */
	private void getHistory(boolean isRefursh) {
		// Stored in the field because the reused task reads it, not this parameter.
		this.isRefursh = isRefursh;
		// a fresh load starts again from the first page
		if (!isRefursh) {
			pageIndex = 1;
		}
		if (task == null) {
			task = new CustomerAsyncTask(this) {

				Response res = null;

				@Override
				public void onPrepare() {
					// A pull-up shows no progress message, since the list view shows its own
					// refresh state.
					if (!FlightOrderListActivity.this.isRefursh) {
						setMessage("正在获取数据...");
					}
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						
						String startTime = "";
						String endTime = "";
						if (selectedDate != null) {
							startTime = format1.format(selectedDate);
							endTime = format2.format(selectedDate);
						}
						res = FlightOrderListActivity.this.getApi().getTicketOrderList(
								FlightOrderListActivity.this,
								BaseApplication.getLoginUser().getCustomerID(),
								"14", startTime,
								endTime, pageIndex, pageCount);
						
					} catch (PayException e) {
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
						FlightOrderListActivity.this.showMsg(res.errorCode + ":" + res.errorMsg);
						// Only a pull-up needs refreshComplete; a fresh load has no pending
						// refresh state to end.
						if (FlightOrderListActivity.this.isRefursh) {
							mListView.refreshComplete();
						}
					} else {
						// A successful reply holds an object with "total" and a "list" array of
						// orders.
						JSONObject jsonObject = (JSONObject) res.data;
						total = jsonObject.optInt("total");
						JSONArray listJsonArray = jsonObject.optJSONArray("list");
						List<BaseOrder> tempOrders = null;
						if (listJsonArray != null) {
							tempOrders = BaseOrder.getBaseOrders(listJsonArray);
						}
						// Appending starts from an empty list when no earlier fresh load set orders.
						if (FlightOrderListActivity.this.isRefursh) {
							if (orders == null)
								orders = new ArrayList<BaseOrder>();
							if (tempOrders != null && tempOrders.size() > 0)
								orders.addAll(tempOrders);
						} else {
							// A fresh load replaces the list, and a missing array becomes an empty
							// list so the empty view is shown.
							orders = (tempOrders == null ? new ArrayList<BaseOrder>()
									: tempOrders);
						}
						showData(orders);
						if (FlightOrderListActivity.this.isRefursh) {
							mListView.refreshComplete();
						}
					}
				}
			};
		}
		task.excute();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the last position is ignored while more pages can be pulled; other rows open
		// the order stored as the view's tag.
		if (position == parent.getCount() - 1 && mListView.canPullUp()) {
		} else {
			BaseOrder order = (BaseOrder) view.getTag();
			OrderDetailController.lanuchOrderDetail(FlightOrderListActivity.this, order);
		}
	}
	@Override
	public void onRefresh() {
		getHistory(true);
	}
	private class mListAdapter extends BaseAdapter {

		private ArrayList<BaseOrder> mData;

		public void setmData(ArrayList<BaseOrder> mData) {
			this.mData = mData;
		}

		private Context mContext;

		public mListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Reports no rows until showData supplies the first list.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (position == mData.size()) {
				view = null;
			} else {

				BaseOrder order = mData.get(position);
				// Inflates a row only when no recycled view is offered; a recycled row's fields
				// are then overwritten.
				if (convertView == null) {
					convertView = ((Activity) this.mContext).getLayoutInflater()
							.inflate(R.layout.payment_history_list_item, null);
				}

				// The tag is what onItemClick reads to find the tapped order.
				convertView.setTag(order);
				TextView pName = (TextView) convertView
						.findViewById(R.id.history_pname);
				TextView money = (TextView) convertView
						.findViewById(R.id.history_money);
				TextView date = (TextView) convertView
						.findViewById(R.id.history_ordertime);
				TextView status = (TextView) convertView
						.findViewById(R.id.history_statusname);
				try {
					// 生成金额

					pName.setText(order.getOrderName());
					// The amount is shown in green, followed by the unit "元" in grey.
					money.setText(Html
							.fromHtml("<font color=#188306>"
									+ order.getMoney()
									+ "</font><font color=#909090>   元</font>"));
					date.setText(order.getOrderTime());
					status.setText(order.getStatusName());
				} catch (Exception e) {
				}
				view = convertView;
			}
			return view;
		}
	}
	/**
	 * A null list changes nothing, including the paging state.
	 */
	private void showData(List<BaseOrder> orders) {
		if (orders != null) {
			mAdapter.setmData((ArrayList<BaseOrder>) orders);
			mAdapter.notifyDataSetChanged();
			if (orders.size() == 0) {
				mListView.setVisibility(View.INVISIBLE);
				mNoHistory.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mNoHistory.setVisibility(View.INVISIBLE);
			}
			// With total 25, the first page leaves 10 loaded, so pull-up stays on and pageIndex
			// becomes 2; after the third page 25 are loaded and pull-up is turned off.
			if (total > orders.size()) {
				mListView.setCanPullUp(true);
				pageIndex++;
			} else {
				mListView.setCanPullUp(false);
			}
			mTotalHistory.setText("共(" + total + ")条");
		}
	}
	/**
	 * Any change of day, including null, restarts from page 1 through a fresh load; the title is
	 * only updated for a non-null day.
	 */
	private void setDate(Date date) {
		this.selectedDate = date;
		if (this.selectedDate != null) {
			tvTitle.setText(sf.format(date));
		}
		getHistory(false);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Date date = (Date) data.getSerializableExtra("date");
			setDate(date);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
