package com.teltalio.device.interf;

/**
 * PBOC 流程对读卡器的操作: 上电、下电、检测卡片、发送 APDU 指令
 */
public interface PBOCInterface {

	void onPowerOn();

	void PowerDown();

	void onDetectIC();

	void onSendCommand(Object command);
}
