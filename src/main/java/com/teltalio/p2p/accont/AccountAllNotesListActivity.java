/*
 * Shows the current user's trade records page by page, filtered by order type and status. A
 * PageListLoader fills dataArray through NotesAdapter, asking for 10 items per page with the
 * selected filter codes, and the footer row loads the next page and shows whether more remain.
 * Picking a new type or status reloads from page 1. Codes map to array entries with an offset of
 * one, both when sending filters and when showing each row.
 */
package com.teltalio.p2p.accont;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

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
 * 账户->全部账单：按交易类型、状态筛选，列表底部“加载更多”。
 * 类型/状态代码 = 数组下标 - 1（-1 为全部），与 array_state_order_type、array_state_ 对应
 */
public class AccountAllNotesListActivity extends Base_Activity {

	private String[] orderTypes;
	private String[] states;
	/**
	 * Both indexes start at 0, the first array entry, which request() sends as code -1 for no
	 * filter.
	 */
	private int orderTypeIndex = 0;
	private int stateIndex = 0;

	private Button siftButton;
	private Button stateButton;
	private TextView footerView;
	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private NotesAdapter adapter = new NotesAdapter();
	/**
	 * The loader shares dataArray and adapter with the list; request reads the current indexes, so
	 * changing them before load(1) changes the filter.
	 */
	private PageListLoader<JSONObject> loader = new PageListLoader<JSONObject>(dataArray, adapter) {

		@Override
		protected Response request(int page) throws PayException {
			// Page size is fixed at 10; for example orderTypeIndex 2 and stateIndex 0 send type
			// "1" and status "-1".
			return P2PNetworkInterface.P2PTradeNotesList(AccountAllNotesListActivity.this, P2PApplication.baseUrl,
					P2PApplication.getCurrentUser().getMemberId(), String.valueOf(page), "10",
					String.valueOf(orderTypeIndex - 1), String.valueOf(stateIndex - 1));
		}

		@Override
		protected JSONObject parse(JSONObject item) {
			return item;
		}

		@Override
		protected void onLoadFinish() {
			// The footer also acts as the load-more button, so its text tells the user whether a
			// tap will fetch another page.
			footerView.setText(hasMore() ? "加载更多" : getResources().getString(R.string.has_bottom));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_notes_list);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("全部账单");
		// The arrays must be loaded before the buttons are labelled, because setText indexes them.
		orderTypes = getResources().getStringArray(R.array.array_state_order_type);
		states = getResources().getStringArray(R.array.array_state_);

		siftButton = (Button) findViewById(R.id.allNotesListBottomSiftButton);
		stateButton = (Button) findViewById(R.id.allNotesListBottomStateButton);
		siftButton.setText(orderTypes[orderTypeIndex]);
		stateButton.setText(states[stateIndex]);
		siftButton.setOnClickListener(this);
		stateButton.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.allNotesListList);
		// Inflated with the list as parent but not attached, then added as a footer before
		// setAdapter, the order older ListView versions require for footers.
		footerView = (TextView) getLayoutInflater().inflate(R.layout.all_notes_list_listview_footer, listView, false);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		loader.bind(this, null);
		// The first load comes only after footerView exists, because onLoadFinish writes to it.
		loader.load(1);
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			if (loader.hasMore()) {
				loader.loadNext();
			}
		} else if (v.getId() == R.id.allNotesListBottomSiftButton) {
			new AlertDialog.Builder(this).setItems(orderTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog position equals the array index, so the new filter code is which
					// - 1.
					orderTypeIndex = which;
					siftButton.setText(orderTypes[which]);
					loader.load(1);
				}
			}).show();
		} else if (v.getId() == R.id.allNotesListBottomStateButton) {
			new AlertDialog.Builder(this).setItems(states, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stateIndex = which;
					stateButton.setText(states[which]);
					loader.load(1);
				}
			}).show();
		} else {
			super.onClick(v);
		}
	}

	/** 代码转文字：代码 n 对应数组第 n+1 项 */
	private static String codeText(String[] array, String code) {
		try {
			// Reverse of the request mapping: code "2" reads array[3]. Index 0 is never returned,
			// so code -1, out-of-range and non-numeric codes are shown as the raw text.
			int index = Integer.parseInt(code) + 1;
			if (index > 0 && index < array.length) {
				return array[index];
			}
		} catch (NumberFormatException e) {
		}
		return code;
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
				convertView = getLayoutInflater().inflate(R.layout.all_notes_list_item, parent, false);
			}
			// Missing keys show as empty text because optString returns ""; the money is formatted
			// to two decimals and 元 is appended.
			JSONObject item = dataArray.get(position);
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesTitle)).setText(codeText(orderTypes, item.optString("OrderType")));
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesID)).setText(item.optString("OrderId"));
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesMoney)).setText(
					FormatString.formatStringToTwoDecimalStatic(item.optString("OrderMoney")) + "元");
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesState)).setText(codeText(states, item.optString("Status")));
			((TextView) convertView.findViewById(R.id.allNotesListItemNotesTime)).setText(item.optString("OrderTime"));
			return convertView;
		}
	}
}
