/*
 * Contactless card calls for the same external reader. Open, close, check, remove and reset do
 * nothing and return 0, while Picc_Command sends one APDU through the ExtReaderFactory instance
 * built on ExtReaderApi.Context.
 */
package com.melmerio.trans.api.vd10i;

import com.icbc.mpay.util.ExtReaderFactory;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.StringUtils;

public class CpiccApi {
	
	/**
	 * 打开PICC，此读卡器无需操作
	 * @return 0
	 */
	public static int Picc_Open(){
		return 0;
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
	 * 关闭PICC，此读卡器无需操作
	 * @return 0
	 */
	public static int Picc_Close(){
		return 0;
	}
	
	/**
	 * 寻卡，此读卡器无需操作
	 * @param Mode:Mode = 0，ISO14443-A;Mode = 1，ISO14443-B
	 * @param CardType:卡类型
	 * @param SerialNo:卡号
	 * @return 0
	 */
	public static int Picc_Check(int Mode, byte[] CardType, byte[] SerialNo){
		return 0;
	}
	
	/**
	 * ISO通信
	 * @param Apdu_Send:发送APDU指令
	 * @param Apdu_Resp:返回APDU指令
	 * @return 0:成功
	 * 		   1：失败
	 */
	public static int Picc_Command(byte[] Apdu_Send,byte[] Apdu_Resp){
    	String apdu_s = "";

    	// Same send layout as CicApi.Icc_Command: 4 header bytes, a 2-byte Lc at offset 4, and Lc
    	// data bytes from offset 6, with Lc sent as at least 2 hex digits.
    	String cla_s = CommonConvert.bytes2HexString(ByteUtils.subBytes(Apdu_Send, 0, 4));
    	short lc_s = CommonConvert.bytesToShort(ByteUtils.subBytes(Apdu_Send, 4, 2));
    	String lc_ss = StringUtils.FillStr(Integer.toString(lc_s, 16), '0', 2);

    	String data_s = CommonConvert.bytes2HexString(ByteUtils.subBytes(Apdu_Send, 6, lc_s));
    	apdu_s+=cla_s;
    	apdu_s+=lc_ss;
    	apdu_s+=data_s;
		String str = ExtReaderFactory.getInstance(ExtReaderApi.Context).sendApdu(apdu_s);
		// An empty reply, or any status other than "9000" in its last 4 hex characters, returns 1
		// and leaves Apdu_Resp untouched.
		if("".equals(str) || !("9000".equals(str.substring(str.length() - 4)))){
			// 为空或者返回码错误，都是出错了
			return 1;
		}
		byte[] DataOut = new byte[512];
		byte[] temp = CommonConvert.hexStringToByte(str.substring(0, str.length() - 4));
		short lenOut = (short)temp.length;
		ByteUtils.memcpy(DataOut, temp);
		// Apdu_Resp gets the data length in bytes 0–1, all 512 bytes of DataOut from offset 2, and
		// the 9000 status at offsets 514–515, so it needs at least 516 bytes. For example, the
		// reply "6F109000" gives length 2 and data 6F 10.
		ByteUtils.memcpy(Apdu_Resp, CommonConvert.shortToBytes(lenOut));
		ByteUtils.memcpy(Apdu_Resp, 2, DataOut, 0, DataOut.length);
		byte[] t = CommonConvert.hexStringToByte("9000");
		Apdu_Resp[DataOut.length+2] = t[0];
		Apdu_Resp[DataOut.length+2+1] = t[1];
		return 0;
	}
	
	/**
	 * PICC移除，此读卡器无需操作
	 * @return 0
	 */
	public static int Picc_Remove(){
		return 0;
	}
}
