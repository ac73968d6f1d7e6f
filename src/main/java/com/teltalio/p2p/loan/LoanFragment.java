/*
 * Hosts the loan tab's two child pages, apply and records. A radio group switches between them by
 * replacing the child fragment in one container. The inflated view is kept in cacheView and
 * returned again on later onCreateView calls, after it is detached from its old parent. The apply
 * page is given this fragment so it can call goLoanNotesFragment.
 */
package com.teltalio.p2p.loan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.p2p.R;

/**
 * 我要借款：“申请借款”与“借款记录”两个子页面
 */
public class LoanFragment extends Fragment implements LoanFragmentInterface {

	private View cacheView;
	private RadioGroup tabBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the view, wires the tabs and shows the apply page. Later
		// calls reuse the cached view and its current child page.
		if (cacheView == null) {
			cacheView = inflater.inflate(R.layout.loanfragment, container, false);
			((TextView) cacheView.findViewById(R.id.tvHeaderCenter)).setText("我要借款");
			tabBar = (RadioGroup) cacheView.findViewById(R.id.loanFragmentTabBarRadioGroup);
			tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.loanFragmentApplyButton) {
						showApply();
					} else if (checkedId == R.id.loanFragmentNotesButton) {
						showNotes();
					}
				}
			});
			showApply();
		} else {
			// A view can have only one parent. Without removing the cached view from its previous
			// container, adding it to the new one would throw IllegalStateException.
			ViewGroup parent = (ViewGroup) cacheView.getParent();
			if (parent != null) {
				parent.removeView(cacheView);
			}
		}
		return cacheView;
	}

	private void showApply() {
		// Each switch creates a fresh child fragment rather than reusing the old one.
		LoanFragmentAppleFragment appleFragment = new LoanFragmentAppleFragment();
		// 申请成功后由子页面回调 goLoanNotesFragment
		appleFragment.parentFragment = this;
		getChildFragmentManager().beginTransaction()
				.replace(R.id.loanFragmentChildFragment, appleFragment).commit();
	}

	private void showNotes() {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.loanFragmentChildFragment, new LoanFragmentNotesFragment()).commit();
	}

	@Override
	public void goLoanNotesFragment() {
		// RadioGroup.check on the id that is already checked fires no change callback. So when the
		// records tab is already selected, showNotes is called directly to reload it. Otherwise
		// check triggers the listener, which calls showNotes.
		if (tabBar.getCheckedRadioButtonId() == R.id.loanFragmentNotesButton) {
			showNotes();
		} else {
			tabBar.check(R.id.loanFragmentNotesButton);
		}
	}
}
