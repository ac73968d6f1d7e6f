/*
 * Stand-in for com.newland.mtype.module.common.emv.SecondIssuanceRequest of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * host's answer handed to the card.
 */
package com.newland.mtype.module.common.emv;

/**
 * 二次授权请求: 发卡行返回的数据
 */
public class SecondIssuanceRequest {

	private byte[] issuerScriptTemplate1;
	private byte[] issuerScriptTemplate2;
	private String authorisationResponseCode;
	private byte[] issuerAuthenticationData;
	private String authorisationCode;

	public SecondIssuanceRequest() {
	}

	public byte[] getIssuerScriptTemplate1() {
		return issuerScriptTemplate1;
	}

	/** 71 脚本 */
	public void setIssuerScriptTemplate1(byte[] issuerScriptTemplate1) {
		this.issuerScriptTemplate1 = issuerScriptTemplate1;
	}

	public byte[] getIssuerScriptTemplate2() {
		return issuerScriptTemplate2;
	}

	/** 72 脚本 */
	public void setIssuerScriptTemplate2(byte[] issuerScriptTemplate2) {
		this.issuerScriptTemplate2 = issuerScriptTemplate2;
	}

	public String getAuthorisationResponseCode() {
		return authorisationResponseCode;
	}

	/** 授权响应码(8A), 如 "00" */
	public void setAuthorisationResponseCode(String authorisationResponseCode) {
		this.authorisationResponseCode = authorisationResponseCode;
	}

	public byte[] getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	/** 发卡行认证数据(91): ARPC + 授权响应码 */
	public void setIssuerAuthenticationData(byte[] issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	public String getAuthorisationCode() {
		return authorisationCode;
	}

	/** 授权码(89) */
	public void setAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}
}
