/*
 * Shows the messages stored in MessageFile under REQUEST_INDEX, lets the user open one in a detail
 * pane that replaces the list, and deletes one message or all of them after a confirm dialog.
 * onCreate fills the adapter from the local file. Each onResume fetches messages from the API and
 * appends them, and onDestroy writes the adapter's current contents back to the file.
 * isDetialListVisible tracks whether the detail pane is showing. isdelOne tells the shared confirm
 * dialog whether to delete one message or clear the list.
 */
package com.teltalio.customer.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.MessageFile;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Message;
import com.teltalio.customer.request.CustomerAsyncTask;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息提醒
 * 
 */
public class MessageActivity extends WeijinBaseActivity implements View.OnClickListener{

	/**
	 * True while the detail pane replaces the list; onKeyDown checks it so that back closes the
	 * pane before it closes the screen.
	 */
	private boolean isDetialListVisible;

	private ListView mList;
	private ArrayAdapter<Message> listAdapter;
	private RelativeLayout mDetialLayout;
	private ImageView mMsgDtlDel;
	private TextView mMsgDtlCtime;
	private TextView mMsgDtlContent;
	private TextView mMsgDtlTitle;
	private Message mClickMsg;

	DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	/**
	 * Key under which MessageFile stores this screen's messages and their update time.
	 */
	private final static int REQUEST_INDEX = 3;
	
	/**
	 * Read when OK is pressed in the confirm dialog: true deletes that dialog's message, false
	 * clears the whole list.
	 */
	private boolean isdelOne = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_message);
		
		mList = (ListView) findViewById(R.id.message_list);
		mDetialLayout = (RelativeLayout) findViewById(R.id.message_detial_layout);
		mMsgDtlTitle = (TextView) findViewById(R.id.message_title);
		mMsgDtlCtime = (TextView) findViewById(R.id.message_creattime);
		mMsgDtlContent = (TextView) findViewById(R.id.message_content);
		mMsgDtlDel = (ImageView) findViewById(R.id.message_detial_del);
		mMsgDtlDel.setOnClickListener(this);

		loadLocalData();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each row's tag is its Message, set in CustomListAdapter.getView.
				Message msg = (Message) view.getTag();

				// Kept so that the detail pane's delete icon knows which message to remove.
				mClickMsg = msg;

				mList.setVisibility(View.GONE);
				mDetialLayout.setVisibility(View.VISIBLE);
				isDetialListVisible = true;

				mMsgDtlTitle.setText(msg.getTitle());
				mMsgDtlCtime.setText(msg.getCreateTime());

				mMsgDtlContent.setText(msg.getContent());
			}
		});

		setCenter("消息列表");
		setLeft(R.drawable.icon_arrow_left);
		setRight(R.drawable.icon_trach);
	}

	@Override
	protected void doRight() {
		super.doRight();
		
		// The detail pane is closed first, so the list stays visible behind the confirm dialog.
		this.mDetialLayout.setVisibility(View.GONE);
		this.isDetialListVisible = false;
		this.mList.setVisibility(View.VISIBLE);
		
		// A null message means clear all.
		this.isdelOne = false;
		showDelConfirmDialog(getString(R.string.message_del_hint),null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so each return to this
		// screen triggers a fetch.
		getMessage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The adapter's contents, not the earlier file contents, are saved, so deletions and
		// clears persist.
		JSONArray jsonArray = new JSONArray();
		if (listAdapter != null && !listAdapter.isEmpty()) {
			for (int i = 0; i < listAdapter.getCount(); ++i) {
				Message ms = listAdapter.getItem(i);
				jsonArray.put(ms.toJSONObject());
			}
		}
		// An empty array is passed when the list is empty or the adapter was never built.
		MessageFile.getInstance().saveMessage(REQUEST_INDEX, jsonArray);
	}

	@Override
	public void onClick(View v) {
		if(v == mMsgDtlDel){
			this.isdelOne = true;
			// mClickMsg is the message last opened in the detail pane.
			showDelConfirmDialog(getString(R.string.message_delone_hint),mClickMsg);
			mDetialLayout.setVisibility(View.GONE);
			isDetialListVisible = false;
			mList.setVisibility(View.VISIBLE);
		}else{
			switch (v.getId()) {
			case R.id.back:
				if (mDetialLayout.isShown()) {
					mDetialLayout.setVisibility(View.GONE);
					isDetialListVisible = false;
					mList.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
				break;
			}
		}
	}

	private void showDelConfirmDialog(String hint,Message msg) {
		
		// show comes before setContentView, so the custom layout replaces the alert's own content
		// instead of being replaced when the dialog is first shown.
		final AlertDialog dlg = new android.app.AlertDialog.Builder(this)
				.create();

		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_style_4);
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText(hint);

		// A final copy lets the OK listener reach the message; it is null when clearing all.
		final Message temp = msg;
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isdelOne is read when OK is pressed, not when the dialog opened, so it reflects
				// the most recent delete request.
				if(isdelOne){
					deleteMessage(temp);
					isdelOne = false;
				}else{
					listAdapter.clear();
					listAdapter.notifyDataSetChanged();
				}
				mList.setAdapter(listAdapter);
				dlg.cancel();
			}
		});

		TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	private void loadLocalData() {
		
		// Rows are built by CustomListAdapter.getView, so the layout id passed here is never used
		// for them.
		listAdapter = new CustomListAdapter(this, R.layout.qa_list_item);
		List<Message> msgs = MessageFile.getInstance().getLocalMessage(REQUEST_INDEX);
		if (msgs != null && msgs.size() > 0) {
			for (Message message : msgs) {
				listAdapter.add(message);
			}
		}

		mList.setAdapter(listAdapter);
	}

	class CustomListAdapter extends ArrayAdapter<Message> {

		public CustomListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.message_list_item, null);
			}

			// The tag carries the Message for the item-click handler in onCreate.
			convertView.setTag(getItem(position));

			((TextView) convertView.findViewById(R.id.message_item_title))
					.setText(getItem(position).getTitle());
			((TextView) convertView.findViewById(R.id.message_item_creattime))
					.setText(getItem(position).getCreateTime());

			ImageView del = (ImageView) convertView
					.findViewById(R.id.message_item_del);

			// A fresh listener is bound on every call, so a recycled row deletes the message it
			// now shows.
			del.setOnClickListener(new DelMessageClick(getItem(position)));

			return convertView;
		}

	}

	private class DelMessageClick implements View.OnClickListener {

		private Message msg;

		public DelMessageClick(Message msg) {
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			// Marks a single delete, so OK removes this message instead of clearing all.
			isdelOne = true;
			showDelConfirmDialog(getString(R.string.message_delone_hint),msg);
		}

	}

	private void getMessage() {

		CustomerAsyncTask task = new CustomerAsyncTask(this) {
			Response res = null;

			@Override
			public void onPrepare() {

				// The progress dialog appears only when the list is empty; otherwise the fetch
				// runs silently.
				if (listAdapter.getCount() <= 0) {
					setMessage("正在获取消息...");
				}
				super.onPrepare();
			}

			@Override
			public void doInBack() {
				try {

					String lastTime = MessageFile.getInstance()
							.getTagFileUpdateTime(REQUEST_INDEX);

					res = getApi().getMessage(MessageActivity.this,
							BaseApplication.getLoginUser().getCustomerID(),
							"3", lastTime, 1,
							50);
				} catch (PayException e) {
					// A PayException becomes a failed Response with flag 0, so onPosExcute always
					// has a non-null res to read.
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
					showMsg(res.errorCode + ":" + res.errorMsg);
				} else {
					// On success res.data is cast to a JSONObject; optJSONArray gives null if it
					// holds no "list" array.
					JSONArray json = ((JSONObject) res.data)
							.optJSONArray("list");

					List<Message> temp = Message.parseJson(json);
					if (temp != null && temp.size() > 0) {
						for (Message message : temp) {
							// Fetched messages are appended after those already shown, in the
							// order parseJson returns them.
							listAdapter.add(message);
						}
					}

					listAdapter.notifyDataSetChanged();
					// Kept in the local file too, whose update time then bounds the next fetch.
					MessageFile.getInstance().addMessage(REQUEST_INDEX, json);
				}
			}
		};

		task.excute();
	}
	
	private void deleteMessage(Message msg) {

		// ArrayAdapter.remove drops the first item equal to msg; only the adapter changes here,
		// and the file is rewritten in onDestroy.
		listAdapter.remove(msg);
		listAdapter.notifyDataSetChanged();

		showToast("删除成功");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the detail pane or the screen.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);

		if (isDetialListVisible) {
			mDetialLayout.setVisibility(View.GONE);
			isDetialListVisible = false;
			mList.setVisibility(View.VISIBLE);
			// The base class does not see this press, so only the pane closes and the screen stays
			// open.
			return false;
		}
		// Outside the detail pane, doLeft runs first and then the base class handles the back
		// press as usual.
		doLeft();

		return super.onKeyDown(keyCode, event);
	}
}
