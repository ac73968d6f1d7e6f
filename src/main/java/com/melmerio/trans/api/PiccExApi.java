/*
 * The accessory calls are native. PiccIsoCommandEx_Api adapts ApduSend and ApduResp to the private
 * native byte form.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;

/**
 * 非接配件
 *
 */
public class PiccExApi {
		public native static int PiccOpenEx_Api();
		
		public native static int PiccQPBOCBalanceEx_Api(byte[] szAmt);
		
		public native static int PiccQPBOCDetailEx_Api(byte[] szDetailAmt);
		
		/**
		 * The reply buffer length comes from resp.size(), and resp.toBean reads the whole buffer
		 * whether or not the native call filled all of it.
		 */
		public static void PiccIsoCommandEx_Api(ApduSend send,ApduResp resp){
			byte[] result = new byte[resp.size()];
			PiccIsoCommandEx_Api(send.toBytes(), result);
			resp.toBean(result);
		}
		private native static void PiccIsoCommandEx_Api(byte[] send,byte[] receive);
		
		public native static int PiccQPBOCSaleEx_Api(int ulTxnAmt,byte[] result);
		
		public native static int PiccCloseEx_Api();
		
		public native static int PiccCheckEx_Api(int ucTimeout, byte[] cardinfo, byte[] UID);
		
		public native static int PiccRemoveEx_Api();

}
