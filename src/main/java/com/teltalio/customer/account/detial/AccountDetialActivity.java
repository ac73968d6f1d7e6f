/*
 * Shows a customer's account flow in three tabs (all, income, outgoing), each with its own
 * RefreshListView, adapter, row list and page counters. getDetial fetches page 1 of the tab
 * selected at call time on a plain thread and hands the result to mHandler, which replaces that
 * tab's rows. onRefresh appends the next page on pull-up through an AsyncTask. REQUEST_INDEX is
 * the shared state that decides which tab's fields each step reads and writes. Tapping a row
 * fetches that order's details and opens them through OrderDetailController.
 */
package com.teltalio.customer.account.detial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.detial.ResponseAccountDetial.Detial;
import com.teltalio.customer.controller.OrderDetailController;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.order.BaseOrder;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ui.RefreshListView;
import com.teltalio.customer.utils.ui.RefreshListView.OnRefreshListener;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountDetialActivity extends WeijinBaseActivity implements OnClickListener,
		OnItemClickListener, OnRefreshListener, OnCheckedChangeListener {
	/**
	 * Tab codes sent to getAccountFlowList as the flow type; the handler gets them back through
	 * arg1 via Integer.parseInt, so they must stay numeric.
	 */
	private static final String REQUEST_INDEX_ALL = "0";
	private static final String REQUEST_INDEX_IN = "1";
	private static final String REQUEST_INDEX_OUT = "2";
	/**
	 * Currently shown tab. It is only ever assigned one of the three constants, which is why
	 * onItemClick can compare it with ==.
	 */
	private String REQUEST_INDEX = REQUEST_INDEX_ALL;
	private mListAdapter mAllAdapter;
	private mListAdapter mInAdapter;
	private mListAdapter mOutAdapter;
	private View mListGroup;
	/**
	 * Per tab, the page index is the next page to request: it starts at 1, becomes 2 after the
	 * first load and grows by one after each appended page. The total is the page count reported
	 * by the server.
	 */
	private int pageIndexAll = 1;
	private int pageTotalAll = 1;
	private int pageIndexIn = 1;
	private int pageTotalIn = 1;
	private int pageIndexOut = 1;
	private int pageTotalOut = 1;
	private RefreshListView mAllList;
	private RefreshListView mInList;
	private RefreshListView mOutList;
	/**
	 * Written by onRefresh's background step and read in its onPostExecute; null there means the
	 * fetch failed or returned a non-1 flag.
	 */
	private ResponseAccountDetial res;
	private ArrayList<Detial> mDataAll;
	private ArrayList<Detial> mDataIn;
	private ArrayList<Detial> mDataOut;
	/**
	 * Dialog of the latest getDetial call; the handler dismisses it on both the error and the
	 * success path.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.instance.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_account_detial);
		
		mAllList = ((RefreshListView) findViewById(R.id.account_detial_all_list));
		mInList = ((RefreshListView) findViewById(R.id.account_detial_income_list));
		mOutList = ((RefreshListView) findViewById(R.id.account_detial_out_list));

		// Pull-up starts enabled and is narrowed by the handler once the first page reports how
		// many pages exist.
		mAllList.setCanPullUp(true);
		mAllList.setonRefreshListener(this);
		mAllList.setOnItemClickListener(this);
		mAllAdapter = new mListAdapter(this);
		mAllList.setAdapter(mAllAdapter);

		mInList.setCanPullUp(true);
		mInList.setonRefreshListener(this);
		mInList.setOnItemClickListener(this);
		mInAdapter = new mListAdapter(this);
		mInList.setAdapter(mInAdapter);

		mOutList.setCanPullUp(true);
		mOutList.setonRefreshListener(this);
		mOutList.setOnItemClickListener(this);
		mOutAdapter = new mListAdapter(this);
		mOutList.setAdapter(mOutAdapter);
		((RadioGroup) findViewById(R.id.title_btn)).setOnCheckedChangeListener(this);
		// Loads page 1 of the All tab, since REQUEST_INDEX starts as REQUEST_INDEX_ALL; the other
		// tabs load when first selected.
		getDetial();
		mListGroup = findViewById(R.id.activity_content_group);

		setLeft(R.drawable.icon_arrow_left);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that a pending load left open so it does not outlive the activity.
		if (mProgress != null) {
			mProgress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * What 0 is an error Response and what 1 a parsed page. The target tab is read from arg1,
	 * which holds REQUEST_INDEX as it was when the request was sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mProgress.dismiss();
				Response re = (Response) msg.obj;
				showMsg(re.errorCode+":"+re.errorMsg);
				break;
			case 1:
				mProgress.dismiss();
				ResponseAccountDetial res = (ResponseAccountDetial) msg.obj;
				// Turns arg1 back into the tab code; any value other than 0 or 1 lands in the Out
				// branch.
				String requestIndex = String.valueOf(msg.arg1);
				if(requestIndex.equals("0")){
					mDataAll = res.getmDetialList();
					pageTotalAll = res.getTotal();
					// After page 1 the index becomes 2, the page onRefresh asks for next. Pull-up
					// stays on only when more than one page exists; a total of 1 or 0 disables it.
					pageIndexAll++;
					if (pageTotalAll > 1) {
						mAllList.setCanPullUp(true);
					}else {
						mAllList.setCanPullUp(false);
					}
					// Replaces rather than appends, so a repeated first load resets the tab's
					// rows.
					mAllAdapter.setmData(mDataAll);
					mAllAdapter.notifyDataSetChanged();
				}else if(requestIndex.equals("1")){
					mDataIn = res.getmDetialList();
					pageTotalIn = res.getTotal();
					pageIndexIn++;
					if (pageTotalIn > 1) {
						mInList.setCanPullUp(true);
					}else {
						mInList.setCanPullUp(false);
					}
					mInAdapter.setmData(mDataIn);
					mInAdapter.notifyDataSetChanged();
				}else{
					mDataOut = res.getmDetialList();
					pageTotalOut = res.getTotal();
					pageIndexOut++;
					if (pageTotalOut > 1) {
						mOutList.setCanPullUp(true);
					} else {
						mOutList.setCanPullUp(false);
					}
					mOutAdapter.setmData(mDataOut);
					mOutAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	private void getDetial() {
		// Captured before the thread starts so a tab switch during the request cannot redirect the
		// result; the handler learns the target only from arg1.
		final String requestIndex = REQUEST_INDEX;
		mProgress = new ProgressDialog(this);
		mProgress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Always page 1 with 8 rows, the same page size onRefresh uses.
					Response res = getApi().getAccountFlowList(
							AccountDetialActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							requestIndex, 1, 8);
					if (res.flag == 1) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = Integer.parseInt(requestIndex);
						msg.obj = new ResponseAccountDetial(res.data.toString());
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						// Any non-1 flag is forced to 0 so the message reaches the handler's error
						// case, which does not read arg1.
						res.flag = 0;
						msg.what = res.flag;
						msg.obj = res;
						mHandler.sendMessage(msg);
					}
				} catch (PayException e) {
					// A PayException is wrapped in a flag-0 Response carrying only its message, so
					// the dialog is still dismissed and the error shown.
					Message msg = new Message();
					Response res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
					msg.what = res.flag;
					msg.obj = res;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last row of the visible tab is exempt, and only while that tab can still pull
		// up; every other tap opens the row's order.
		if (position == parent.getCount() - 1
				&& ((REQUEST_INDEX == REQUEST_INDEX_ALL && mAllList
						.canPullUp())
						|| (REQUEST_INDEX == REQUEST_INDEX_IN && mInList
								.canPullUp()) || (REQUEST_INDEX == REQUEST_INDEX_OUT && mOutList
						.canPullUp()))) {
			// last row while more pages can be loaded: ignore the click
		} else {
			// The row's Detial comes from the tag getView set, not from the adapter, whose getItem
			// returns null.
			Detial item = (Detial) view.getTag();
			showDetail(item);
		}
	}

	/**
	 * Backs each of the three lists. Its data is held by reference, so appending to the tab's list
	 * and calling notifyDataSetChanged shows the new rows.
	 */
	private class mListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Detial> mData;

		public void setmData(ArrayList<Detial> mData) {
			this.mData = mData;
		}

		public mListAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// Zero rows until the first page arrives, since mData starts null.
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
		public View getView(int position, View view, ViewGroup group) {
			if (position == mData.size()) {
				return null;
			} else {
				Detial item = mData.get(position);
				// Reuses a recycled row view when one is passed in and inflates a new one
				// otherwise.
				if (view == null) {
					view = ((Activity) mContext).getLayoutInflater().inflate(
							R.layout.account_detial_list_item, null);
				}
				view.setTag(item);
				TextView pName = (TextView) view.findViewById(R.id.detial_pname);
				TextView money = (TextView) view.findViewById(R.id.detial_money);
				TextView date = (TextView) view
						.findViewById(R.id.detial_ordertime);
				// Any exception while filling the row is swallowed and the view is returned as
				// filled so far.
				try {
					pName.setText(item.getOrderName());
					StringBuilder sb = new StringBuilder();
					// Type "0" renders as an orange amount with a minus sign, any other type as
					// green with a plus; money "12.5" with type "0" shows -12.5 followed by a grey
					// unit label.
					if(item.getType().equals("0")){
						sb.append("<font color=#EEAA3A>-");
					}else{
						sb.append("<font color=#188306>+");
					}
					sb.append(item.getMoney()).append("</font><font color=#909090>   \u5143</font>");
					money.setText(Html.fromHtml(sb.toString()));
					date.setText(item.getOrderTime());
				} catch (Exception e) {
				}
				return view;
			}
		}
	}
	
	/**
	 * Looks up the order by the tapped row's order number; doInBack fetches it and onPosExcute
	 * acts on the result.
	 */
	private void showDetail(Detial detail) {
		final String mDetialId = detail.getOrderNum();
		CustomerAsyncTask task = new CustomerAsyncTask(this){
			Response res = null;
			@Override
			public void doInBack() {
				try {
					res = getApi().getOrderDetail(AccountDetialActivity.this,BaseApplication.getLoginUser().getCustomerID() , mDetialId);
				} catch (PayException e) {
					e.printStackTrace();
					// The failure becomes a flag-0 Response so onPosExcute shows its message
					// instead of opening an order.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}
			
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(res.flag != 1){
					showMsg(res.errorMsg);
				}else{
					// On success data is cast to the JSONObject holding the order, which BaseOrder
					// wraps before the detail screen opens.
					BaseOrder order = new BaseOrder((JSONObject) res.data);
					OrderDetailController.lanuchOrderDetail(AccountDetialActivity.this, order);
				}
			}
		};
		task.excute();
	}

	@Override
	public void onRefresh() {
		// Loads the next page of the visible tab. With 3 pages: after the first load the index is
		// 2; a pull requests page 2, finds 2 != 3 and moves to 3; the next pull requests page 3,
		// which equals the total, so pull-up turns off and the index ends at 4.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				res = null;
				try {
					int pageIndex;
					String refreshType;
					if (REQUEST_INDEX.equals(REQUEST_INDEX_ALL)) {
						refreshType = REQUEST_INDEX_ALL;
						pageIndex = pageIndexAll;
					} else if (REQUEST_INDEX.equals(REQUEST_INDEX_IN)) {
						pageIndex = pageIndexIn;
						refreshType = REQUEST_INDEX_IN;
					} else {
						pageIndex = pageIndexOut;
						refreshType = REQUEST_INDEX_OUT;
					}
					Response response = getApi().getAccountFlowList(
							AccountDetialActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							refreshType, pageIndex, 8);
					// A non-1 flag leaves res null, just like a PayException, so onPostExecute
					// treats both as a failed load.
					if (response.flag == 1)
						res = new ResponseAccountDetial(response.data.toString());
				} catch (PayException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// A failed load, or one before the tab's first page has arrived, ends the pull and
				// keeps the rows and page index as they were.
				if (res == null || (REQUEST_INDEX.equals(REQUEST_INDEX_ALL) ? mDataAll
						: REQUEST_INDEX.equals(REQUEST_INDEX_IN) ? mDataIn : mDataOut) == null) {
					// Ending the pull on all three lists covers whichever tab started it.
					mAllList.refreshComplete();
					mInList.refreshComplete();
					mOutList.refreshComplete();
				} else if (REQUEST_INDEX.equals(REQUEST_INDEX_ALL)) {
					if(pageIndexAll == pageTotalAll){
						mAllList.setCanPullUp(false);
					}
					pageIndexAll++;
					// Appends to the same list the adapter already holds.
					mDataAll.addAll(res.getmDetialList());
					mAllAdapter.setmData(mDataAll);
					mAllAdapter.notifyDataSetChanged();
					mAllList.refreshComplete();
				} else if (REQUEST_INDEX.equals(REQUEST_INDEX_IN)) {
					if(pageIndexIn == pageTotalIn){
						mInList.setCanPullUp(false);
					}
					pageIndexIn++;
					mDataIn.addAll(res.getmDetialList());
					mInAdapter.setmData(mDataIn);
					mInAdapter.notifyDataSetChanged();
					mInList.refreshComplete();
				} else {
					if(pageIndexOut == pageTotalOut){
						mOutList.setCanPullUp(false);
					}
					pageIndexOut++;
					mDataOut.addAll(res.getmDetialList());
					mOutAdapter.setmData(mDataOut);
					mOutAdapter.notifyDataSetChanged();
					mOutList.refreshComplete();
				}
			}
		}.execute();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.all) {
			REQUEST_INDEX = REQUEST_INDEX_ALL;
			mAllList.setVisibility(View.VISIBLE);
			mInList.setVisibility(View.GONE);
			mOutList.setVisibility(View.GONE);
		} else if (checkedId == R.id.income) {
			REQUEST_INDEX = REQUEST_INDEX_IN;
			mAllList.setVisibility(View.GONE);
			mInList.setVisibility(View.VISIBLE);
			mOutList.setVisibility(View.GONE);
			// Fetches the tab's first page only while its index is still 1, that is until a first
			// load succeeds, so a failed load is retried on the next selection. The All tab was
			// loaded in onCreate and is not fetched from here.
			if (pageIndexIn == 1) {
				getDetial();
			}
		} else {
			REQUEST_INDEX = REQUEST_INDEX_OUT;
			mAllList.setVisibility(View.GONE);
			mInList.setVisibility(View.GONE);
			mOutList.setVisibility(View.VISIBLE);

			if (pageIndexOut == 1) {
				getDetial();
			}
		}
	}
}
