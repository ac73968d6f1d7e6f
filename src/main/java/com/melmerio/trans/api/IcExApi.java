package com.melmerio.trans.api;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class IcExApi {
	/**
	 * functuon	   根据卡槽号发送APDU指令 带接触 和 非接触 类型
	 * input		  CardNo 卡座编号
			APDU_SEND- >C-ApduLen  -发送指令的长度 < 256
			APDU_SEND- >DataIn       发送APDU指令
	 * output		APDU_RESP
			APDU_RESP- >LenOut >0表示该指令已处理可以取出数据;=0表示该指令已处理无数据返回
			APDU_RESP- >SWA = 状态0
			APDU_RESP- >SWB = 状态1
			APDU_RESP- >DataOut  返回数据
	 */
	private native static void IccIsoCommandEx_Api(int CardNo,byte[] apduSend,byte[] ApduResp);
	/**
	 * Same marshalling as IcApi.IccIsoCommand_Api. apduSend is serialized fresh on each call, and
	 * apduResp is fully overwritten from the returned buffer.
	 */
	public static void IccIsoCommandEx_Api(int CardNo,ApduSend apduSend,ApduResp apduResp)
	{
		byte[] bytes = new byte[apduResp.size()];
		IccIsoCommandEx_Api(CardNo,apduSend.toBytes(),bytes);
		apduResp.toBean(bytes);
		return;
	}	
	/**
	 * functuon	     探测卡槽 是否有卡 和选择上电状态
	 * input		 CardNo 卡座编号
	 * return	     0=有卡并且上电 1=有卡但没有上电 < 0 =不在位
	 */
	public native static int IccDetectEx_Api(int CardNo);
	public native static void IccPowerOffEx_Api(int CardNo);
	public native static int IccInitEx_Api(int CardNo , int VCC,byte[] Atr,byte[] Atrlen);
	
}
