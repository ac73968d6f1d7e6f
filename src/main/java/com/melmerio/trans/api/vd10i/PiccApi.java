/*
 * Contactless card calls backed by native methods. The public PiccIsoCommand_Api serialises an
 * ApduSend, passes a buffer of apduResp.size() bytes to the private native call, then decodes the
 * filled buffer into apduResp.
 */
package com.melmerio.trans.api.vd10i;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class PiccApi {

	public static native int PiccOpen_Api();
	
	public static native int PiccClose_Api();

	public static native int PiccCheck_Api(int Mode, byte[] TagType, byte[] Sn);

	public static native int PiccRemove_Api();
	
	public static void PiccIsoCommand_Api(ApduSend apduSend, ApduResp apduResp){
		byte[] temp = new byte[apduResp.size()];
		PiccIsoCommand_Api(apduSend.toBytes(), temp);
		apduResp.toBean(temp);
	}
	
	private static native void PiccIsoCommand_Api(byte[] apduSend, byte[] apduResp);
	
	public static native void SetDevParam(int code);
}
