/*
 * Stand-in for com.newland.mtype.module.common.swiper.SwipResult of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * result of a card read.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

/**
 * 刷卡结果: 读卡模块和磁道数据(ASCII)
 */
public class SwipResult {

	private final ModuleType[] readModels;
	private final byte[] firstTrackData;
	private final byte[] secondTrackData;
	private final byte[] thirdTrackData;

	public SwipResult(ModuleType[] readModels, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData) {
		this.readModels = readModels;
		this.firstTrackData = firstTrackData;
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
	}

	public ModuleType[] getReadModels() {
		return readModels;
	}

	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}
}
