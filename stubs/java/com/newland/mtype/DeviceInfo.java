/*
 * Stand-in for com.newland.mtype.DeviceInfo of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the reader's serial number.
 */
package com.newland.mtype;

/**
 * 设备信息
 */
public class DeviceInfo {

	private final String csn;

	public DeviceInfo(String csn) {
		this.csn = csn;
	}

	/** 设备序列号 */
	public String getCSN() {
		return csn;
	}
}
