/*
 * Stand-in for com.newland.controller.DeviceController of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the API of the
 * reader, played by com.newland.impl.DeviceControllerImpl.
 */
package com.newland.controller;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 读卡器控制接口
 */
public interface DeviceController {

	/** 指定驱动和连接方式,连接关闭时通知 listener */
	void init(Context context, String driverName, AudioPortV100ConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener);

	/** 连接设备,没有设备时抛出异常 */
	void connect();

	/** 断开并释放设备 */
	void destroy();

	/** 等待刷卡或插卡; 超时抛出异常, 交易被取消返回 null */
	ME11SwipResult swipCardForPlain_me11(byte[] time, long timeout, TimeUnit unit);

	/** 对插入的IC卡发起 EMV 交易 */
	void startEmv(BigDecimal amount, TransferListener listener);

	EmvModule getEmvModule();

	DeviceInfo getDeviceInfo_me11();

	/** 装载工作密钥: key 为主密钥加密的密钥, checkValue 为其校验值 */
	void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue);

	/** 用指定的工作密钥加密数据(3DES) */
	byte[] encrypt(WorkingKey workingKey, byte[] data);
}
