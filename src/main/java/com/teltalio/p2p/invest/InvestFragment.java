package com.teltalio.p2p.invest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我要投资：全部借款项目，下拉刷新、上拉加载下一页，点击进入项目详情
 */
public class InvestFragment extends Fragment implements AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private static final String PAGE_SIZE = "10";
	/** 项目状态：-1 全部 */
	private static final String STATUS_ALL = "-1";

	private View cacheView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private ProductListAdapter adapter;
	/** 已加载到的页码与要请求的页码 */
	private int nowPage = 0;
	private int requestPage = 1;
	private int pageCount = 1;
	private P2PAsyncTask mLoadTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.investfragment, container, false);
			((TextView) cacheView.findViewById(R.id.tvHeaderCenter)).setText("我要投资");
			mAbPullToRefreshView = (AbPullToRefreshView) cacheView.findViewById(R.id.investPullRefreshView);
			mAbPullToRefreshView.setOnHeaderRefreshListener(this);
			mAbPullToRefreshView.setOnFooterLoadListener(this);
			mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
					getResources().getDrawable(R.drawable.progress_circular));
			mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
					getResources().getDrawable(R.drawable.progress_circular));
			ListView listView = (ListView) cacheView.findViewById(R.id.investList);
			adapter = new ProductListAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			loadData();
		} else {
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if (parent != null) {
				parent.removeView(cacheView);
			}
		}
		return cacheView;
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
						res = P2PNetworkInterface.P2PProductList(getActivity(), P2PApplication.baseUrl,
								String.valueOf(page), PAGE_SIZE, STATUS_ALL);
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
						JSONObject data = (JSONObject) res.data;
						nowPage = page;
						if (page == 1) {
							adapter.getData().clear();
						}
						if (data != null) {
							pageCount = data.optInt("PageCount", 1);
							JSONArray list = data.optJSONArray("List");
							if (list != null) {
								for (int i = 0; i < list.length(); i++) {
									ProductListEnity enity = ProductListEnity.onParseResponse(list.optJSONObject(i));
									if (enity != null) {
										adapter.getData().add(enity);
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ProductListEnity enity = adapter.getItem(position);
		Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
		intent.putExtra("ProductID", enity.getLoanID());
		intent.putExtra("MemberId", enity.getMemberId());
		startActivity(intent);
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
