package com.melmerio.trans.api;

import com.melmerio.utils.CommonConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The String wrappers here append "\0" and encode with FileNameEncoding before calling the private
 * native overload. This gives the native side a zero-terminated byte name.
 */
public class FileApi
{
	//=============PCB数据存储空间===================
	public native static void BrowseDir(); //显示文件目录
	/**
	 * 初始化PCB文件系统，把新设备和没做初始化的设备初始化文件系统
	 */
	public native static int InitBlock_Api();

	/**
	 * 删除PCB文件系统，
	 */
	public native static int DelBlock_Api();
	/*
	 * functuon	   读Pcb扇区数据（只读数据不允许写）
	 * output		Buf 读出的数据
	 * 			Offset 读的数据偏移地址
	 * 			len 读的数据长度
	 * return       0=正确；其他错误；
	 */
	public native static int ReadBlock_Api(byte[] Buf,int Offset,byte[] len);
	/*
	 * functuon	     写Pcb文件系统
	 * input		buf      待写的数据
	 * 			offset   扇区偏移地址
	 * 			len      待写入数据的长度
	 * return	      0=数据区写入数据正确;1=对应数据区笫1块不存在;2=对应数据区笫2块不存在;3=要写的数据长度太长;4=写数据越界了;其他 没有初始化
	 */
	public native static int WriteBlock_Api(byte[] buf,int offset,int len);

	//=======AppShared存储空间存取数据=============
	/**
	 * functuon	     读AppShared数据
	 * input		offset   扇区偏移地址
	 * output		buf      读出的数据
	 * 			  len      读出数据的长度
	 * return	      0=正确，以下是错误返回
	 */
	public native static int ReadAppShare_Api(int offset,byte[] buf,int len);
	/*
	 * functuon	     写AppShared数据
	 * input		offset   扇区偏移地址
				buf      待写的数据
				len      待写入数据的长度
	 * return	      0=正确，以下是错误返回 
	 * */
	public native static int WriteAppShare_Api(int offset,byte[] buf,int len);

	//===============文件操作函数===================
	/**
	 * functuon	     将OldfName修改为NewFileName
	 * input		OldfName  旧文件名
	 * 			NewFileName 新文件名
	 * return	      0=正确；其他错误；
	 */
	private native static int ReNameFile_Api(byte[] OldfName,byte[] NewFileName);
	public static int ReNameFile_Api(String OldfName,String NewFileName)
	{
		// The terminator is appended before encoding, so it becomes one trailing zero byte. In
		// UTF-8, "a.dat" becomes 6 bytes.
		OldfName += "\0";
		NewFileName += "\0";
		// FileNameEncoding is read on every call, so a later setFileNameEncoding changes how every
		// following name is encoded.
		return ReNameFile_Api(CommonConvert.StringToBytes(OldfName, FileNameEncoding), CommonConvert.StringToBytes(NewFileName, FileNameEncoding));
	}
	/**
	 * functuon	     读文件
	 * input		FileName 文件名
	 			Buf 读出的数据
	 			Start 读数据开始偏移指针
	 * output		Length 读数据的长度
	 * return	      0=正确；其他错误；
	 */
	private native static int ReadFile_Api(byte[] FileName,byte[] Buf,int Start,byte[] Length);
	public static int ReadFile_Api(String FileName,byte[] Buf,int Start,byte[] Length)
	{
		FileName += "\0";
		return ReadFile_Api(CommonConvert.StringToBytes(FileName, FileNameEncoding), Buf, Start, Length);
	}
	/**
	 * functuon	    写文件
	 * input		FileName 文件名
	 			Buf 待写的数据，不需要带字符串结束标志'\0'.
	 			Start 写数据开始偏移指针
	 			Length 写数据的长度
	 * return	      0=正确，其他错误；
	 */
	private native static int WriteFile_Api(byte[] FileName,byte[] Buf,int Start,int Length);
	public static int WriteFile_Api(String FileName,byte[] Buf,int Start,int Length)
	{
		FileName += "\0";
		return WriteFile_Api(CommonConvert.StringToBytes(FileName, FileNameEncoding),Buf,Start,Length);
	}
	/**
	 * functuon	     写文件
	 * input		FileName 文件名
	 			Buf 待写的数据
	 			Len 写数据的长度
	 * return	      0=正确，其他错误；
	 */
	private native static int SaveWholeFile_Api(byte[] FileName,byte[] Buf,int Len);
	public static int SaveWholeFile_Api(String FileName,byte[] Buf,int Len)
	{
		FileName += "\0";
		return SaveWholeFile_Api(CommonConvert.StringToBytes(FileName, FileNameEncoding),Buf,Len);
	}
	/**
	 * functuon	      读取文件大小
	 * input		FileName 文件名
	 * return	      文件大小
	 */
	private native static int GetFileSize_Api(byte[] FileName);
	public static int GetFileSize_Api(String FileName)
	{
		FileName += "\0";
		return GetFileSize_Api(CommonConvert.StringToBytes(FileName, FileNameEncoding));
	}
	/*
	 * functuon	     删除文件
	 * input		  FileName       文件名
	 * return	    0 成功，其他错误
	 */
	private native static int DelFile_Api(byte[] FileName);
	public static int DelFile_Api(String FileName)
	{
		FileName += "\0";
		return DelFile_Api(CommonConvert.StringToBytes(FileName, FileNameEncoding));
	}
	//CRC32校验
	private native static int FileCRC32(byte[] FileName,byte[] lCRC);
	public static int FileCRC32(String FileName,byte[] lCRC)
	{
		FileName += "\0";
		return FileCRC32(CommonConvert.StringToBytes(FileName, FileNameEncoding),lCRC);
	}
	/*
	 * functuon	     删除Debug***的文件，递归删除若是文件夹
	 * input		FileName  	删除文件名格式 如/mnt/sdcard/Debug***
				或者/mnt/sdcard/DD/Debug***
	 * return	    0 成功，1 异常
	 */
	public static int DeleteDebug_Api(String FileName)
	{
		// Any exception returns 1. The result of delete() is ignored, so 0 does not prove anything
		// was removed.
		try
		{
			File file = new File(FileName);
			// A plain file passed in directly is deleted whatever its name. The "Debug" filter
			// applies only to entries inside a directory.
			if (file.isFile())
	            file.delete();
	        else if (file.isDirectory())
	        {
	            File[] childFiles = file.listFiles();
	            // listFiles gives null when the directory cannot be listed. Both null and empty
	            // cause the directory itself to be deleted.
	            if (childFiles == null || childFiles.length == 0)
	            	file.delete();
	            else
	            {
	            	for (int i = 0; i < childFiles.length; i++)
	                {
	            		String tempStr = childFiles[i].getName();
	            		// Only children whose name contains "Debug" are visited. Other children
	            		// stay, and a directory that had children is not removed itself.
	            		if(tempStr.contains("Debug"))
	            		{
	            			DeleteDebug_Api(childFiles[i].getPath());
	            		}
	                }
	            }
	        }
		}
		catch(Exception e)
		{
			return 1;
		}
		return 0;
	}

	/**
	 * Returns a raw List of lines without line terminators. An empty file gives an empty list. If
	 * the file cannot be opened or a read fails, the result is null.
	 */
	public static List ReadFileLine(String FileName)
	{
		List list = new ArrayList();
		BufferedReader br = null;
		try
		{
			// FileReader decodes with the platform default charset, not with FileNameEncoding.
			br = new BufferedReader(new FileReader(new File(FileName)));		
		}
		catch(Exception e)
		{
			return null;
		}
		String temp;
		try
		{
			while (true)
			{
				temp = br.readLine();
				if(temp == null)
					break;
				list.add(temp);
			}
			br.close();
			br = null;
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		return list;
	}
	/**
	 * This setting is shared by all FileApi name wrappers. FileExApi does not read it.
	 */
	private static String FileNameEncoding = "UTF-8";
	public static String getFileNameEncoding()
	{
		return FileNameEncoding;
	}
	public static void setFileNameEncoding(String fileNameEncoding)
	{
		// The value is not checked here. It first takes effect when the next wrapper converts a
		// name.
		FileNameEncoding = fileNameEncoding;
	}
	private static native int OpenFile(byte[] filename);
	public static int OpenFile(String filename)
	{
		filename += "\0";
		return OpenFile(CommonConvert.StringToBytes(filename, FileNameEncoding));
	}
}
