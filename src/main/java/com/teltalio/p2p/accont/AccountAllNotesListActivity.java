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
 * 账户->全部账单：按交易类型、状态筛选，列表底部“加载更多”。
 * 类型/状态代码 = 数组下标 - 1（-1 为全部），与 array_state_order_type、array_state_ 对应
 */
public class AccountAllNotesListActivity extends Base_Activity {

	private String[] orderTypes;
	private String[] states;
	private int orderTypeIndex = 0;
	private int stateIndex = 0;

	private Button siftButton;
	private Button stateButton;
	private TextView footerView;
	private List<JSONObject> dataArray = new ArrayList<JSONObject>();
	private NotesAdapter adapter = new NotesAdapter();
	private int nowPage = 0;
	private int requestPage = 1;
	private int pageCount = 1;
	private P2PAsyncTask mLoadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_notes_list);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("全部账单");
		orderTypes = getResources().getStringArray(R.array.array_state_order_type);
		states = getResources().getStringArray(R.array.array_state_);

		siftButton = (Button) findViewById(R.id.allNotesListBottomSiftButton);
		stateButton = (Button) findViewById(R.id.allNotesListBottomStateButton);
		siftButton.setText(orderTypes[orderTypeIndex]);
		stateButton.setText(states[stateIndex]);
		siftButton.setOnClickListener(this);
		stateButton.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.allNotesListList);
		footerView = (TextView) getLayoutInflater().inflate(R.layout.all_notes_list_listview_footer, listView, false);
		footerView.setOnClickListener(this);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		loadData();
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(this) {
				Response res = null;
				int page;

				@Override
				public void doInBack() {
					page = requestPage;
					try {
						res = P2PNetworkInterface.P2PTradeNotesList(AccountAllNotesListActivity.this, P2PApplication.baseUrl,
								P2PApplication.getCurrentUser().getMemberId(), String.valueOf(page), "10",
								String.valueOf(orderTypeIndex - 1), String.valueOf(stateIndex - 1));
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
					footerView.setText(nowPage >= pageCount ? getResources().getString(R.string.has_bottom) : "加载更多");
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	@Override
	public void onClick(View v) {
		if (v == footerView) {
			if (nowPage < pageCount) {
				requestPage = nowPage + 1;
				loadData();
			}
		} else if (v.getId() == R.id.allNotesListBottomSiftButton) {
			new AlertDialog.Builder(this).setItems(orderTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					orderTypeIndex = which;
					siftButton.setText(orderTypes[which]);
					requestPage = 1;
					loadData();
				}
			}).show();
		} else if (v.getId() == R.id.allNotesListBottomStateButton) {
			new AlertDialog.Builder(this).setItems(states, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stateIndex = which;
					stateButton.setText(states[which]);
					requestPage = 1;
					loadData();
				}
			}).show();
		} else {
			super.onClick(v);
		}
	}

	/** 代码转文字：代码 n 对应数组第 n+1 项 */
	private static String codeText(String[] array, String code) {
		try {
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
