/*
 * Stand-in for com.newland.mtype.module.common.emv.EmvTransInfo of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * data of an EMV transaction, kept by EMV tag as the reader's kernel fills it.
 */
package com.newland.mtype.module.common.emv;

import java.util.HashMap;
import java.util.Map;

/**
 * EMV 交易数据,按 EMV 标签保存
 */
public class EmvTransInfo {

	private final Map<String, byte[]> tags;

	private final String executeRslt;

	/**
	 * @param tags        标签(如 "9F26")到值的映射
	 * @param executeRslt 交易结果: 卡片最后给出的密文类型 ARQC/TC/AAC
	 */
	public EmvTransInfo(Map<String, byte[]> tags, String executeRslt) {
		this.tags = new HashMap<String, byte[]>(tags);
		this.executeRslt = executeRslt;
	}

	private byte[] get(String tag) {
		return tags.get(tag);
	}

	private String hex(String tag) {
		byte[] b = tags.get(tag);
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i]));
		}
		return sb.toString();
	}

	/** 9F26 应用密文 */
	public byte[] getAppCryptogram() {
		return get("9F26");
	}

	/** 9F27 密文信息数据 */
	public byte getCryptogramInformationData() {
		return get("9F27")[0];
	}

	/** 9F10 发卡行应用数据 */
	public byte[] getIssuerApplicationData() {
		return get("9F10");
	}

	/** 9F37 不可预知数 */
	public byte[] getUnpredictableNumber() {
		return get("9F37");
	}

	/** 9F36 应用交易计数器 */
	public byte[] getAppTransactionCounter() {
		return get("9F36");
	}

	/** 95 终端验证结果 */
	public byte[] getTerminalVerificationResults() {
		return get("95");
	}

	/** 9A 交易日期 YYMMDD */
	public String getTransactionDate() {
		return hex("9A");
	}

	/** 9C 交易类型 */
	public int getTransactionType() {
		return get("9C")[0] & 0xFF;
	}

	/** 9F02 授权金额(分), 12 位数字 */
	public String getAmountAuthorisedNumeric() {
		return hex("9F02");
	}

	/** 5F2A 交易货币代码 */
	public String getTransactionCurrencyCode() {
		return hex("5F2A");
	}

	/** 82 应用交互特征 */
	public byte[] getApplicationInterchangeProfile() {
		return get("82");
	}

	/** 9F1A 终端国家代码 */
	public String getTerminalCountryCode() {
		return hex("9F1A");
	}

	/** 9F03 其他金额 */
	public String getAmountOtherNumeric() {
		return hex("9F03");
	}

	/** 9F33 终端性能 */
	public byte[] getTerminal_capabilities() {
		return get("9F33");
	}

	/** 9F35 终端类型 */
	public String getTerminalType() {
		return hex("9F35");
	}

	/** 57 二磁道等效数据 */
	public byte[] getTrack_2_eqv_data() {
		return get("57");
	}

	/** 5A 卡号(去掉补位的 F) */
	public String getCardNo() {
		String pan = hex("5A");
		if (pan == null) {
			return null;
		}
		while (pan.endsWith("F")) {
			pan = pan.substring(0, pan.length() - 1);
		}
		return pan;
	}

	/** 5F34 卡序列号 */
	public String getCardSequenceNumber() {
		return hex("5F34");
	}

	/** 9F41 交易序列计数器 */
	public byte[] getTransactionSequenceCounter() {
		return get("9F41");
	}

	/** 9F34 持卡人验证结果 */
	public byte[] getCvmRslt() {
		return get("9F34");
	}

	/** 84 专用文件名(AID) */
	public byte[] getDedicatedFileName() {
		return get("84");
	}

	/** 9F09 终端应用版本号 */
	public byte[] getAppVersionNumberTerminal() {
		return get("9F09");
	}

	public String getExecuteRslt() {
		return executeRslt;
	}

	/** 9B 交易状态信息 */
	public byte[] getTransaction_status_information() {
		return get("9B");
	}

	/**
	 * 会话密钥数据: 本读卡器的卡片用应用密文主密钥直接计算密文,没有会话密钥,返回 null
	 */
	public byte[] getSessionKeyData() {
		return null;
	}
}
