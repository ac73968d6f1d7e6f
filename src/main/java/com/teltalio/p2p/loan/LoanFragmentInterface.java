package com.teltalio.p2p.loan;

/**
 * Offered by the loan tab to its child fragments.
 */
public interface LoanFragmentInterface {

	/** 切换到借款记录 */
	void goLoanNotesFragment();
}
