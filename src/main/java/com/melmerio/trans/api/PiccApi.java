/*
 * PiccIsoCommand_Api sizes a reply buffer from resp.size(), sends send.toBytes() through the
 * private native overload, and then fills resp from the returned bytes.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

public class PiccApi {
	public native static int PiccClose_Api();

	public native static int PiccOpen_Api();

	public native static int PiccRemove_Api();

	public native static void SetDevParam(int mode);


	public static native int PiccCheck_Api(int mode, byte[] RespData,byte[] UID);

	public static void PiccIsoCommand_Api(ApduSend send,ApduResp resp)
	{
		byte[] result=new byte[resp.size()];
		PiccIsoCommand_Api(send.toBytes(),result);
		resp.toBean(result);
	}
	private native static void PiccIsoCommand_Api(byte[] send,byte[] receive);
}
