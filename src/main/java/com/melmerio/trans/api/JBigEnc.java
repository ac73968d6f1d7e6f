package com.melmerio.trans.api;

/**
 * Native entry points only. Every buffer and length holder is a byte array that the caller
 * allocates.
 */
public class JBigEnc 
{
	/*
	 * lpDeviceInfo	: 传入:需编码的数据指针
	 		身份证数据长度1140
	 		指纹模板数据
	 localBufLen	: 传入表本地BUF空间大小
	 		一定超过300000
	 
	 * return		0 正常 其他没有意义
	 */
	public native static int  JBIGEncode_Api(byte[] lpDeviceInfo,int localBufLen,byte[] lpFprData,byte[] sOutLen);
	
	/*
	 * functuon	  解码上面函数编码的数据
	 * input		lpNetBuf		:传入:编码数据指针
				sNetLen	:传入:测试环境为库提供编码好的指纹BUF长度
				iFprBufLen		:传入:解码后空间大小
				sFprLen			:传入表本地BUF空间长度
				sFprData		:传出:指纹模板数据存放空间
				psTemplateSize  :传出:指纹模板数据长度
 
	 * return		0 正常 其他没有意义
	 */
	public native static int  JBIGMemDecode_Api(byte[] sNetLen,int sNetLenLen,byte[] iFprBufLen,byte[] sFprLen,byte[] sFprData,byte[] psTemplateSize);
}
