/*
 * Contact IC card calls backed by native methods. The public IccIsoCommand_Api serialises an
 * ApduSend, lets the private native call fill a buffer of apduResp.size() bytes, then decodes that
 * buffer into apduResp.
 */
package com.melmerio.trans.api.vd10i;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class IcApi {
	public static void IccIsoCommand_Api(int CardNo, ApduSend apduSend, ApduResp apduResp){
		byte[] temp = new byte[apduResp.size()];
		IccIsoCommand_Api(CardNo, apduSend.toBytes(), temp);
		apduResp.toBean(temp);
	}
	public static native int IccDetect_Api(int CardNo);

	public static native int IccInit_Api(int CardNo, int VccMode, byte[] AtrBuf, byte[] AtrLen);

	public static native void IccPowerOff_Api(int CardNo);

	public static native int IccDetectOut_Api(int CardNo);

	private static native void IccIsoCommand_Api(int CardNo, byte[] Apdu_Send, byte[] Apdu_Resp);

}
