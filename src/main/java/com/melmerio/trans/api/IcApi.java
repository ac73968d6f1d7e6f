package com.melmerio.trans.api;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class IcApi
{
	/**
	 * The response buffer is sized from apduResp.size() so the native side writes one full
	 * response. apduResp fields are decoded only after the native call returns.
	 */
	public static void IccIsoCommand_Api(int CardNo,ApduSend apduSend,ApduResp apduResp)
	{
		byte[] bytes = new byte[apduResp.size()];
		IccIsoCommand_Api(CardNo,apduSend.toBytes(),bytes);
		apduResp.toBean(bytes);
		return;
	}
	private native static void IccIsoCommand_Api(int CardNo,byte[] apduSend,byte[] ApduResp);
	public native static int IccDetect_Api(int CardNo);
	public native static int IccDetectOut_Api(int CardNo);
	public native static void IccPowerOff_Api(int CardNo);
	/*
	 * functuon	  上电对应的卡槽
	 * input		CardNo  卡座编号
			 	automatism  CARD_A 、CARD_B 、 CARD_SAM
	 			VCC        3、5v
	 * output		Atr  复位信息
			 	Atrlen 复位数据len
	 */
	public native static int IccInit_Api(int CardNo,int VCC,byte[] Atr,byte[] Atrlen);
}
