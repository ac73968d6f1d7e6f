/*
 * Shows a list of question-and-answer messages kept under local index 1. onCreate fills the
 * adapter from the saved messages. Each onResume fetches messages newer than the local file's
 * update time and appends them. onDestroy writes every adapter item back as a JSON array. The
 * adapter is the state shared by load, fetch and save, and it is built in onCreate before the
 * first onResume fetch reads its count. Tapping a row runs an ExpandAnimation on that row's hidden
 * toolbar view.
 */
package com.teltalio.customer.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.MessageFile;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Message;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.utils.ExpandAnimation;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QaActivity extends WeijinBaseActivity implements View.OnClickListener {
	/**
	 * MessageFile key for this screen; the same index is used to load, to read the update time, to
	 * append fetched items and to save on destroy.
	 */
	private static final int REQUEST_INDEX = 1;
	private static final String QA_CACHE = "QaCache";
	private static final String QA_LASTTIME = "QaLasttime";
	private ListView mList;
	private ArrayAdapter<Message> listAdapter;
	DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		mList = (ListView) findViewById(R.id.udiniList);
		// Creates and attaches the adapter before any click or resume, so getMessage never sees a
		// null adapter.
		loadLocalData();
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap starts a new 500 ms ExpandAnimation on the toolbar that getView left
				// GONE with a negative bottom margin.
				View toolbar = view.findViewById(R.id.toolbar);
				ExpandAnimation expandAni = new ExpandAnimation(toolbar, 500);
				toolbar.startAnimation(expandAni);
			}
		});
		setLeft(R.drawable.icon_arrow_left);
		setCenter(getString(R.string.qa));
	}

	private void loadLocalData() {
		listAdapter = new CustomListAdapter(this, R.layout.qa_list_item);
		List<Message> msgs = MessageFile.getInstance().getLocalMessage(REQUEST_INDEX);
		// A null or empty local list leaves the adapter empty until the fetch appends results.
		if (msgs != null && msgs.size() > 0) {
			for (Message message : msgs) {
				listAdapter.add(message);
			}
		}
		mList.setAdapter(listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate; each successful
		// fetch appends to the adapter.
		getMessage();
	}

	@Override
	protected void onDestroy() {
		// An empty or null adapter still yields an empty array, which is passed to saveMessage.
		JSONArray jsonArray = new JSONArray();
		if (listAdapter!=null&&!listAdapter.isEmpty()) {
			for (int i = 0; i < listAdapter.getCount(); i++) {
				Message ms = listAdapter.getItem(i);
				jsonArray.put(ms.toJSONObject());
			}
		}
		MessageFile.getInstance().saveMessage(REQUEST_INDEX, jsonArray);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getMessage() {
		CustomerAsyncTask task = new CustomerAsyncTask(this) {
			Response res = null;

			public void onPrepare() {
				// The progress text is set only when nothing is shown yet, such as a first launch
				// with no local data.
				if (listAdapter.getCount() <= 0) {
					setMessage("正在获取消息...");
				}
				super.onPrepare();
			};

			@Override
			public void doInBack() {
				try {
					// The local update time bounds the request to newer messages; the other
					// arguments are fixed at "1", 1 and 50.
					String lastTime = MessageFile.getInstance().getTagFileUpdateTime(REQUEST_INDEX);
					res = getApi().getMessage(QaActivity.this,BaseApplication
							.getLoginUser().getCustomerID(),
							"1", lastTime, 1, 50);
				} catch (PayException e) {
					e.printStackTrace();
					// A failed call is turned into a Response with flag 0, so onPosExcute reports
					// it rather than reading a null res.
					res = new Response();
					res.flag = 0;
					res.errorMsg = e.getMessage();
				}
			}

			public void onPosExcute() {
				super.onPosExcute();
				// flag 0 means failure; on the exception path errorCode keeps Response's default,
				// and errorMsg holds the exception text.
				if (res.flag == 0) {
					showMsg(res.errorCode + ":" + res.errorMsg);
				} else {
					// res.data must be a JSONObject; optJSONArray returns null when "list" is
					// missing or not an array.
					JSONArray json = ((JSONObject) res.data)
							.optJSONArray("list");
					List<Message> temp = Message.parseJson(json);
					if (temp != null && temp.size() > 0) {
						for (Message message : temp) {
							listAdapter.add(message);
						}
					}
					listAdapter.notifyDataSetChanged();
					// Kept in the local file too, whose update time then bounds the next fetch.
					MessageFile.getInstance().addMessage(REQUEST_INDEX, json);
				}
			};

		};
		task.excute();
	}

	class CustomListAdapter extends ArrayAdapter<Message> {

		public CustomListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only inflates when no recycled row is given; a recycled row is refilled and its
			// toolbar collapsed again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.qa_list_item, null);
			}
			TextView title = (TextView) convertView
					.findViewById(com.teltalio.fastpayment.R.id.title);
			title.setText(getItem(position).getTitle());
			TextView content = (TextView) convertView
					.findViewById(R.id.qa_a);
			content.setText(getItem(position).getContent());
			LinearLayout toolbar = (LinearLayout) convertView
					.findViewById(R.id.toolbar);
			// measure(0, 0) measures with unspecified size, giving the natural height; for
			// example, a 120 px toolbar gets bottomMargin -120, so the hidden toolbar takes no
			// space.
			toolbar.measure(0, 0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toolbar
					.getLayoutParams();
			lp.bottomMargin = 0 - toolbar.getMeasuredHeight();
			toolbar.setVisibility(View.GONE);
			return convertView;
		}

	}
}
