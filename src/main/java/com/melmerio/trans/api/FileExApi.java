package com.melmerio.trans.api;

import com.melmerio.utils.CommonConvert;

/**
 * Same zero-terminated name wrappers as FileApi, but names go through the one-argument
 * CommonConvert.StringToBytes. FileApi.setFileNameEncoding therefore has no effect on this class.
 */
public class FileExApi 
{
	/**
	 * functuon	     将OldfName修改为NewFileName
	 * input		OldfName  旧文件名
	 * 			NewFileName 新文件名
	 * return	   0=正确；其他错误；
	 */
	private native static int ReNameFileEx_Api(byte[] OldfName,byte[] NewFileName);	
	public static int ReNameFileEx_Api(String OldfName,String NewFileName)
	{
		// Both names get their own terminator before conversion, so each arrives as a separate
		// zero-ended byte string.
		OldfName += "\0";
		NewFileName += "\0";
		return ReNameFileEx_Api(CommonConvert.StringToBytes(OldfName), CommonConvert.StringToBytes(NewFileName));
	}
	/**
	 * functuon	     读文件
	 * input		FileName 文件名
	 			Buf 读出的数据
	 			Start 读数据开始偏移指针
	 * output		Length 读数据的长度
	 * return	      0=正确；其他错误；
	 */
	private native static int ReadFileEx_Api(byte[] FileName,byte[] Buf,int Start,byte[] Length);
	public static int ReadFileEx_Api(String FileName,byte[] Buf,int Start,byte[] Length)
	{
		FileName += "\0";
		// Length is an array so the native call can write a value back. The caller must allocate
		// it before the call.
		return ReadFileEx_Api(CommonConvert.StringToBytes(FileName), Buf, Start, Length);
	}
	/**
	 * functuon	    写文件
	 * input		FileName 文件名
	 			Buf 待写的数据，不需要带字符串结束标志'\0'.
	 			Start 写数据开始偏移指针
	 			Length 写数据的长度
	 * return	      0=正确，其他错误；
	 */
	private native static int WriteFileEx_Api(byte[] FileName,byte[] Buf,int Start,int Length);
	public static int WriteFileEx_Api(String FileName,byte[] Buf,int Start,int Length)
	{
		FileName += "\0";
		return WriteFileEx_Api(CommonConvert.StringToBytes(FileName),Buf,Start,Length);
	}
	/**
	 * functuon	     写文件
	 * input		FileName 文件名
	 			Buf 待写的数据
	 			Len 写数据的长度
	 * return	      0=正确，其他错误；
	 */
	private native static int SaveWholeFileEx_Api(byte[] FileName,byte[] Buf,int Len);
	public static int SaveWholeFileEx_Api(String FileName,byte[] Buf,int Len)
	{
		FileName += "\0";
		return SaveWholeFileEx_Api(CommonConvert.StringToBytes(FileName),Buf,Len);
	}
	/**
	 * functuon	      读取文件大小
	 * input		FileName 文件名
	 * return	      文件大小
	 */
	private native static int GetFileSizeEx_Api(byte[] FileName);
	public static int GetFileSizeEx_Api(String FileName)
	{
		FileName += "\0";
		return GetFileSizeEx_Api(CommonConvert.StringToBytes(FileName));
	}
	/*
	 * functuon	    删除文件
	 * input		FileName 文件名
	 */
	private native static int DelFileEx_Api(byte[] FileName);
	public static int DelFileEx_Api(String FileName)
	{
		FileName += "\0";
		return DelFileEx_Api(CommonConvert.StringToBytes(FileName));
	}
}
