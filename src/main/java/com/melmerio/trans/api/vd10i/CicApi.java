/*
 * Static calls for a contact IC card that all go through the ExtReaderFactory instance built on
 * ExtReaderApi.Context, so ExtReaderApi.Open_Api must have set that context first. Icc_Command
 * turns a binary send buffer into a hex APDU string, sends it, and packs the hex reply back into a
 * fixed binary response layout.
 */
package com.melmerio.trans.api.vd10i;

import com.icbc.mpay.util.ExtReaderFactory;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.StringUtils;

/**
 * IC卡操作接口，主要用于操作IC卡，
 * 参照如下
 * 1，Icc_Detect()判断卡座中是否插卡
 */
public class CicApi {
	
	/**
	 * 检测IC卡座中是否插入IC卡
	 * @param CardNo：卡号，一般为CARDPOS(=0)
	 * @return	0:成功，有插卡
	 * 			1：读卡器未初始化或初始化失败
	 */
	public static int Icc_Detect(int CardNo){
    	// Short-circuit: initReader() is only tried while initState is positive.
    	// ListenerHandle.onPlugOff and ExtReaderApi.Close_Api both reset initState to 0.
    	if(ExtReaderFactory.initState > 0
    			&& ExtReaderFactory.getInstance(ExtReaderApi.Context).initReader())
    		return 0;
    	return 1;
	}

	/**
	 * IC卡复位，此读卡器无需复位，直接返回成功
	 * @param CardNo：卡座号，一般为CARDPOS(=0)
	 * @param VccMode：电压模式，1.8V(=1),3V(=2),5V(=0)
	 * @param TempBuf：返回的数据缓冲
	 * @return	0:成功
	 */
	public static int Icc_Reset(int CardNo, int VccMode, byte[] TempBuf){
		return 0;
	}
	
	/**
	 * 关闭读卡器
	 * @param CardNo：卡座号，一般为CARDPOS(=0)
	 */
	public static void Icc_Close(int CardNo){
    	if(ExtReaderFactory.initState > 0)
    		ExtReaderFactory.getInstance(ExtReaderApi.Context).uninitAudio();
	}
	
	/**
	 * 发送APDU指令
	 * @param CardNo：卡座号，一般为CARDPOS(=0)
	 * @param Apdu_Send：发送的APDU数据
	 * @param Apdu_Resp：返回的数据
	 * @return 0：成功
	 * 			1：失败
	 */
	public static int Icc_Command(int CardNo, byte[] Apdu_Send,byte[] Apdu_Resp){
    	String apdu_s = "";

    	// Send layout: bytes 0–3 are the command header, bytes 4–5 hold the data length Lc, and Lc
    	// data bytes follow from offset 6. Lc is sent as hex filled with '0' to 2 characters, so 5
    	// becomes "05".
    	String cla_s = CommonConvert.bytes2HexString(ByteUtils.subBytes(Apdu_Send, 0, 4));
    	short lc_s = CommonConvert.bytesToShort(ByteUtils.subBytes(Apdu_Send, 4, 2));
    	String lc_ss = StringUtils.FillStr(Integer.toString(lc_s, 16), '0', 2);

    	String data_s = CommonConvert.bytes2HexString(ByteUtils.subBytes(Apdu_Send, 6, lc_s));
    	apdu_s+=cla_s;
    	apdu_s+=lc_ss;
    	apdu_s+=data_s;

		String str = ExtReaderFactory.getInstance(ExtReaderApi.Context).sendApdu(apdu_s);
		// The reply is hex text whose last 4 characters are the status word; only "9000" counts as
		// success.
		if("".equals(str) || !("9000".equals(str.substring(str.length() - 4)))){
			// 为空或者返回码错误，都是出错了
			return 1;
		}
		byte[] DataOut = new byte[512];
		byte[] temp = CommonConvert.hexStringToByte(str.substring(0, str.length() - 4));
		short lenOut = (short)temp.length;
		ByteUtils.memcpy(DataOut, temp);
		// Response layout: a 2-byte data length, then all 512 bytes of DataOut (the data followed
		// by zeros), then 0x90 0x00 at offsets 514 and 515. Apdu_Resp must therefore hold at least
		// 516 bytes.
		ByteUtils.memcpy(Apdu_Resp, CommonConvert.shortToBytes(lenOut));
		ByteUtils.memcpy(Apdu_Resp, 2, DataOut, 0, DataOut.length);
		byte[] t = CommonConvert.hexStringToByte("9000");
		Apdu_Resp[DataOut.length+2] = t[0];
		Apdu_Resp[DataOut.length+2+1] = t[1];
		return 0;
	}
}
