/*
 * Lists the logged-in customer's orders page by page, optionally limited to one chosen day.
 * setDate resets the page to 1 and loads a fresh list, while a pull-up calls onRefresh, which
 * loads the next page and appends it. Both go through one reused CustomerAsyncTask: its background
 * step calls getOrderList, and its post step parses total and list and hands the result to
 * showData. showData updates the adapter, the empty message and the counter, and advances
 * pageIndex while rows remain. A date returned from CalendarActivity restarts the list for that
 * day.
 */
package com.teltalio.customer.account.expensehistory;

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
import com.teltalio.customer.enty.Order;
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
 * 收支明细历史记录
 * 
 */
public class ExpenseHistoryActivity extends WeijinBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		RefreshListView.OnRefreshListener {
	private TextView mNoHistory;
	private RefreshListView mListView;
	private RelativeLayout mHistoryLayout;
	private TextView mTotalHistory;

	/**
	 * Sent unchanged as the third argument of every getOrderList call.
	 */
	private String REQUEST_INDEX = "1";
	/**
	 * The times are literal text in the patterns, so both formats give the same day with fixed
	 * bounds of 00:00:00 and 23:59:59, covering the whole selected day.
	 */
	DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

	/**
	 * The 1-based page sent with each request; showData moves it forward after every page that
	 * leaves rows still to fetch.
	 */
	private int pageIndex = 1;
	private final int pageCount = 10;
	private mListAdapter mAdapter;
	private ArrayList<Order> mData = new ArrayList<Order>();
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日");
	private Date selectedDate = null;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_expense_history);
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
		// Called with a null date, so the first load sends empty start and end times and leaves
		// the title text as it is.
		setDate(selectedDate);
		setLeft(R.drawable.icon_arrow_left);
		setRight(R.drawable.icon_show_calendar);
	};

	@Override
	protected void doRight() {
		super.doRight();
		// The current date, possibly null, is passed to the calendar; a chosen date comes back
		// through onActivityResult.
		CalendarActivity.lanuch(this, selectedDate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_history_no:
			break;
		}
	}

	/**
	 * Set by each getHistory call and read later by the shared task, so it decides whether that
	 * run appends or replaces.
	 */
	private boolean isRefursh = false;
	private CustomerAsyncTask task = null;

	private void getHistory(boolean flag) {
		isRefursh = flag;
		// The task object is built once and reused; later calls only run excute again, and its
		// callbacks read the current field values when they run.
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				Response res = null;

				@Override
				public void onPrepare() {
					// Only full loads set the loading message; pull-ups run without it.
					if (isRefursh == false) {
						setMessage("正在获取数据...");
					}
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					try {
						String startTime = "";
						String endTime = "";
						// With no date chosen, both bounds stay empty strings.
						if (selectedDate != null) {
							startTime = format1.format(selectedDate);
							endTime = format2.format(selectedDate);
						}
						res = getApi().getOrderList(
								ExpenseHistoryActivity.this,
								BaseApplication.getLoginUser().getCustomerID(),
								REQUEST_INDEX, startTime, endTime, pageIndex,
								pageCount);
					} catch (PayException e) {
						e.printStackTrace();
						// A failure becomes a Response with flag 0, so onPosExcute takes the error
						// branch.
						res = new Response();
						res.flag = 0;
						res.errorMsg = e.getMessage();
					}
				};

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					if (res.flag != 1) {
						showMsg(res.errorCode + ":" + res.errorMsg);
					} else {
						JSONObject jsonObject = (JSONObject) res.data;
						// total is the response's count of all matching orders, not the page size,
						// and drives the pull-up check in showData.
						total = jsonObject.optInt("total");
						JSONArray listJsonArray = jsonObject
								.optJSONArray("list");
						List<BaseOrder> temp = null;
						if (listJsonArray != null) {
							temp = BaseOrder.getBaseOrders(listJsonArray);
						}
						// A pull-up appends a non-empty page; a first load or a new date replaces the
						// list, an empty page with an empty list.
						if (isRefursh == true && orders != null) {
							if (temp != null && temp.size() > 0)
								orders.addAll(temp);
						} else {
							orders = temp == null ? new ArrayList<BaseOrder>() : temp;
						}
						showData(orders);
					}
					// Ends the pull-up state on success and on error alike.
					if (isRefursh) {
						mListView.refreshComplete();
					}
				};

			};
		}
		task.excute();
	}

	private List<BaseOrder> orders;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the last row while more pages remain does nothing; any other row opens the
		// order that getView stored as its tag.
		if (position == parent.getCount() - 1 && mListView.canPullUp()) {
		} else {
			BaseOrder item = (BaseOrder) view.getTag();
			OrderDetailController.lanuchOrderDetail(this, item);
		}

	}

	private int total = 0;

	@Override
	public void onRefresh() {
		getHistory(true);
	}

	/**
	 * Worked example with 25 orders in total: the first load shows 10, pageIndex becomes 2 and
	 * pull-up stays on. The next pull-up appends up to 20 and pageIndex becomes 3. The third
	 * brings 25, and since total no longer exceeds the size, pull-up is turned off.
	 */
	private void showData(List<BaseOrder> orders) {
		if (orders != null) {
			mAdapter.setmData(orders);
			mAdapter.notifyDataSetChanged();
			if (orders.size() == 0) {
				mListView.setVisibility(View.INVISIBLE);
				mNoHistory.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mNoHistory.setVisibility(View.INVISIBLE);
			}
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
	 * Every date change starts over at page 1 and replaces the list; a null date keeps the old
	 * title text.
	 */
	private void setDate(Date date) {
		selectedDate = date;
		if (selectedDate != null) {
			tvTitle.setText(sf.format(date));
		}
		pageIndex = 1;
		getHistory(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 changes the date, which travels as a Serializable
		// under "date".
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setDate((Date) data.getSerializableExtra("date"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class mListAdapter extends BaseAdapter {

		private List<BaseOrder> mData;

		/**
		 * The adapter keeps the given list reference, so pages appended to orders appear after
		 * notifyDataSetChanged.
		 */
		public void setmData(List<BaseOrder> mData) {
			this.mData = mData;
		}

		private Context mContext;

		public mListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return (mData == null) ? 0 : mData.size();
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
			if (position == mData.size()) {
				return null;

			} else {
				BaseOrder item = mData.get(position);
				// Rows are recycled: an existing view is refilled and retagged with its current
				// order, which onItemClick reads back.
				if (convertView == null) {
					convertView = ((Activity) mContext).getLayoutInflater()
							.inflate(R.layout.payment_history_list_item, null);
				}
				convertView.setTag(item);

				TextView pName = (TextView) convertView
						.findViewById(R.id.history_pname);
				TextView money = (TextView) convertView
						.findViewById(R.id.history_money);
				TextView date = (TextView) convertView
						.findViewById(R.id.history_ordertime);

				TextView status = (TextView) convertView
						.findViewById(R.id.history_statusname);

				// Any exception while filling the row is swallowed, and the row is returned only
				// partly filled.
				try {
					pName.setText(item.getOrderName());
					// The amount is shown in green, followed by the unit 元 in grey.
					money.setText(Html
							.fromHtml("<font color=#188306>"
									+ item.getMoney()
									+ "</font><font color=#909090>"
									+ "   " + "元" + "</font>"));
					date.setText(item.getOrderTime());
					status.setText(item.getStatusName());
				} catch (Exception e) {
				}

				return convertView;
			}
		}
	}

}
