/*
 * Shows the current member's profile and passes it to the edit screen. Each onResume runs the
 * shared load task, which requests member information, using a null member id when there is no
 * current user. A failure shows its message; success parses the data into information, and refresh
 * fills nine text views. The header's right view calls goEdit, which copies the loaded fields into
 * intent extras. A tap before any successful load opens the edit screen with no extras.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.LoginEnity;
import com.teltalio.enity.MemberInformationEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.StringUtil;

import org.json.JSONObject;

/**
 * 账户->个人信息：每次显示时查询会员资料，右上角“修改”进入修改个人资料
 */
public class AccountOneselfInformationActivity extends Base_Activity {

	/**
	 * Null until a load succeeds; refresh and goEdit both check it.
	 */
	private MemberInformationEnity information;
	private P2PAsyncTask mLoadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_oneself_information_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string.title_person_info));
		// The header's right view becomes the edit button: this screen sets its text, makes it
		// visible and sends its clicks to onClick.
		tvHeaderRight.setText(getResources().getString(R.string.title_person_info_right_button));
		tvHeaderRight.setVisibility(View.VISIBLE);
		tvHeaderRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(this) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						LoginEnity loginEnity = P2PApplication.getCurrentUser();
						// With no current user, a null member id is sent instead of throwing at
						// this point.
						res = P2PNetworkInterface.P2PMemberInformation(AccountOneselfInformationActivity.this,
								P2PApplication.baseUrl, loginEnity == null ? null : loginEnity.getMemberId());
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
						// A null parse result makes refresh leave the views unchanged.
						information = MemberInformationEnity.onParseResponse((JSONObject) res.data);
						refresh();
					}
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	private void refresh() {
		if (information == null) {
			return;
		}
		setText(R.id.accountOneselfInformationNameText, information.getMemberName());
		setText(R.id.accountOneselfInformationAgeText, information.getAge());
		// Province and city are joined by one space, so A and B show as "A B".
		setText(R.id.accountOneselfInformationPlaceText, information.getProvice() + " " + information.getCity());
		setText(R.id.accountOneselfInformationIndustryText, information.getIndustry());
		setText(R.id.accountOneselfInformationMarriageText, marriageText(information.getIsMarried()));
		setText(R.id.accountOneselfInformationTakeInText, information.getIncomeOfYear());
		setText(R.id.accountOneselfInformationPhoneNumText, information.getPhoneNumber());
		setText(R.id.accountOneselfInformationRealNameText, information.getRealName());
		setText(R.id.accountOneselfInformationRealIdentityText, information.getUserAccountID());
	}

	/** 婚姻状况：1 已婚，0 未婚，其他为未填写 */
	private String marriageText(String isMarried) {
		// Calling equals on the literal lets a null isMarried fall through to the last case
		// without an exception.
		if ("1".equals(isMarried)) {
			return getResources().getString(R.string.person_info_married);
		} else if ("0".equals(isMarried)) {
			return getResources().getString(R.string.person_info_no_married);
		}
		return getResources().getString(R.string.please_choice);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvHeaderRight) {
			goEdit();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * 修改个人资料；未填写的项不传，修改页显示其默认的“请选择”
	 */
	private void goEdit() {
		Intent intent = new Intent(this, AccountEditOneselfInformationActivity.class);
		if (information != null) {
			putIfNotEmpty(intent, "name", information.getMemberName());
			putIfNotEmpty(intent, "age", information.getAge());
			putIfNotEmpty(intent, "provice", information.getProvice());
			putIfNotEmpty(intent, "city", information.getCity());
			putIfNotEmpty(intent, "industry", information.getIndustry());
			// Whenever information is loaded, marriage is sent as display text rather than the
			// code, so an unset value sends the please-choose text.
			intent.putExtra("marriage", marriageText(information.getIsMarried()));
			putIfNotEmpty(intent, "takeIn", information.getIncomeOfYear());
			putIfNotEmpty(intent, "phoneNum", information.getPhoneNumber());
			putIfNotEmpty(intent, "realName", information.getRealName());
			putIfNotEmpty(intent, "identity", information.getUserAccountID());
		}
		startActivity(intent);
	}

	private void putIfNotEmpty(Intent intent, String key, String value) {
		if (!StringUtil.isEmpty(value)) {
			intent.putExtra(key, value);
		}
	}
}
