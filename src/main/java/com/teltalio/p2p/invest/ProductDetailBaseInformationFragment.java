/*
 * Borrower information tab: it asks the host activity for the product ID, loads the borrower's
 * profile and loan counts, and writes them to text views. Marital status is turned into text and
 * the phone number is partly masked. Replies that arrive after the fragment detaches are ignored.
 */
package com.teltalio.p2p.invest;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalio.application.P2PApplication;
import com.teltalio.enity.MemberInformationEnity;
import com.teltalio.p2p.R;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.P2PAsyncTask;

import org.json.JSONObject;

/**
 * 项目详情_借款人信息：借款人基本资料与借款笔数统计（按借款ID查询）
 */
public class ProductDetailBaseInformationFragment extends Fragment {

	private View view;
	private P2PAsyncTask mLoadTask = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh view is inflated and loaded each time the view is created.
		view = inflater.inflate(R.layout.product_detail_base_information_fragment, container, false);
		loadData();
		return view;
	}

	private void loadData() {
		// Created once per fragment instance; a new fragment from a tab switch builds its own
		// task.
		if (mLoadTask == null) {
			mLoadTask = new P2PAsyncTask(getActivity()) {
				Response res = null;

				@Override
				public void doInBack() {
					try {
						// The ID comes from the host; it is null when the host does not implement
						// ProductDetailInterface.
						res = P2PNetworkInterface.P2PGetLoanMemberInfo(getActivity(), P2PApplication.baseUrl, getProductID());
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
					// Detached fragment: the reply is dropped.
					if (getActivity() == null) {
						return;
					}
					if (res.flag == 0) {
						showMsg(res.errorMsg);
					} else {
						refresh(MemberInformationEnity.onParseResponse((JSONObject) res.data));
					}
				}
			};
			mLoadTask.setMessage(getResources().getString(R.string.load_));
		}
		mLoadTask.excute();
	}

	private void refresh(MemberInformationEnity info) {
		// Unparseable data leaves the inflated layout unchanged.
		if (info == null) {
			return;
		}
		setText(R.id.productDetailBaseInformationBaseInformationNameText, info.getMemberName());
		setText(R.id.productDetailBaseInformationBaseInformationAgeText, info.getAge());
		String married = info.getIsMarried();
		// "1" and "0" become localized text; any other value is shown as received.
		if ("1".equals(married)) {
			married = getString(R.string.person_info_married);
		} else if ("0".equals(married)) {
			married = getString(R.string.person_info_no_married);
		}
		setText(R.id.productDetailBaseInformationBaseInformationMarriedText, married);
		// Province and city are joined by a space.
		setText(R.id.productDetailBaseInformationBaseInformationCityText, info.getProvice() + " " + info.getCity());
		setText(R.id.productDetailBaseInformationBaseInformationCompanyTypeText, info.getIndustry());
		setText(R.id.productDetailBaseInformationBaseInformationTakeInText, info.getIncomeOfYear());
		setText(R.id.productDetailBaseInformationBaseInformationPhoneText, maskPhone(info.getPhoneNumber()));
		setText(R.id.productDetailBaseInformationLoanNotesTotalNum, info.getTotal());
		setText(R.id.productDetailBaseInformationLoanNotesFaBuNum, info.getFaBu());
		setText(R.id.productDetailBaseInformationLoanNotesFangKuanNum, info.getFangKuan());
		setText(R.id.productDetailBaseInformationLoanNotesComplateNum, info.getComplate());
		setText(R.id.productDetailBaseInformationLoanNotesYuQiNum, info.getYuQi());
	}

	/** 手机号中间四位隐藏 */
	private String maskPhone(String phone) {
		// Only 11-character numbers are masked, e.g. "13812345678" becomes "138****5678"; other
		// lengths and null are returned unchanged.
		if (phone != null && phone.length() == 11) {
			return phone.substring(0, 3) + "****" + phone.substring(7);
		}
		return phone;
	}

	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	private String getProductID() {
		Activity activity = getActivity();
		if (activity instanceof ProductDetailInterface) {
			return ((ProductDetailInterface) activity).getProductID();
		}
		return null;
	}

	private void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
