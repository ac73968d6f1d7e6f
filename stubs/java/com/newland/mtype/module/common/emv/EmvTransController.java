/*
 * Stand-in for com.newland.mtype.module.common.emv.EmvTransController of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * control of a running EMV transaction.
 */
package com.newland.mtype.module.common.emv;

/**
 * 进行中的 EMV 交易
 */
public interface EmvTransController {

	/** 取消交易 */
	void cancelEmv();

	/** 联机返回后的二次授权 */
	void secondIssuance(SecondIssuanceRequest request);
}
