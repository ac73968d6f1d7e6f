/*
 * Stand-in for com.newland.mtype.module.common.emv.EmvModule of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * reader's list of applications and CA public keys.
 */
package com.newland.mtype.module.common.emv;

/**
 * 设备的 EMV 参数: 应用列表和 CA 公钥
 */
public interface EmvModule {

	void clearAllAID();

	boolean clearAllCAPublicKey(byte[] rid);

	boolean addAID(AIDConfig aidConfig);

	boolean addCAPublicKey(byte[] rid, CAPublicKey caPublicKey);
}
