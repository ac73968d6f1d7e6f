/*
 * Java front end to a native EMV kernel: nearly every method is a static native call, and only the
 * parameter methods are Java wrappers. The wrappers move an EmvParam across the boundary as a flat
 * byte array. Reading sizes an array with size(), lets the native side fill it and parses it with
 * toBean. Setting and saving both serialize with toBytes. They differ only in which native entry
 * point receives the bytes.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.struct.EmvParam;

public class EmvLibApi 
{
	public native static void EmvSetPCBFuncs_Api(int nPinCmd,byte[] sPinData);
	
	//=========EMV参数函数==========================
	public static void EmvGetParam_Api(EmvParam tParam)
	{
		// The array is sized by the bean's own size(), so the native side sees exactly the layout
		// the bean expects; Java zero-fills it, so any bytes the native call leaves untouched
		// parse as zero.
		byte[] Bytes = new byte[tParam.size()];
		EmvGetParam_Api(Bytes);
		// Parsing must follow the native call; done earlier, the bean would read the all-zero
		// array.
		tParam.toBean(Bytes);
		return;
	}
	/**
	 * The private byte[] overload shares its name with the public EmvParam one; Java picks between
	 * them by argument type.
	 */
	private native static void EmvGetParam_Api(byte[] sParam);
	public static void EmvSetParam_Api(EmvParam tParam)
	{
		// Only the bytes produced by toBytes at this moment reach the native side, so later edits
		// to tParam need another call.
		EmvSetParam_Api(tParam.toBytes());
		return;
	}
	public static void EmvSaveParam_Api(EmvParam tParam)
	{
		EmvSaveParam_Api(tParam.toBytes());
		return;
	}
	private native static void EmvSetParam_Api(byte[] sParam);
	private native static void EmvSaveParam_Api(byte[] sParam);
	//=========EMV初始化函数==========================
	public native static int  EmvInit_Api();
	//=========EMV认证的返回值===============
	public native static int  EmvCardAuth_Api();
	/**
	 * 功能：pin输入后 在执行emv认证前的预处理函数，主要处理电子现金余额明文处理，调用此函数后才能执行emvcardauth
	 * 调用时机：pboc交易中，输入密码后调用
	 */
	public native static int  EmvQPBOCPreProcess_Api();
	/**
	 * The int return is a separate status; value data travels through the caller's byte arrays.
	 */
	public native static int  EmvSetTLV_Api(short sTag,byte[] sValue,int nValueLen);
	//=========EMV TAG值操作函数======================
	public native static int  EmvGetTLV_Api(short sTag,byte[] sValue,byte[] sValueLen);
	public native static int  EmvGetBalance_Api(byte[] sBalance);
	public native static int  EmvGetEcBalanceLimit_Api(byte[] sEcBalanceLimit);
	//=========EMV入库参数函数=======================
	public native static int  EmvCheckCapk_Api(int nCapkLen,byte[] sCapk);
	public native static int  EmvAddApp_Api(byte[] sEmvApp);
	public native static int  EmvGetVer_Api();
	public native static int  EmvAddCapk_Api(byte[] sEmvCapk);
	public native static int  EmvGetCapk_Api(int nCapkNo,byte[] sEmvCapk);
	public native static int  EmvDelCapk_Api(int nCapkLen,byte[] sCapk);
	/*
	 * functuon	  删除相应参数
	 * input		aid AID
	 * 			aidLen AID长度
				
	 * return
	 */
	public native static int  EmvDelApp_Api(byte[] sAid,int nAidLen);
	/*
	 * functuon	   读取配置参数
	 * input		iAppNo        应用编号
				
	 * output		EmvApp  应用配置参数
				
	 * return
	 */
	public native static int  EmvGetApp_Api(int nAppNo,byte[] sEmvApp);
	public native static int  EmvReadLogRecord_Api(int tagno);
	public native static int  EmvGetLogItem_Api(short shTag,byte[] sValue,byte[] sLen);
	public native static int  EmvGetScriptResult_Api(byte[] sScriptRlt,byte[] sScriptLen);
	public native static void EmvClear_Api();
	public native static int  EmvProcCLTrans_Api(byte[] ulParam);
	public native static int  EmvAppSel_Api(int ulInitResult,long ulParam);
	public native static int  EmvProcTransComplete_Api(int iCardAuthRet,byte[] sScriptRlt,byte[] sScriptLen,int iShowResault,
			byte[] sAppLabel,int nAppLabelLen,byte[] sLcdMsg,int nLcdMsgLen);
	public native static int  EmvGetPath_Api();
	public native static int  EmvAppSelForLog_Api(int nMode);
	public native static int  EmvProcTrans_Api(byte[] sTermInfo,byte[] sTransData,byte[] sTransRlt);
	public native static int  EmvReadAppData_Api();
	public native static int  EmvSetIcCardType_Api(int nCardType);
}
