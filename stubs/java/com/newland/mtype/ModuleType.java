/*
 * Stand-in for com.newland.mtype.ModuleType of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the kinds of card read the
 * reader reports.
 */
package com.newland.mtype;

/**
 * 读卡模块
 */
public enum ModuleType {
	/** 磁条卡刷卡 */
	COMMON_SWIPER,
	/** 插入IC卡 */
	COMMON_ICCARD
}
