/*
 * Stand-in for com.newland.mtype.ConnectionCloseEvent of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; sent to the
 * listener given to DeviceController.init when the connection closes.
 */
package com.newland.mtype;

/**
 * 连接关闭事件: 正常关闭为成功,设备被拔出为失败
 */
public class ConnectionCloseEvent {

	private final boolean success;

	public ConnectionCloseEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailed() {
		return !success;
	}
}
