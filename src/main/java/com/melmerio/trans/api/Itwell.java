package com.melmerio.trans.api;

import com.melmerio.utils.CommonConvert;

/**
 * Mostly native helpers, plus a few Java-side wrappers.
 */
public class Itwell
{
	public native static void AddField(int fieldNo,byte[] field);
	public static void RemoveField(int ucFieldNo,byte[] Bitmap)
	{
		int mod = 8;
		// Clears the bit for field ucFieldNo in a bitmap ordered from the most significant bit, so
		// field 1 is the top bit of byte 0. For field 11: byte (10)/8=1, shift 8-1-2=5, mask
		// ~0x20. The subtraction binds tighter than <<. Field 0 leaves the bitmap unchanged. A
		// field beyond 8*Bitmap.length throws ArrayIndexOutOfBoundsException.
		Bitmap[(ucFieldNo-1)/mod]&=(~(0x01<<mod-1-(ucFieldNo-1)%mod));
	}
	/*
	 * 设置刷磁卡时间
	 */
	public static void SetMagRecvTime(int Timeout)
	{
	}
	public native static int  IntToBcd(byte[] sValue,int iValue,int iLen);
	
	
/*
 *  C函数原型--------------------------------------------------------------
 * static int Check_MMYY_Valid(int Month, int Year)
 * 
 *  输入:   Month--有效月份数0..12,  Year--有效年份
 * 
 *  输出:  无。
 * 
 *  返回:  RETURN_OK 年月合法
 *            RETURN_ERROR年月非法
 * 
 *  功能描述： 判断年份和月份是否合法
 */
public native static int CheckMMYY(byte[] sMMYY);
/*
 *  C函数原型--------------------------------------------------------------
 * static int Check_YYMM_Valid(int Month, int Year)
 * 
 *  输入:   Month--有效月份数0..12,  Year--有效年份
 * 
 *  输出:  无。
 * 
 *  返回:  RETURN_OK 年月合法
 *            RETURN_ERROR年月非法
 * 
 *  功能描述： 判断年份和月份是否合法
 */
public native static int CheckYYMM(byte[] sYYMM);

/*
 *  C函数原型--------------------------------------------------------------
 * static int   check_MMDD_Valid(const char *mmdd)
 * 
 *  输入:   mmdd--有效MMDD年份数0...12,  日期0..31
 * 
 *  输出:  无。
 *     sMMDD--日期 格式为4字节，前2字节为月 后2字节为日 
 * 
 *  返回:  RETURN_OK 年月及日期合法
 *            RETURN_ERROR年月：及日期非法
 * 
 *  功能描述： 判断MMDD是否合法
 */
public native static int CheckDate(byte[] sMMDD);
/*
 * functuon	输出窗口ErrPrompt消息并等待按键
 * input		           ErrPrompt 显示的字符
					  Hint 等待按键的超时时间
 * output		无
 * return		无
 */
public static void ErrorPrompt(String ErrPrompt,int Hint)
{
	// The message is sent before the wait starts, so it is on screen while the key wait runs.
	AppContext.EventCall.sendMessage(ErrPrompt);
	KeyApi.WaitAnyKey_Api(Hint);
}
public native static void DisPlayDown(char front,byte[] Buf,int x,int y,int w,int h,int style);
/*
 * functuon		根据分辨率输出指定内容
 * input
 * output
 * return		无
 * 
 */
public native static void DisPlayUp(char p_cFont,byte[] pDataAddress,int datalen,int Location,int Color,int onoff,int clear);
/*
 * functuon		输入Hex数据返回Bin数据
 * input		          cData  Hex数据
 * return		Bin数据
 */
public native static int  Hex2Bin(int cData);
/*
* functuon		输入Hex数据返回Bin数据
* input		          sHex  Hex数据
* output		sBin  Bin数据
 */
public native static void ConvertHex2Bin(byte[] sHex,int iHexLen,byte[] sBin);
public native static int PackBccEx(byte[] SndData);
public native static int  aabcd_to_asc(int bValue);
/*
 * functuon	   打印数据到com口
* input		pData	  数据区
	 			Len    长度
				                
 * output
 * return		0 无意义
 */
public native static int  CommPrintHex(byte[] pData, byte[] pMsg,int Len);   
/*
 * functuon	  将打印的字符串转换成二进制
 * input		pData	参数一的字符串
 * 
 * output		pDest  转换后的二进制
 */
public native static void PrintFormat(String pData,byte[] pDest, int plen);
public native static void FormBcdToAsc(byte[] sDat,byte[] pData,int len);
/*
 * functuon	   调用语言处理函数，对值进行处理的函数
 * input		pDat 数据区
				    len  数据长度
 * output		
 * return		无意义
 */
public native static void FormatFieldData(byte[] pDat,byte[] pDest, int len);  
public native static int  ConvertAmountFormat(byte[] pBcdAmt, byte[]pAmt, int Len);  
public native static void AssertPrint(byte[] pMsg ,int nLen, byte[] pU32); 
/*
 * functuon	     配置模块串口
 * input		iPort     配置linux 串口编号
			pConfig    配置字符串
 * return
 */
public native static void ModemParamDown(byte[] pConfig ,int iPort);
/*
 * functuon	     将数据转成金额 带小数的显示 如1.00
 * input		Data  金额数据长度
				Len   DEC=数据从后开始取到前数几位十进制；
			   pData 数据区
 * return
 */
public native static void FormatAMT(byte[] pData,byte[] Data, int Len,int DEC); 
/*
 * functuon	     将数据转成金额
 * input
				*Data      金额数据长度
				AmtMinUnit   金额单位数据
 				*ResultAMT   显示金额数据区
 * return
 */
public native static void format_amt(byte[] Data ,int AmtMinUnit,int ResultAMT); 
public native static int  get_srtstr(byte[] src,int strchr,byte[] dstend,byte[]dst);
/*
 * functuon	添加服务器的 IP PORT 域名
 * input		sDatabuf  	要设置的buf IP 域名
				      Len   buf长度
 * return		无 意义
 */
public native static int  get_str(byte[] sDataBuf ,int Len,int type,byte[] sServer);   
/*
 * functuon	获取文件系统根路径地址/mnt/sdcard/
 * input		
 * return		返回文件系统根路径地址
 */
public native static int  GetFileSys();
/*
 * functuon	删除文件
 * input	sPath 文件名称
 */
public native static int  DelSelFile(byte[] sPath);
/*
 * functuon	接受文件系统数据
 * input	
 * return
 */
public native static int  RcvFileSysOrder();
/*
 * functuon	发送文件系统数据
 * input	sPath 文件名称
 * return
 */
public native static int  SendSelFile(byte[] sPath);
/*
 * functuon	判断文件类型
 * input	sPath 文件名称
 * return
 */
public native static int  IsFileOrPath(byte[] sPath);

/**
 * The title gets a '\0' appended and is encoded with CommonConvert's default. sFileOrPortName and
 * Param are passed unchanged, with no terminator added here.
 */
public static int DbgOut_Api(byte[] sFileOrPortName,String sTile,int iProtcol,int iPort,int iLen,byte[] Param)
{
	return DbgOut_Api(sFileOrPortName,CommonConvert.StringToBytes(sTile + '\0'), iProtcol,iPort,iLen,Param); 
}
/*
 * functuon	输出调试数据
 * input	sFileOrPortName 文件名称
 */
private native static int DbgOut_Api(byte[] sFileOrPortName,byte[] sTitle,int iProtcol,int iPort,int iLen,byte[] sBuf);
public native static int  DbgSet_Api(int iValue);
public native static int  ProFastKey_Api(int iKey);
public native static int  inspect_sim(byte[] sParam);
public native static int  map_test(byte[] sMap,int iLen);
public native static void U8ToBcd_ITWELL(byte[] sU8,int iLen);
public native static void copyData(byte[] sDst,byte[] sSrc,int dstStartIdx,int len);

public native static void ShowCoreVersionInfo();
public native static void fill_chr(int iChr,int iStart,int iLen,byte[] sBuf);
/*
 * functuon		去除字符串中的空格字符
 * input		       *szSrc     字符串
 * return		无
 */
public native static void ValueOp_fill_chr(byte[] szSrc,byte[] szDes);
public native static int  ZeroOneSelectLib(byte[] Title,byte[] Item1,byte[] Item2,byte[] Out,boolean err,int TimeOut,int SelIndex);
public native static int  disp_buf(byte[] dispbuf,int row,int col,int showlen,int linelen,int itextlen);

public native static int  ContFormatAMT(byte[] sAmt,int iLen,byte[] sOut);

public native static int  ConvBcdAmount(byte[] sBcdAmt,byte[] sAmt);

public native static int  ConvertDisBalanceFormat(byte[] sBalance,byte[] sOut);

public native static void HexToAmt(byte[] sHex,byte[] sAmt,int iLen);

public native static int  LongToAmount(byte[] sAmt,int lValue);

public native static int  LongToChnAmt(int lValue,byte[] sChnAmt);

public native static int  LongToDec(byte[] sValue);

public native static int  ReadPosNo(byte[] sPosNo);

public native static int  RevDataWithTimeOutC(int iPort,byte[] sBuf,int iLen,int iTimeOut,int iParam1,int iParam2);

public native static int  SavePosNo(byte[] sPosNo);

public native static int  SendFileAtAddr(byte[] sPath);

public native static int  SendFileSysV36(byte[] sPath);

public native static int  modemInitC();

}
