/*
 * Stand-in for com.newland.controller.TransferListener of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the callbacks
 * of a card transaction started with DeviceController.startEmv.
 */
package com.newland.controller;

import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * EMV 交易过程的回调
 */
public interface TransferListener {

	void onSwipMagneticCard(SwipResult swipRslt);

	void onRequestSelectApplication(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

	void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

	void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

	void onError(EmvTransController controller, Exception e);

	void onOpenCardreaderCanceled();

	/** 卡片要求联机: 带着 ARQC 的交易数据 */
	void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) throws Exception;

	/** 交易结束: true 为卡片批准(TC) */
	void onEmvFinished(boolean isApproved, EmvTransInfo transInfo) throws Exception;

	void onFallback(EmvTransInfo transInfo) throws Exception;
}
