package com.teltalio.enity;

import org.json.JSONObject;

/**
 * Holds one repayment record as the server sends it. Amounts, terms and times are kept as raw
 * strings, and nothing is parsed or checked here.
 */
public class RepaymentNotesEnity {

	/**
	 * 记录ID
	 */
	private String loanId;
	/**
	 * 借款人名称
	 */
	private String name;
	/**
	 * 借款人ID
	 */
	private String memberId;
	/**
	 * 借款总额
	 */
	private String loanMoney;
	/**
	 * 预期还款月份
	 */
	private String loanExpect;
	/**
	 * 当前期数
	 */
	private String currentTerm;
	/**
	 * 已还款金额
	 */
	private String reMoney;
	/**
	 * 已还利息
	 */
	private String reAccrual;
	/**
	 * 已还罚息
	 */
	private String reAddAccrual;
	/**
	 * 实际还款时间
	 */
	private String reTime;
	
	/**
	 * Builds a record from one JSON object and returns null for a null input. org.json's optString
	 * gives "" for a missing key, so absent fields become empty strings, not null. The key names
	 * are case-sensitive and must match the server's field names exactly.
	 */
	public static RepaymentNotesEnity onParseResponse(JSONObject jsonObject){
		if(jsonObject==null){
			return null;
		}
		// Goes straight to the fields rather than the setters. A setter that gains logic will not
		// run for parsed records.
		RepaymentNotesEnity repaymentNotes = new RepaymentNotesEnity();
		repaymentNotes.loanId = jsonObject.optString("LoanId");
		repaymentNotes.name = jsonObject.optString("Name");
		repaymentNotes.memberId = jsonObject.optString("MemberId");
		repaymentNotes.loanMoney = jsonObject.optString("LoanMoney");
		repaymentNotes.loanExpect = jsonObject.optString("LoanExpect");
		repaymentNotes.currentTerm = jsonObject.optString("CurrentTerm");
		repaymentNotes.reMoney = jsonObject.optString("ReMoney");
		repaymentNotes.reAccrual = jsonObject.optString("ReAccrual");
		repaymentNotes.reAddAccrual = jsonObject.optString("ReAddAccrual");
		repaymentNotes.reTime = jsonObject.optString("ReTime");
		return repaymentNotes;
	}
	
	/**
	 * Instantiates a new repayment notes enity.
	 */
	public RepaymentNotesEnity(){}
	
	/**
	 * Gets the loan id.
	 *
	 * @return the loan id
	 */
	public String getLoanId() {
		return loanId;
	}

	/**
	 * Sets the loan id.
	 *
	 * @param loanId the new loan id
	 */
	public void setLoanId(String loanId) {
		this.loanId = loanId;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the member id.
	 *
	 * @return the member id
	 */
	public String getMemberId() {
		return memberId;
	}

	/**
	 * Sets the member id.
	 *
	 * @param memberId the new member id
	 */
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * Gets the loan money.
	 *
	 * @return the loan money
	 */
	public String getLoanMoney() {
		return loanMoney;
	}

	/**
	 * Sets the loan money.
	 *
	 * @param loanMoney the new loan money
	 */
	public void setLoanMoney(String loanMoney) {
		this.loanMoney = loanMoney;
	}

	/**
	 * Gets the loan expect.
	 *
	 * @return the loan expect
	 */
	public String getLoanExpect() {
		return loanExpect;
	}

	/**
	 * Sets the loan expect.
	 *
	 * @param loanExpect the new loan expect
	 */
	public void setLoanExpect(String loanExpect) {
		this.loanExpect = loanExpect;
	}

	/**
	 * Gets the current term.
	 *
	 * @return the current term
	 */
	public String getCurrentTerm() {
		return currentTerm;
	}

	/**
	 * Sets the current term.
	 *
	 * @param currentTerm the new current term
	 */
	public void setCurrentTerm(String currentTerm) {
		this.currentTerm = currentTerm;
	}

	/**
	 * Gets the re money.
	 *
	 * @return the re money
	 */
	public String getReMoney() {
		return reMoney;
	}

	/**
	 * Sets the re money.
	 *
	 * @param reMoney the new re money
	 */
	public void setReMoney(String reMoney) {
		this.reMoney = reMoney;
	}

	/**
	 * Gets the re accrual.
	 *
	 * @return the re accrual
	 */
	public String getReAccrual() {
		return reAccrual;
	}

	/**
	 * Sets the re accrual.
	 *
	 * @param reAccrual the new re accrual
	 */
	public void setReAccrual(String reAccrual) {
		this.reAccrual = reAccrual;
	}

	/**
	 * Gets the re add accrual.
	 *
	 * @return the re add accrual
	 */
	public String getReAddAccrual() {
		return reAddAccrual;
	}

	/**
	 * Sets the re add accrual.
	 *
	 * @param reAddAccrual the new re add accrual
	 */
	public void setReAddAccrual(String reAddAccrual) {
		this.reAddAccrual = reAddAccrual;
	}

	/**
	 * Gets the re time.
	 *
	 * @return the re time
	 */
	public String getReTime() {
		return reTime;
	}

	/**
	 * Sets the re time.
	 *
	 * @param reTime the new re time
	 */
	public void setReTime(String reTime) {
		this.reTime = reTime;
	}

}
