/*
 * Stand-in for com.newland.mtypex.audioport.AudioPortV100ConnParams of the Newland ME11 card reader SDK (an outside, proprietary SDK
 * that no package registry serves). Only what device/newland/ME11 uses; the reader played by
 * com.newland.impl.DeviceControllerImpl needs no connection setting.
 */
package com.newland.mtypex.audioport;

/**
 * 音频口连接参数
 */
public class AudioPortV100ConnParams {

	public AudioPortV100ConnParams() {
	}
}
