/*
 * Shows the user's activity notices as a list with a detail pane, backed by MessageFile's activity
 * file (tag 2). onCreate fills the adapter from the local file. Each onResume asks the server for
 * items, passing the file's update time, and appends the results to both the adapter and the file.
 * onDestroy writes the adapter's current contents back and replaces the file, so single deletes
 * and clear-all change only the adapter until then. The list and the detail pane are swapped by
 * hiding one and showing the other.
 */
package com.teltalio.customer.account;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.MessageFile;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.enty.Activity;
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
 * 活动页面
 * @ClassName: ActivityActivity 
 *
 */
public class ActivityActivity extends WeijinBaseActivity implements View.OnClickListener{

	private LinearLayout mDetialLayout;
	private ListView mList;
	
	private TextView mAcyDtlTitle;
	private TextView mAcyDtlCtime;
	private TextView mAcyDtlContent;
	private ImageView mAcyDtlDel;
	/**
	 * True while the detail pane stands in place of the list; onKeyDown uses it to choose between
	 * closing the pane and finishing.
	 */
	private boolean isDetialListVisible;
	
	/**
	 * Item last opened in the detail pane; the pane's delete button removes this one.
	 */
	private Activity mClickMsg;
	private ArrayAdapter<Activity> listAdapter;
	
	/**
	 * Tag 2 selects the activity file in MessageFile.
	 */
	private static final int REQUEST_INDEX = 2;
	
	DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		mList = (ListView) findViewById(R.id.activity_list);
		mDetialLayout = (LinearLayout) findViewById(R.id.activity_detial_layout);
		
		//详情文言
		mAcyDtlTitle = (TextView) findViewById(R.id.activity_title);
		mAcyDtlCtime = (TextView) findViewById(R.id.activity_creattime);
		mAcyDtlContent = (TextView) findViewById(R.id.activity_content);
		mAcyDtlDel = (ImageView) findViewById(R.id.activity_detial_del);
		mAcyDtlDel.setOnClickListener(this);
		
		loadLocalData();
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener (){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row carries its Activity as the view tag, set in CustomListAdapter.getView,
				// so the click reads the item from the view and not from the position.
				Activity msg = (Activity) view.getTag();
				mClickMsg=msg;		//当前点击对象
				
				mList.setVisibility(android.view.View.GONE);
				mDetialLayout.setVisibility(android.view.View.VISIBLE);
				isDetialListVisible=true;
				
				mAcyDtlTitle.setText(msg.getTitle());
				mAcyDtlCtime.setText(msg.getCreateTime());
				mAcyDtlContent.setText(msg.getContent());
				
			}
		});
		
		setCenter("活动列表");
		setLeft(R.drawable.icon_arrow_left);
		setRight(R.drawable.icon_trach);
	}
	
	@Override
	protected void doRight() {
		super.doRight();
		//清空所有的数据
		mDetialLayout.setVisibility(View.GONE);
		isDetialListVisible=false;
		mList.setVisibility(View.VISIBLE);
		
		showDelConfirmDialog();
	}
	
	@Override
	protected void doLeft() {
		super.doLeft();
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getMessage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// An empty adapter still saves an empty array, so a cleared list empties the file and
		// stamps a fresh update time.
		JSONArray jsonArray = new JSONArray();
		Activity ac;
		if(listAdapter!=null&&!listAdapter.isEmpty()){
			for(int i=0;i<listAdapter.getCount();i++){
				ac = (Activity) listAdapter.getItem(i);
				jsonArray.put(ac.toJSONObject());
			}
		}
		MessageFile.getInstance().saveMessage(REQUEST_INDEX, jsonArray);
	}

	@Override
	public void onClick(View v) {
		if(v==mAcyDtlDel){
			//删除当前的活动记录
			deleteMessage(mClickMsg);
			
			mDetialLayout.setVisibility(View.GONE);
			isDetialListVisible=false;
			mList.setVisibility(View.VISIBLE);
		}else{
			switch (v.getId()) {
			case R.id.back:
				if(mDetialLayout.isShown()){
					mDetialLayout.setVisibility(View.GONE);
					isDetialListVisible=false;
					mList.setVisibility(View.VISIBLE);
				}else
					finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 清空全部活动的确认对话框
	 * void
	 */
	private void showDelConfirmDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content.
		dlg.show();
		Window window = dlg.getWindow();

		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_style_4);

		// 显示提示文字
		TextView activity = (TextView) window.findViewById(R.id.dialog_message);
		activity.setText(getString(R.string.activity_del_hint));

		// 为按钮绑定事件
		TextView ok = (TextView) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming clears only the in-memory list; the file is emptied when onDestroy
				// saves.
				listAdapter.clear();
				listAdapter.notifyDataSetChanged();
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
	
	/**
	 * 加载本地的数据
	 * void
	 */
	private void loadLocalData(){
		
		
		// The resource id passed here does not shape the rows, because getView inflates
		// message_list_item itself.
		listAdapter = new CustomListAdapter(this, R.layout.qa_list_item);
		
		List<Activity> acts = MessageFile.getInstance().getLocalActivity(REQUEST_INDEX);
		// A null result (no file or no Content) leaves the adapter empty.
		if(acts!=null&&acts.size()>0){
			for(Activity activity:acts){
				listAdapter.add(activity);
			}
		}
		mList.setAdapter(listAdapter);
	}
	
	/**
	 * 获取activity类型的活动
	 */
	private void getMessage(){
		
		CustomerAsyncTask task = new CustomerAsyncTask(this){

			Response res = null;
			
			@Override
			public void onPrepare() {
				// The progress text is set only while the adapter has no items yet.
				if(listAdapter.getCount()<=0){
					setMessage("正在获取活动信息…");
				}
				super.onPrepare();
			}
			
			@Override
			public void doInBack() {
				try{
					// Passed to the request as the last time; with no file it is the fixed
					// fallback from getTagFileUpdateTime.
					String lastTime = MessageFile.getInstance().getTagFileUpdateTime(REQUEST_INDEX);
					
					res = ActivityActivity.this.getApi().getMessage(ActivityActivity.this, BaseApplication.getLoginUser().getCustomerID(), "2", lastTime, 1, 50);
				}catch(PayException e){
					e.printStackTrace();
					// A PayException becomes a failed Response with flag 0, so onPosExcute handles
					// every error on one path.
					res = new Response();
					res.flag=0;
					res.errorMsg = e.getMessage();
				}
			}
			
			@Override
			public void onPosExcute() {
				super.onPosExcute();
				if(res.flag==0){
					ActivityActivity.this.showMsg(res.errorCode+":"+res.errorMsg);
				}else{
					// The response data must be a JSONObject holding a list array; its items are
					// appended after those already shown.
					JSONArray json = ((JSONObject)res.data).optJSONArray("list");
					List<Activity> temp = Activity.parseJson(json);
					if(temp!=null&&temp.size()>0){
						for(Activity activity:temp){
							listAdapter.add(activity);
						}
					}
					listAdapter.notifyDataSetChanged();;
					// Kept in the local file too, whose update time then bounds the next fetch.
					MessageFile.getInstance().addMessage(REQUEST_INDEX, json);
				}
			}	
		};
		task.excute();
	}
	
	/**
	 * 删除指定的消息
	 * @param act  void
	 */
	private void deleteMessage(Activity act){
		// Removes the item from the adapter only; the change reaches the file through onDestroy.
		listAdapter.remove(act);
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key closes the detail pane or the screen.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// 点击回退事件
		boolean flag = false;
		// With the detail open, back only closes it and returns false without calling super.
		if (isDetialListVisible) {
			mDetialLayout.setVisibility(android.view.View.GONE);
			isDetialListVisible = false;
			mList.setVisibility(android.view.View.VISIBLE);

		} else {
			finish();
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	class CustomListAdapter extends ArrayAdapter<Activity>{

		public CustomListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}
		
		@Override
		public android.view.View getView(int position,
				android.view.View convertView, ViewGroup parent) {
			if(convertView==null){
				// A recycled row is reused as it is; its tag, texts and delete listener are all
				// reset on every bind, so it never keeps the previous item.
				convertView = getLayoutInflater().inflate(R.layout.message_list_item, null);
			}
			convertView.setTag(getItem(position));
			((TextView)convertView.findViewById(R.id.message_item_title)).setText(getItem(position).getTitle());
			((TextView)convertView.findViewById(R.id.message_item_creattime)).setText(getItem(position).getCreateTime());
			ImageView del = ((ImageView)convertView.findViewById(R.id.message_item_del));
			// A new listener on each bind captures this position's item, so a recycled row deletes
			// the right one.
			del.setOnClickListener(new DelMessageClick(getItem(position)));
			return convertView;
		}
		
	}
	
	/**
	 * @ClassName: DelMessageClick 
	 * @Description: (删除消息的操作) 
	 */
	private class DelMessageClick implements View.OnClickListener{

		/**
		 * Item bound when the listener was made; a click removes it from the adapter and shows a
		 * toast.
		 */
		private Activity act;
		
		public DelMessageClick(Activity act){
			this.act=act;
		}
		@Override
		public void onClick(View v) {
			deleteMessage(act);
			showToast("删除成功");
		}
		
	}

}
