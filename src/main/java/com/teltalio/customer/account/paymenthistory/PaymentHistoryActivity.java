/*
 * Lists the logged-in customer's orders page by page, optionally limited to one calendar day.
 * setDate resets paging to page 1 and fetches a fresh list, while pulling up the RefreshListView
 * calls onRefresh to fetch the next page and append it. Both paths run through getHistory, whose
 * single reused CustomerAsyncTask reads the shared fields selectedDate, pageIndex and isRefursh
 * when it runs, so these must be set before excute. showData then hands the list to the adapter,
 * toggles the empty view, and advances pageIndex while the server's total exceeds the rows held.
 * The calendar button opens CalendarActivity, and a chosen date comes back through
 * onActivityResult into setDate.
 */
package com.teltalio.customer.account.paymenthistory;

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

public class PaymentHistoryActivity extends WeijinBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
		
	/**
	 * Sent unchanged as a fixed argument with every order-list request.
	 */
	private String REQUEST_INDEX="0";
	
	/**
	 * Both formatters map one selected day to a whole-day window: a day D becomes "D 00:00:00"
	 * through "D 23:59:59".
	 */
	DateFormat format1=new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	DateFormat format2=new SimpleDateFormat("yyyy-MM-dd 23:59:59");
	
	private mListAdapter mAdapter;

	private RefreshListView mListView;

	private TextView mNoHistory, mTotalHistory;
	
	private RelativeLayout mHistoryLayout;
	private List<BaseOrder> orders;

	/**
	 * A 1-based page number sent with the next request. setDate resets it to 1, and showData
	 * raises it after each page while more rows remain.
	 */
	private int pageIndex=1;
	private final int pageCount=10;
	
	private SimpleDateFormat sf=new SimpleDateFormat("yyyy年MM月dd日");
	private TextView tvTitle;
	
	private Date selectedDate=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_pay_history);
		mTotalHistory = (TextView) findViewById(R.id.payment_history_total);
		mNoHistory = (TextView) findViewById(R.id.payment_history_no);
		mNoHistory.setOnClickListener(this);
		mHistoryLayout = (RelativeLayout) findViewById(R.id.payment_history_layout);
		tvTitle=(TextView)findViewById(com.teltalio.fastpayment.R.id.tvHeaderCenter);
		
		
		mListView = (RefreshListView) findViewById(R.id.payment_history_list);
		mListView.setCanPullUp(true);
		mListView.setonRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mAdapter = new mListAdapter(this);
		mListView.setAdapter(mAdapter);
		
		// selectedDate is still null here, so the first load has no day filter and the header
		// title is not changed.
		setDate(selectedDate);
		
		setLeft(R.drawable.icon_arrow_left);
		setRight(R.drawable.icon_show_calendar);
	}
	
	
	@Override
	protected void doRight() {
		super.doRight();
		//打开日历，选择日期查询
		CalendarActivity.lanuch(this, selectedDate);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_history_no:

			break;
		default:
			break;
		}
	}

	/**
	 * Shared with the task. True means the result is appended and the pull-up spinner is closed
	 * afterwards; false means the list is replaced and the progress message is set.
	 */
	private boolean isRefursh=false;
	private CustomerAsyncTask task=null;
	private void getHistory(boolean isRefursh) {
		this.isRefursh = isRefursh;
		// the task is created once and reused for every request
		if (task == null) {
			task = new CustomerAsyncTask(this) {
				// This is a field of the reused task, so each run overwrites the previous
				// response.
				Response res = null;

				@Override
				public void onPrepare() {
					if (!PaymentHistoryActivity.this.isRefursh)
						setMessage("正在获取数据...");
					super.onPrepare();
				}

				@Override
				public void doInBack() {
					
					try {
						String startTime="",endTime="";
						// Without a selected day, both bounds are sent as empty strings.
						if(selectedDate!=null){
							startTime=format1.format(selectedDate);
							endTime=format2.format(selectedDate);
						}
						res = getApi().getOrderList(
										PaymentHistoryActivity.this,
										BaseApplication.getLoginUser().getCustomerID(),
										REQUEST_INDEX,
										startTime,
										endTime,
										pageIndex, pageCount
								);
					} catch (PayException e) {
						e.printStackTrace();
						// A thrown PayException becomes a Response with flag 0, so onPosExcute
						// reports it the same way as a failed reply.
						res = new Response();
						res.flag=0;
						res.errorMsg=e.getMessage();
					}
				}

				@Override
				public void onPosExcute() {
					super.onPosExcute();
					// On failure the current list is kept as is. Only the refresh spinner is
					// closed, and only for a pull-up.
					if (res.flag == 0) {
						showMsg(res.errorCode + ":" + res.errorMsg);
						if (PaymentHistoryActivity.this.isRefursh)
							mListView.refreshComplete();
					} else {
						JSONObject jsonObject = (JSONObject) res.data;
						total=jsonObject.optInt("total");
						JSONArray listJsonArray = jsonObject.optJSONArray("list");
						List<BaseOrder> list=null;
						if(listJsonArray!=null)
							list=BaseOrder.getBaseOrders(listJsonArray);
						// The new page is appended only on a pull-up when a list already exists. A
						// first load, or a pull-up before any list loaded, replaces the list,
						// using an empty list when the response carries none.
						if (PaymentHistoryActivity.this.isRefursh && orders != null) {
							if(list!=null && list.size()>0)
								orders.addAll(list);
						} else {
							orders=list==null?new ArrayList<BaseOrder>():list;
						}
						showData(orders);
						if (PaymentHistoryActivity.this.isRefursh)
							mListView.refreshComplete();
					}
				}
			};
		}
		task.excute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last row is ignored while pull-up is enabled. Any other row opens the order-detail
		// screen with the BaseOrder that getView stored in the row's tag.
		if (position == (parent.getCount() - 1) && mListView.canPullUp()) {

		} else {
			BaseOrder item = (BaseOrder) view.getTag();

			OrderDetailController.lanuchOrderDetail(this, item);
		}
	}

	@Override
	public void onRefresh() {
		getHistory(true);
	}

	/**
	 * The adapter receives the same list object that getHistory appends to, so
	 * notifyDataSetChanged is enough to show appended pages.
	 */
	private void showData(List<BaseOrder> orders) {
		if (orders != null) {
			mAdapter.setmData((ArrayList<BaseOrder>) orders);

			mAdapter.notifyDataSetChanged();

			if (orders == null || orders.size() == 0) {
				mListView.setVisibility(View.INVISIBLE);
				mNoHistory.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				mNoHistory.setVisibility(View.INVISIBLE);
			}

			// Example with total=25: the first page gives 10 rows, 25>10, so pageIndex becomes 2.
			// The next pull-up makes 20 rows, so pageIndex becomes 3. The last page brings 25
			// rows, 25 is not greater than 25, and pull-up is turned off.
			if (total > orders.size()) {
				mListView.setCanPullUp(true);
				pageIndex++;
			} else {
				mListView.setCanPullUp(false);
			}

			mTotalHistory.setText("共(" + total+ ")条");
		}
	}
	
	//交易总条数
	private int total=0;
	
	private void setDate(Date date){
		
		selectedDate=date;
		
		if(selectedDate!=null){
			tvTitle.setText(sf.format(date));
		}
		pageIndex=1;
		getHistory(false);
	}
	
	//结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK is handled. The Date extra under "date" becomes the
		// new filter and reloads from page 1.
		if(requestCode==1 && resultCode==Activity.RESULT_OK){
			Date date=(Date) data.getSerializableExtra("date");
			setDate(date);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Keeps the list reference passed to setmData rather than copying it, so rows reflect later
	 * appends after notifyDataSetChanged.
	 */
	private class mListAdapter extends BaseAdapter {
		private Context mContext;

		private ArrayList<BaseOrder> mData;

		public void setmData(ArrayList<BaseOrder> mData) {
			this.mData = mData;
		}

		public mListAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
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
			if (position == mData.size()) {
				return null;
			}

			BaseOrder item = mData.get(position);

			// A recycled row keeps its old views, but its tag is reset to the current item on
			// every call, so onItemClick reads the right order.
			if (convertView == null) {
				convertView = ((Activity) mContext).getLayoutInflater().inflate(
						R.layout.payment_history_list_item, null);
			}

			convertView.setTag(item);

			TextView pname = (TextView) convertView
					.findViewById(R.id.history_pname);
			TextView money = (TextView) convertView
					.findViewById(R.id.history_money);
			TextView orderTime = (TextView) convertView
					.findViewById(R.id.history_ordertime);
			TextView statusName = (TextView) convertView
					.findViewById(R.id.history_statusname);
			try {
				pname.setText(item.getOrderName());
				// The amount is drawn in green, followed by the unit text in grey.
				money.setText(Html.fromHtml("<font color=#188306>"
						+ item.getMoney() + "</font><font color=#909090>"
						+ "   元" + "</font>"));
				orderTime.setText(item.getOrderTime());
				statusName.setText(item.getStatusName());
			} catch (Exception e) {
			}

			return convertView;
		}
	}
}
