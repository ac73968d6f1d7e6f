/*
 * Shows the current user's loan records as a paged list with pull-down refresh and pull-up
 * loading. A single reused P2PAsyncTask requests pages of 10 rows for the member ID of
 * P2PApplication.getCurrentUser(). Each successful response appends its parsed rows to dataArray,
 * which the inner adapter reads directly. nowPage and pageCount are shared by the load callbacks
 * and the pull listeners. Footer pulls advance the page up to the server's PageCount, failed loads
 * step it back, and a header refresh resets it to 1 and replaces the list before reloading.
 */
package com.teltalio.p2p.loan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款记录列表，支持下拉刷新和上拉加载
 */
public class LoanFragmentNotesFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener{
	/**
	 * Owned by the fragment and read directly by the adapter. A header refresh swaps in a new
	 * list, and the adapter follows because it reads the field each time.
	 */
	private List<ProductListEnity> dataArray;// 借款列表数据集
	private ListView listView;
	/**
	 * Created before dataArray exists. This works because onCreateView assigns dataArray before
	 * setListView attaches the adapter.
	 */
	private RecoderConditionAdapter recoderConditionAdapter = new RecoderConditionAdapter();
	private AbPullToRefreshView mAbPullToRefreshView = null;
	/**
	 * 1-based page index; doInBack reads it when the task runs.
	 */
	private int nowPage = 1;
	/**
	 * Kept as the server's string and parsed only in onFooterLoad. The default "1" makes a footer
	 * pull before any successful load report the end.
	 */
	private String pageCount = "1";
	private P2PAsyncTask mLoginTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loan_fragment_notes_fragment,
				null);
		dataArray = new ArrayList<ProductListEnity>();
		setListView(view);
		loadData();
		return view;
	}

	private void setListView(View view) {
		mAbPullToRefreshView = (AbPullToRefreshView) view
				.findViewById(R.id.loanFragmentNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView()
				.setHeaderProgressBarDrawable(
						LoanFragmentNotesFragment.this.getResources()
								.getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView()
		.setFooterProgressBarDrawable(
				LoanFragmentNotesFragment.this.getResources().getDrawable(
						R.drawable.progress_circular));
		listView = (ListView) view.findViewById(R.id.loanFragmentNotesFragmentList);
		listView.setAdapter(recoderConditionAdapter);

	}

	private void loadData() {

		if (mLoginTask == null) {
			// The pull view is also handed to the task along with the activity.
			mLoginTask = new P2PAsyncTask(getActivity(), mAbPullToRefreshView) {
				Response res = null;

				@Override
				public void doInBack() {

					try {
						LoginEnity loginEnity = new LoginEnity();
						loginEnity = P2PApplication.getCurrentUser();
						// Requests page nowPage with a fixed size of 10, matching the row count
						// that each footer pull expects.
						res = P2PNetworkInterface.P2PLoanNotesV194(
								getActivity(), P2PApplication.baseUrl,
								loginEnity.getMemberId(), String.valueOf(nowPage),
								String.valueOf(10));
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
						showMsg(res.errorMsg);
						// Steps the page back so the next footer pull retries the same page. Page
						// 1 is never decremented.
						if (nowPage > 1) {
							nowPage--;
						}
					} else {
						JSONObject json = (JSONObject) res.data;
						if (json != null) {
							ProductListEnity productListEnity = null;
							// Replaced on every successful response, so the last page loaded sets
							// the limit for the next footer pull.
							pageCount = json.optString("PageCount");
							// A missing "List" key gives null, in which case nothing is appended
							// and the adapter is not notified.
							JSONArray array = (JSONArray) json.opt("List");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									try {
										// If parsing throws, the row is skipped.
										productListEnity = ProductListEnity
												.onParseResponse(array
														.getJSONObject(i));
										// Rows are appended, never replaced, so pages accumulate
										// until a header refresh clears the list.
										dataArray.add(productListEnity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								recoderConditionAdapter.notifyDataSetChanged();
							}
						}
					}
					// Both finish calls run on every path, so the spinner stops whichever gesture
					// started the load.
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();

				}
			};
			mLoginTask.setMessage("正在加载");
		}
		mLoginTask.excute();
	}

	/**
	 * Caches a row's TextViews in the convertView tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView titleState;
		TextView titleText;
		TextView bodyMoneyNum;
		TextView bodyAPRNum;
		TextView bodyTimeLimitNum;
		TextView bottomTimeNum;
	}

	public class RecoderConditionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataArray.size();
		}

		@Override
		public Object getItem(int position) {
			return dataArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the ID, so IDs are not stable across a refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductListEnity item = (ProductListEnity) getItem(position);
			FormatString formatString = new FormatString();
			// A null item skips all binding and returns convertView as it was passed in.
			if (item != null) {
				ViewHolder myViewHolder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.loan_fragment_notes_fragment_item, null);
					myViewHolder = new ViewHolder();
					myViewHolder.titleState = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemTitleState);
					myViewHolder.titleText = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemTitleText);
					myViewHolder.bodyMoneyNum = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemBodyMoneyNum);
					myViewHolder.bodyAPRNum = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemBodyAPRNum);
					myViewHolder.bodyTimeLimitNum = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemBodyTimeLimitNum);
					myViewHolder.bottomTimeNum = (TextView) convertView
							.findViewById(R.id.loanFragmentNotesFragmentItemBottomTimeNum);
					convertView.setTag(myViewHolder);
				} else {
					myViewHolder = (ViewHolder) convertView.getTag();
				}
				// Status codes 1 to 16 map to labels. An empty or unknown code shows no label.
				myViewHolder.titleState.setText("");
				if (!StringUtil.isEmpty(item.getStatus())) {
					int i = Integer.valueOf(item.getStatus());
					switch (i) {
					case 1:
						myViewHolder.titleState.setText("提交申请");
						break;
					case 2:
						myViewHolder.titleState.setText("待审核");
						break;
					case 3:
						myViewHolder.titleState.setText("初审通过");
						break;
					case 4:
						myViewHolder.titleState.setText("复审通过");
						break;
					case 5:
						myViewHolder.titleState.setText("终审通过");
						break;
					case 6:
						myViewHolder.titleState.setText("已发布");
						break;
					case 7:
						myViewHolder.titleState.setText("满标");
						break;
					case 8:
						myViewHolder.titleState.setText("已放款");
						break;
					case 9:
						myViewHolder.titleState.setText("已逾期");
						break;
					case 10:
						myViewHolder.titleState.setText("已续签");
						break;
					case 11:
						myViewHolder.titleState.setText("续签失败");
						break;
					case 12:
						myViewHolder.titleState.setText("异常关闭");
						break;
					case 13:
						myViewHolder.titleState.setText("还款完成");
						break;
					case 14:
						myViewHolder.titleState.setText("正常关闭");
						break;
					case 15:
						myViewHolder.titleState.setText("已流标");
						break;
					case 16:
						myViewHolder.titleState.setText("已撤标");
						break;
					default:
						break;
					}
				}

				myViewHolder.titleText.setText(item.getName());
				myViewHolder.bodyMoneyNum.setText(formatString
						.formatStringToTwoDecimal(item.getLoanMoney()));
				Double d = 0.0;
				if (!StringUtil.isEmpty(item.getLoanAccrualRate())) {
					// The rate is a fraction scaled to percent, for example "0.12" becomes about
					// 12. An empty rate shows as 0.
					d = Double.valueOf(item.getLoanAccrualRate()) * 100;
				}
				myViewHolder.bodyAPRNum.setText(formatString
						.formatStringToTwoDecimal(d.toString())
						+ "%");
				if (!StringUtil.isEmpty(item.getLoanExpect())) {
					myViewHolder.bodyTimeLimitNum.setText(item.getLoanExpect()
							+ "个月");
				} else {
					// A missing term is shown as zero months instead of leaving the recycled row's
					// old text.
					myViewHolder.bodyTimeLimitNum.setText("0" + "个月");
				}
				myViewHolder.bottomTimeNum.setText(item.getSubmitTime());
			}
			return convertView;
		}
	}

	protected void showMsg(String msg) {
		if (msg == null || msg.length() <= 0) {
			return;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
		// nowPage is incremented before the check and is rolled back only when a load fails. With pageCount "3",
		// pulls load pages 2 and 3, and the next pull only shows the end message. Only a header
		// refresh resets the page.
		nowPage++;
		if (nowPage > Integer.valueOf(pageCount)) {
			showMsg("已到底部了");
			// No load runs on this path, so the footer spinner has to be stopped here.
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			loadData();
		}

	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
		nowPage = 1;
		// Replacing the list and notifying the adapter clears the screen before page 1 reloads.
		dataArray = new ArrayList<ProductListEnity>();
		recoderConditionAdapter.notifyDataSetChanged();
		loadData();
	}

}
