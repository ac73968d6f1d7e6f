/*
 * One callback passes each state with an untyped result to be cast.
 */
package com.teltalio.devicecontroll;

import com.teltalio.device.define.DeviceState;

/**
 * DeviceController 在创建它的线程上回调的设备状态
 */
public interface DeviceControllListener {

	void onResponse(DeviceState state, Object result);
}
