/*
 * Invest tab: lists every loan product through a PageListLoader built on the adapter's own list.
 * It supports pull-down refresh and pull-up paging, and a tap opens the item through the adapter.
 * The view and loader are built only once.
 */
package com.teltalio.p2p.invest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.ProductListEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.PageListLoader;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import org.json.JSONObject;

/**
 * 我要投资：全部借款项目，下拉刷新、上拉加载下一页，点击进入项目详情
 */
public class InvestFragment extends Fragment {

	private static final String PAGE_SIZE = "10";
	/** 项目状态：-1 全部 */
	private static final String STATUS_ALL = "-1";

	private View cacheView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; later calls only detach the cached view from its old parent.
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.investfragment, container, false);
			((TextView) cacheView.findViewById(R.id.tvHeaderCenter)).setText("我要投资");
			ListView listView = (ListView) cacheView.findViewById(R.id.investList);
			ProductListAdapter adapter = new ProductListAdapter(getActivity());
			// The loader fills adapter.getData() directly, so notifyDataSetChanged shows the new
			// rows.
			PageListLoader<ProductListEnity> loader = new PageListLoader<ProductListEnity>(adapter.getData(), adapter) {

				@Override
				protected Response request(int page) throws PayException {
					return P2PNetworkInterface.P2PProductList(getActivity(), P2PApplication.baseUrl,
							String.valueOf(page), PAGE_SIZE, STATUS_ALL);
				}

				@Override
				protected ProductListEnity parse(JSONObject item) {
					return ProductListEnity.onParseResponse(item);
				}

				@Override
				protected boolean isShowing() {
					// A fragment no longer attached gets no list updates.
					return getActivity() != null;
				}
			};
			// Must run before load(1), because the load task reads the context and pull view set
			// by bind.
			loader.bind(getActivity(), (AbPullToRefreshView) cacheView.findViewById(R.id.investPullRefreshView));
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			loader.load(1);
		} else {
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if (parent != null) {
				parent.removeView(cacheView);
			}
		}
		return cacheView;
	}
}
