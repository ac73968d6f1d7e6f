/*
 * Pages through the member's pending repayment instalments and lets the user repay one. A
 * PageListLoader requests ten records per page for getRepaymentType(), parses each JSON item into
 * a RepaymentNotesEnity, and shares dataArray with NotesAdapter, whose rows come from getItemView.
 * Subclasses override the type, the layout and view-id hooks, and getItemView to reuse this flow;
 * onCreateView reads the hooks, binds the loader and requests page 1. A row's repay button opens a
 * password dialog, and a successful repay clears the cached balance and reloads page 1.
 */
package com.teltalio.p2p.accont;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.application.P2PApplication;
import com.teltalio.enity.RepaymentNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.PageListLoader;
import com.teltalio.pay.http.P2PNetworkInterface;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.util.FormatString;
import com.teltalio.util.P2PAsyncTask;
import com.teltalio.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 还款计划_待还款：每期借款名称、期数、借款金额、期限、应还金额、罚息、还款日期，输入支付密码还款。
 * AccountMypurseRepaymentFinishRepaymentFragment 以同样的方式显示已还款
 */
public class AccountMypurseRepaymentRepaymentPlanFragment extends Fragment {

	/**
	 * Protected so subclasses can read the rows; the loader and the adapter both hold this same
	 * instance.
	 */
	protected List<RepaymentNotesEnity> dataArray = new ArrayList<RepaymentNotesEnity>();
	private NotesAdapter adapter = new NotesAdapter();
	private PageListLoader<RepaymentNotesEnity> loader = new PageListLoader<RepaymentNotesEnity>(dataArray, adapter) {

		@Override
		protected Response request(int page) throws PayException {
			return P2PNetworkInterface.P2PRepaymentNotesList(getActivity(), P2PApplication.baseUrl,
					P2PApplication.getCurrentUser().getMemberId(), getRepaymentType(), String.valueOf(page), "10");
		}

		@Override
		protected RepaymentNotesEnity parse(JSONObject item) {
			return RepaymentNotesEnity.onParseResponse(item);
		}

		// Reports the fragment as showing only while it is attached, since getActivity returns
		// null once it is detached.
		@Override
		protected boolean isShowing() {
			return getActivity() != null;
		}
	};
	/**
	 * Replaced on every repay, because each task captures a different item and password.
	 */
	private P2PAsyncTask mRepayTask = null;

	/** 还款记录类型：0 待还款，1 已还款 */
	protected String getRepaymentType() {
		return "0";
	}

	protected int getLayoutId() {
		return R.layout.account_mypurse_repayment_repayment_plan_fragment;
	}

	protected int getPullRefreshViewId() {
		return R.id.accountMypurseRepaymentRepaymentPlanFragmentPullRefreshView;
	}

	protected int getListViewId() {
		return R.id.accountMypurseRepaymentRepaymentPlanFragmentList;
	}

	/** 某一行的视图 */
	protected View getItemView(final RepaymentNotesEnity item, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.account_mypurse_repayment_repayment_plan_fragment_item, parent, false);
		}
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTitle, item.getName());
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTerm, termText(item));
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyMoneyNum,
				FormatString.formatStringToTwoDecimalStatic(item.getLoanMoney()) + "元");
		// LoanExpect appears here as months and in termText as the total number of terms.
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemTopBodyTimeLimitNum, item.getLoanExpect() + "个月");
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyRepayMoneyNum,
				FormatString.formatStringToTwoDecimalStatic(item.getReMoney()) + "元");
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomBodyFineMoneyNum,
				FormatString.formatStringToTwoDecimalStatic(item.getReAddAccrual()) + "元");
		setText(convertView, R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyTimeNum, item.getReTime());
		// Each getView call sets a fresh listener holding this row's item, so a recycled row
		// repays the entry it currently shows.
		convertView.findViewById(R.id.accountMypurseRepaymentRepaymentPlanFragmentItemBottomButtonBodyRepayButton)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRepayDialog(item);
					}
				});
		return convertView;
	}

	/** 第 当前期/总期数 期 */
	protected String termText(RepaymentNotesEnity item) {
		return "第" + item.getCurrentTerm() + "/" + item.getLoanExpect() + "期";
	}

	/**
	 * The id must name a TextView inside the given view, or the cast fails.
	 */
	protected void setText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hooks are read here, so a subclass's values apply to the layout, the refresh view
		// and the list together.
		View view = inflater.inflate(getLayoutId(), container, false);
		loader.bind(getActivity(), (AbPullToRefreshView) view.findViewById(getPullRefreshViewId()));
		((ListView) view.findViewById(getListViewId())).setAdapter(adapter);
		// Page 1 is requested each time onCreateView runs.
		loader.load(1);
		return view;
	}

	/**
	 * 输入支付密码后还这一期
	 */
	private void showRepayDialog(final RepaymentNotesEnity item) {
		final EditText passwordText = new EditText(getActivity());
		passwordText.setHint("支付密码");
		// The text class combined with the password variation masks the typed characters.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(getActivity()).setTitle("还款")
				.setMessage(item.getName() + " " + termText(item) + "\n应还金额："
						+ FormatString.formatStringToTwoDecimalStatic(item.getReMoney()) + "元")
				.setView(passwordText)
				.setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The password is passed as typed, without trimming.
						repay(item, passwordText.getText().toString());
					}
				}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	private void repay(final RepaymentNotesEnity item, final String password) {
		mRepayTask = new P2PAsyncTask(getActivity()) {
			Response res = null;

			@Override
			public void doInBack() {
				try {
					// The loan id and current term pick which instalment is repaid.
					res = P2PNetworkInterface.P2PRepayment(getActivity(), P2PApplication.baseUrl,
							P2PApplication.getCurrentUser().getMemberId(), item.getLoanId(), item.getCurrentTerm(), password);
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
				// The fragment may have been detached while the request ran; returning here avoids
				// handing a null activity to the toast and the preferences.
				if (getActivity() == null) {
					return;
				}
				showMsg(res.errorMsg);
				if (res.flag != 0) {
					// 余额已变，清除缓存的余额；重新加载待还列表
					SharedPreferenceUtils.saveCurrentMoney(getActivity(), SharedPreferenceUtils.NOMONEY_IN_SD,
							P2PApplication.getCurrentUser().getMemberId());
					// Reloading page 1 refetches the pending list from the server after the
					// repayment.
					loader.load(1);
				}
			}
		};
		mRepayTask.setMessage(getResources().getString(R.string.up_load));
		mRepayTask.excute();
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
			return getItemView(dataArray.get(position), convertView, parent);
		}
	}

	/**
	 * Null or empty messages are skipped, so a reply without text shows no toast.
	 */
	protected void showMsg(String msg) {
		if (msg != null && msg.length() > 0) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}
}
