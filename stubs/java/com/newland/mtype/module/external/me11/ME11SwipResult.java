/*
 * Stand-in for com.newland.mtype.module.external.me11.ME11SwipResult of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the
 * ME11's plain (unencrypted) read result.
 */
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;

/**
 * ME11 明文刷卡结果
 */
public class ME11SwipResult extends SwipResult {

	public ME11SwipResult(ModuleType[] readModels, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData) {
		super(readModels, firstTrackData, secondTrackData, thirdTrackData);
	}
}
