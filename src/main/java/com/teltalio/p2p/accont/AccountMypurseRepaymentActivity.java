/*
 * Shows the repayment plan screen: a radio group switches a single fragment container between the
 * pending repayment list and the finished repayment list. The pending list is placed first. Each
 * tab change builds a new fragment and replaces whatever the container holds. The transactions are
 * not added to the back stack, so pressing Back leaves the activity instead of returning to the
 * previous tab.
 */
package com.teltalio.p2p.accont;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;

public class AccountMypurseRepaymentActivity extends Base_Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_mypurse_repayment_plan_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle("还款计划");

		setRadioGroup();
	}

	private void setRadioGroup() {
		AccountMypurseRepaymentRepaymentPlanFragment repaymentPlanFragment = new AccountMypurseRepaymentRepaymentPlanFragment();
		// Fills the container before any tab is checked, so the screen opens on the pending list.
		setFragment(R.id.accountMypurseRepaymentPlanChildFragment, repaymentPlanFragment);

		RadioGroup tabbar = (RadioGroup) findViewById(R.id.accountMypurseRepaymentPlanRadioGroup);
		tabbar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.accountMypurseRepaymentPlanRepaymentListButton) {
					// A new fragment is built on every switch, so the list loads again each time
					// its tab is chosen.
					AccountMypurseRepaymentRepaymentPlanFragment repaymentPlanFragment = new AccountMypurseRepaymentRepaymentPlanFragment();
					setFragment(R.id.accountMypurseRepaymentPlanChildFragment, repaymentPlanFragment);
				} else if (checkedId == R.id.accountMypurseRepaymentPlanFinishRepaymentListButton) {
					AccountMypurseRepaymentFinishRepaymentFragment finishRepaymentFragment = new AccountMypurseRepaymentFinishRepaymentFragment();
					setFragment(R.id.accountMypurseRepaymentPlanChildFragment, finishRepaymentFragment);
				}
			}
		});
	}

	//推出fragment方法：1拿到fragment事务
	private void setFragment(int id, Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		//2.设置点击后跳转的fragment
		fragmentTransaction.replace(id, fragment);
		fragmentTransaction.commit();
	}
}
