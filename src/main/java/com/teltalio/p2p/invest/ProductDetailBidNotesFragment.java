package com.teltalio.p2p.invest;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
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
 * 项目详情_投标记录：投标人、投标金额、投标时间，下拉刷新、上拉加载下一页
 */
public class ProductDetailBidNotesFragment extends Fragment implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mAbPullToRefreshView;
	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private NotesAdapter adapter = new NotesAdapter();
	private int nowPage = 0;
	private int requestPage = 1;
	private int pageCount = 1;
	private P2PAsyncTask mLoadTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_detail_bid_notes_fragment, container, false);
		mAbPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.productDetailBidNotesPullRefreshView);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
				getResources().getDrawable(R.drawable.progress_circular));
		ListView listView = (ListView) view.findViewById(R.id.productDetailBidNotesList);
		listView.setAdapter(adapter);
		mLoadTask = null;
		requestPage = 1;
		loadData();
		return view;
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(getActivity(), mAbPullToRefreshView) {
				Response res = null;
				int page;

				@Override
				public void doInBack() {
					page = requestPage;
					try {
						res = P2PNetworkInterface.P2PBidNotes(getActivity(), P2PApplication.baseUrl, getProductID(),
								String.valueOf(page), "10");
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
					if (getActivity() == null) {
						return;
					}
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

	private class NotesAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_bid_notes_item, parent, false);
			}
			JSONObject item = dataArray.get(position);
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidPeopleText)).setText(item.optString("MemberName"));
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidMoneyNum)).setText(
					FormatString.formatStringToTwoDecimalStatic(item.optString("InvestMoney")) + "元");
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidTimeText)).setText(item.optString("InvestTime"));
			return convertView;
		}
	}

	private String getProductID() {
		Activity activity = getActivity();
		if (activity instanceof ProductDetailInterface) {
			return ((ProductDetailInterface) activity).getProductID();
		}
		return null;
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

	private void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
