package com.teltalio.p2p.accont;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户->赚取收益：已收回的投资本息明细（资金流水 type=1），下拉刷新、上拉加载。
 * AccountMypurseReceivedActivity 以同样的方式显示待收款（type=0）
 */
public class AccountMypurseDeoInActivity extends Base_Activity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private FlowAdapter adapter = new FlowAdapter();
	private int nowPage = 0;
	private int requestPage = 1;
	private int pageCount = 1;
	private P2PAsyncTask mLoadTask = null;

	/** 资金流水类型：0 待收，1 已收 */
	protected String getFlowType() {
		return "1";
	}

	protected String getTitleText() {
		return "赚取收益";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_itemized);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getTitleText());

		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.accountMypurseItemizedPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		ListView listView = (ListView) findViewById(R.id.accountMypurseItemizedList);
		listView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(this, mAbPullToRefreshView) {
				Response res = null;
				int page;

				@Override
				public void doInBack() {
					page = requestPage;
					try {
						res = P2PNetworkInterface.P2PInvestDetail(AccountMypurseDeoInActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), getFlowType(), String.valueOf(page), "10");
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
					} else {
						nowPage = page;
						if (page == 1) {
							dataArray.clear();
						}
						JSONObject data = (JSONObject) res.data;
						if (data != null) {
							pageCount = data.optInt("PageCount", 1);
							JSONArray list = data.optJSONArray("List");
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									if (list.optJSONObject(i) != null) {
										dataArray.add(list.optJSONObject(i));
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
					mAbPullToRefreshView.onHeaderRefreshFinish();
					mAbPullToRefreshView.onFooterLoadFinish();
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	/**
	 * 行：项目名称、投资编号、本息金额、投资本金、回款时间
	 */
	private class FlowAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.all_notes_list_item, parent, false);
			}
			JSONObject item = dataArray.get(position);
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesTitle)).setText(item.optString("Name"));
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesID)).setText(item.optString("INVID"));
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesMoney)).setText(
					FormatString.formatStringToTwoDecimalStatic(item.optString("FootMoney")) + "元");
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesState)).setText(
					"本金 " + FormatString.formatStringToTwoDecimalStatic(item.optString("InvestMoney")) + "元");
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesTime)).setText(item.optString("FootTime"));
			return convertView;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		requestPage = 1;
		loadData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		if (nowPage >= pageCount) {
			showMsg(getResources().getString(R.string.has_bottom));
			mAbPullToRefreshView.onFooterLoadFinish();
		} else {
			requestPage = nowPage + 1;
			loadData();
		}
	}
}
