/*
 * One callback carries both a state and an untyped result, so receivers must cast the result to
 * suit the state.
 */
package com.teltalio.device;

import com.teltalio.device.define.DeviceState;

/**
 * 设备驱动向上层报告状态和数据
 */
public interface DeviceListener {

	void onResponse(DeviceState state, Object result);
}
