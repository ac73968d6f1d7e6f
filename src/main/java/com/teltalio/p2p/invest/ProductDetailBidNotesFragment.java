/*
 * Shows the current product's bid records as a list of bidder name, amount and time, fetched page
 * by page through a PageListLoader. The loader is given dataArray and the adapter, and the adapter
 * reads dataArray for every row. onCreateView binds the loader to the activity and the
 * pull-to-refresh view, then requests page 1. The product ID comes from the hosting activity
 * through ProductDetailInterface.
 */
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

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.PageListLoader;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 项目详情_投标记录：投标人、投标金额、投标时间，下拉刷新、上拉加载下一页
 */
public class ProductDetailBidNotesFragment extends Fragment {

	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private NotesAdapter adapter = new NotesAdapter();
	private PageListLoader<JSONObject> loader = new PageListLoader<JSONObject>(dataArray, adapter) {

		@Override
		protected Response request(int page) throws PayException {
			// Asks for ten records per page and sends the page number as text. The product ID is
			// null when the host activity does not implement ProductDetailInterface.
			return P2PNetworkInterface.P2PBidNotes(getActivity(), P2PApplication.baseUrl, getProductID(),
					String.valueOf(page), "10");
		}

		@Override
		protected JSONObject parse(JSONObject item) {
			// Items are kept as the raw JSON objects, so the adapter reads each field by key.
			return item;
		}

		@Override
		protected boolean isShowing() {
			// getActivity() is null once the fragment is detached, which tells the loader that
			// results can no longer be shown.
			return getActivity() != null;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.product_detail_bid_notes_fragment, container, false);
		// The loader is bound to the activity and the refresh view before the first page is
		// requested below.
		loader.bind(getActivity(), (AbPullToRefreshView) view.findViewById(R.id.productDetailBidNotesPullRefreshView));
		ListView listView = (ListView) view.findViewById(R.id.productDetailBidNotesList);
		listView.setAdapter(adapter);
		// Each time the view is created, loading starts again from the first page.
		loader.load(1);
		return view;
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
				// A row is inflated only when no recycled view is passed in. No holder is kept, so
				// the three fields are looked up on every call.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_bid_notes_item, parent, false);
			}
			// Missing keys give empty text through optString. The amount is formatted to two
			// decimals and followed by the yuan sign.
			JSONObject item = dataArray.get(position);
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidPeopleText)).setText(item.optString("MemberName"));
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidMoneyNum)).setText(
					FormatString.formatStringToTwoDecimalStatic(item.optString("InvestMoney")) + "元");
			((TextView) convertView.findViewById(R.id.productDetailBidNotesItemBidTimeText)).setText(item.optString("InvestTime"));
			return convertView;
		}
	}

	/**
	 * A detached fragment also yields null here, because a null activity fails the instanceof
	 * check.
	 */
	private String getProductID() {
		Activity activity = getActivity();
		if (activity instanceof ProductDetailInterface) {
			return ((ProductDetailInterface) activity).getProductID();
		}
		return null;
	}
}
