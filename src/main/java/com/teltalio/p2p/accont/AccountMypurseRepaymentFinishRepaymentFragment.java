/*
 * Shows the repaid instalments by reusing the pending-repayment fragment's loader, paging and
 * adapter. It supplies record type 1, its own layout, list and pull-to-refresh ids, and its own
 * row view. Its rows carry no repay button, so the parent's repay dialog is not opened from this
 * list.
 */
package com.teltalio.p2p.accont;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltalio.enity.RepaymentNotesEnity;
import com.teltalio.p2p.R;
import com.teltalio.util.FormatString;

/**
 * 还款计划_已还款：每期借款名称、已还金额、已还利息、期数、还款时间
 */
public class AccountMypurseRepaymentFinishRepaymentFragment extends AccountMypurseRepaymentRepaymentPlanFragment {

	/**
	 * Sent by the inherited loader as the type parameter of the repayment records request.
	 */
	@Override
	protected String getRepaymentType() {
		return "1";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.account_mypurse_repayment_finish_repayment_fragment;
	}

	@Override
	protected int getPullRefreshViewId() {
		return R.id.accountMypurseRepaymentFinishRepaymentFragmentPullRefreshView;
	}

	@Override
	protected int getListViewId() {
		return R.id.accountMypurseRepaymentFinishRepaymentFragmentList;
	}

	@Override
	protected View getItemView(RepaymentNotesEnity item, View convertView, ViewGroup parent) {
		// Only a null convertView inflates the item layout; a recycled row is refilled.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.account_mypurse_repayment_finish_repayment_fragment_item, parent, false);
		}
		setText(convertView, R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTitle, item.getName());
		setText(convertView, R.id.accountMypurseRepaymentFinishRepaymentFragmentItemMoney,
				"已还 " + FormatString.formatStringToTwoDecimalStatic(item.getReMoney()) + "元");
		setText(convertView, R.id.accountMypurseRepaymentFinishRepaymentFragmentItemAPRNum,
				FormatString.formatStringToTwoDecimalStatic(item.getReAccrual()) + "元");
		// termText turns current term 2 and loan term 6 into 第2/6期.
		setText(convertView, R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTimeLimit, termText(item));
		setText(convertView, R.id.accountMypurseRepaymentFinishRepaymentFragmentItemTime, item.getReTime());
		return convertView;
	}
}
