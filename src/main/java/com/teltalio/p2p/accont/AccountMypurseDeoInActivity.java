/*
 * Lists the current member's investment principal-and-interest flow records, ten per page, with
 * pull-to-refresh and load-more. A PageListLoader shares dataArray with FlowAdapter: its request
 * asks P2PInvestDetail for a page using getFlowType(), and parse keeps each JSON item unchanged.
 * Subclasses change only getFlowType and getTitleText; this class sends type 1 and
 * AccountMypurseReceivedActivity sends type 0.
 */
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
import com.teltalio.p2p.base.PageListLoader;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 账户->赚取收益：已收回的投资本息明细（资金流水 type=1），下拉刷新、上拉加载。
 * AccountMypurseReceivedActivity 以同样的方式显示待收款（type=0）
 */
public class AccountMypurseDeoInActivity extends Base_Activity {

	/**
	 * The one list both the loader and the adapter hold, so rows the loader adds are the rows the
	 * adapter counts and draws.
	 */
	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private FlowAdapter adapter = new FlowAdapter();
	/**
	 * request receives the page number as an int and sends it as a string; the page size is fixed
	 * at the string 10.
	 */
	private PageListLoader<JSONObject> loader = new PageListLoader<JSONObject>(dataArray, adapter) {

		@Override
		protected Response request(int page) throws PayException {
			return P2PNetworkInterface.P2PInvestDetail(AccountMypurseDeoInActivity.this, P2PApplication.baseUrl,
					P2PApplication.getCurrentUser().getMemberId(), getFlowType(), String.valueOf(page), "10");
		}

		@Override
		protected JSONObject parse(JSONObject item) {
			return item;
		}
	};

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

		// The loader is bound to the pull-to-refresh view and the adapter is set on the list
		// before page 1 is requested.
		loader.bind(this, (AbPullToRefreshView) findViewById(R.id.accountMypurseItemizedPullRefreshView));
		ListView listView = (ListView) findViewById(R.id.accountMypurseItemizedList);
		listView.setAdapter(adapter);
		loader.load(1);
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
			// A row view handed back by the ListView is refilled rather than inflated again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.all_notes_list_item, parent, false);
			}
			// Fields absent from an item show as empty strings, because optString returns an empty
			// string for missing keys.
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
}
