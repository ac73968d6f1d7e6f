/*
 * Key-device operations are declared native here, apart from ExtractPAN. ExtractPAN works in Java
 * on NUL-terminated byte buffers.
 */
package com.melmerio.trans.api;

import com.melmerio.utils.ByteUtils;

public class PedApi {
	public native static int PEDWriteMKey_Api(int KeySrc, int EDKeyindex,byte[] EDKeyValue);
	public native static int PEDWriteWKey_Api(int KeySrc, int EDKeyindex,int EDKeyType,byte[] EDKeyValue);
	
	/**
	 *明文写入密钥
	 */
	public native static int PEDWriteIcBcKey_Api(byte[] pasKey, int ucMKeyId, 
			int ucWKeyId, int ucKeyTag, int ucMode, int ucModeOrHoseRet, 
			byte[] pHoseRet);
	/**
	 * 密钥较验值
	 * @param keySrc  密钥体系 
	 * 		          0-AES DUKPT密钥体系;
	 * 		          1-适用于对称DUKPT密钥体系(2代DUKA);
	 * 		          3-适用于主密钥工作密钥体系的密钥体系。
	 * @param Pasout 返回3DES计算的密钥校验值，返回的校验值需不足16字节结束符后的数据均以零补齐
	 * @return 
	 * 	 0-表示成功； 
	 *  其他-表示失败
	 */
	public native static int PEDCheckVaule(int keySrc, byte[] Pasout);
	
	public native static int PEDWriteKeyKL(byte[] pucWWkKey, int ucGroupIdx, 
			int ucNameIdx, int ucWkeyLen, int ucKeyTag, int ucAlgr);
	public static int ExtractPAN(byte[] SourceCard, byte[] Dest)
	{
		int iLenCard;
		iLenCard = ByteUtils.strlen(SourceCard);
		// Card length comes from ByteUtils.strlen and must be 13 to 19; any other length returns
		// -1 and leaves Dest untouched. Dest needs at least 17 bytes. It gets "0000", then the 12
		// card characters that precede the final one, then a 0 terminator. For a 16-character
		// card, copying starts at offset 3.
		if( (iLenCard>=13) && (iLenCard<=19) )
		{
			ByteUtils.memset(Dest, '0', 16);
			ByteUtils.memcpy(Dest, 4, SourceCard, iLenCard-13, 12);
			Dest[16] = 0;
		}
		else
		{
			//出错
			return (-1);
		}
		
		return 0;
	}
	
	
	public native static int PEDDes_Api(int pedModel,int pinkeysort,int mkeyindex,byte[] KeyInData,int Datalen,byte[] KeyOutData);
	public native static int PEDMac_Api(int pinkeysort,int mkeyindex,byte[] pmaccontext,int maccontextlen,byte[] maczz,int maczzlen);
	public native static int PEDSetHdSoft_Api(int ucFlag);
	public native static int PEDCheckVauleKL(int pinkeysort,byte[] pmaccontext,int maccontextlen,int alg);
	public native static int PEDGetPwd_Api(int amountlen,int pinkeysort,int index,byte[] amount,byte[] pin,int waittime,int type);
	public native static int EDPPSetDesSmHdSoft_Api(int flag,int des_modle);
	public native static int  PEDSavePinPadSn_Api(byte[] getdata);
	public native static int  PEDReadPinPadSn_Api(byte[] getdata);
	}
