/*
 * Stand-in for com.newland.mtype.module.common.pin.WorkingKey of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; a
 * working key slot of the reader.
 */
package com.newland.mtype.module.common.pin;

/**
 * 设备中的工作密钥索引
 */
public class WorkingKey {

	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
