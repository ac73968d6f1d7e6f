/*
 * Stand-in for com.newland.mtype.module.common.pin.WorkingKeyType of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * PIN key is the only working key the app loads.
 */
package com.newland.mtype.module.common.pin;

/**
 * 工作密钥类型
 */
public enum WorkingKeyType {
	/** PIN 加密密钥 */
	PININPUT
}
