/*
 * Shows the not-yet-received flow records by reusing AccountMypurseDeoInActivity with flow type 0
 * and its own title.
 */
package com.teltalio.p2p.accont;

/**
 * 账户->最近待收款：尚未收回的投资本息明细（资金流水 type=0）
 */
public class AccountMypurseReceivedActivity extends AccountMypurseDeoInActivity {

	@Override
	protected String getFlowType() {
		return "0";
	}

	@Override
	protected String getTitleText() {
		return "最近待收款";
	}
}
