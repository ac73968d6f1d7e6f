package com.melmerio.trans.api;

import com.melmerio.utils.CommonConvert;

/**
 * Per the documented return codes, PrnStart_Api fails when the print buffer is empty. Content such
 * as PrnStr_Api output must therefore be added before starting the print.
 */
public class PrinterApi {
	/**
	 * Font_open and Font_close are native and return an int status.
	 */
	public static native int Font_open();
	public static native int Font_close();
	
	/**
	 * Opens the printer through the native layer and returns an int status.
	 */
	public static native int Print_open();
	
	/**
	 * 函数说明: 打印点阵
	 * @return 0-正常，其他-失败
	 */
	public static native int PrintDataExp();
	
	/**
	 * 函数说明: 打印样板LOGO
	 * @param LogoData Logo数据
	 * @param Format 0-BMP 1-Logo
	 * @return 0 表示正常，负数表示错误代码
	 */
	public static native int PrnLogo_Api(byte[] LogoData,int Format);
	
	/**
	 * 函数说明:打印转GIF
	 * @param BmpData BMP数据
	 * @param GifData GIF数据
	 * @return 0-正常，负数表示错误代码
	 */
	public static native int MakeBmpFile_ToBitArry(byte[] BmpData,byte[] GifData);
	
	/**
	 * 函数说明: 打印读取文件
	 * @param path Logo文件名
	 * @param LogoBuf Logo数据缓冲区
	 * @return 0-正常，负数表示错误代码
	 */
	public static native int ReadLogoFile_V32(byte[] path,byte[] LogoBuf);
	
	/**
	 * 函数说明:打印步进
	 * @param nDots 步进点数
	 * @return 错误代码 0-打印正常，负数表示错误
	 */
	public static native int PrnStep_Api(short nDots);
	
	/**
	 * 函数说明: 检查打印纸卷状态
	 * @return 0-正常，负数表示错误代码
	 */
	public static native int PrnStatus_Api();
	/**
	 * 函数说明: 获取温度
	 * @return 温度值
	 */
	public static native int PrnGetTemperature_Api();
	/**
	 * 函数说明: 打印开始
	 * @return ERR_PRINTER 表示打印机缓冲没有内容，负数表示错误代码
	 */
	public static native int PrnStart_Api();
	
	/**
	 * 函数说明: 打印缓冲区清空
	 */
	public static native void PrnClrBuff_Api();
	
	/**
	 * 函数说明:设定打印速度
	 * @param Radio
	 */
	public static native void PrnSpeedSet_Api(int Radio);
	
	/**
	 * 函数说明:设定灰度
	 * @param Gray
	 * @return 0-正常
	 */
	public static native int PrnSetGray_Api(int Gray);
	
	/**
	 * 函数说明: 字符转换函数
	 * @param src 输出字符串
	 * @param dest 输入字符串
	 */
	public static native void  abctoABC(byte[] src,byte[] dest);
	
	/**
	 * 函数说明: 打印函数
	 * @param src  打印内容
	 * @return 0-正常
	 */
	private static native int PrnStr_Api(byte[] src);
	
	/**
	 * 函数说明:打印字符串
	 * @param str 打印内容
	 * @return 0-正常
	 */
	public static int PrnStr_Api(String str){
		// Appends a NUL so the native printer call gets a terminated byte string. Without it, the
		// native call has no end marker in the buffer.
		return PrnStr_Api(CommonConvert.StringToBytes(str+"\0"));
	}
	
	/**
	 * 函数说明:设定打印字体
	 * @param HzSize  中文字体
	 * @param HzStyle  中文字形
	 * @param ZMSize  英文字体
	 */
	public static native void PrnFontSet_Api(int HzSize,int HzStyle,int ZMSize);
	
	/**
	 * 函数说明:取机器型号
	 * @return 0-小字库带TP 1-小字库无TP 2-大字库带TP 3-大字库不带TP
	 */
	public static native int GetLang_Api();
	
	/**
	 * 函数说明:设置机型
	 * @param Language 机型
	 */
	public static native void SetLang_Api(int Language);
	
	/**
	 * 函数说明:打印行间距
	 * @param LineSpace  行间距
	 * @param LineStyle
	 */
	public static native void PrnLineSpaceSet_Api(short LineSpace,int LineStyle);
	
	/**
	 * 函数说明:打印左缩进
	 * @param Indent 左缩进
	 * @return 0-正常，负数表示错误信息
	 */
	public static native int PrnLeftIndSet_Api(short Indent);
	
	/**
	 * 函数说明:设置打印浓度
	 * @param Value
	 */
	public static native void PrnHTSet_Api(int Value);
	
	/**
	 * 函数说明:取一串字符
	 * @param SrcBuf
	 * @param LineBuf
	 * @return 0-正常，负数表示错误信息
	 */
	public static native int GetOneLineStr(byte[] SrcBuf,byte[] LineBuf);
	
	/**
	 * 函数说明:打印二维码
	 * @param InBuf 输入数据
	 * @param ScrBuf 输出数据 
	 * @param ec_ 二维码类型
	 * @return 0-流打印正常，负数表示打印错误
	 */
	public static native int PrintPack_Api(byte[] InBuf,byte[] ScrBuf,int ec_);
	
	
	
}
