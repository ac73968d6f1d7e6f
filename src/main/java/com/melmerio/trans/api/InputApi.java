/*
 * Gathers one line of keyboard input through a drawn text box, checks it and returns it in a
 * caller buffer. GetScanfEx_Api derives a display style from the mode bits and then loops. Each
 * pass draws the box, waits for a key and reads the box text from AppContext.EventCall. Failed
 * checks show an error through Itwell.ErrorPrompt and start another pass; a non-confirm key ends
 * the call at once.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.constants.Config;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

public class InputApi
{
	public native static void ShowDataAndTime(int iLine,int iTop,byte[] sDataTime);
	public native static void ChangCurInputMode(int mode,byte[] outbuf);
	public native static void DelBuf(int mode,byte[] inBuf,byte[] outBuf);
	/*
	 * functuon	         取全角字符
	 * input		 InputChar   输入的字符
			 	 IMETable    输入法类型
	 * return	      0-0x7F之间表示是有效字符

	 */
	public native static int ConvertInputChar(int inputChar,int IMETable);
	public native static int FindNexKey(int key);
	public native static int FindNexQWKey(int key,int PY);
	public native static void Display(int mode,byte[] sdisStr,int idisRow,int idisCol,int itxtLen,int idisLen,int iMode,byte[] sTitle);
	public native static int GetQWCode(int iMode,int iStartRow,int iStartCol,byte[] sPrompt,byte[] sMask,
			int iMinLen,int iMaxLen,int iTimeOutSec,int iPasswordUseEcho,byte[] sRestString);
	public native static int GetT9PY(int iMode,int iStartRow,int iStartCol,byte[] sPrompt,byte[] sMask,
			int iMinLen,int iMaxLen,int iTimeOutSec,int iPasswordUseEcho,byte[] sRestString);
	public native static int GetOtherInput(int iMode,int iStartRow,int iStartCol,int iMax,
						byte[] sPrompt,byte[] sMask,int iMinInLen,int iMaxInLen,int timeout,int iPasswordUseEcho,byte[] sRestString);
	public native static int GetGBCode(int iMode,int iStartRow,int iStartRoL,byte[] sPrompt,byte[] sMask,
			int iMinLen,int iMaxLen,int timeout,int type,byte[] sRetStr);
	public native static int GetJNCode(int iMode,int iStartRow,int iStartCol,byte[] GBMapTab,byte[] sMask,
			int iMinLen,int iMaxLen,int iTimeOut,int iPasswordUseEcho,byte[] Result);
	/*
	 * functuon	    高速取输入
	 * input		 mode       输入模式
				Min        输入最小长度
				Max        输入最大长度
				TimeOut    超时时间
				StartRow   输入框所在行
	 * output		 outBuf     outBuf[0]为实际输入长度，其后为实际输入所得字符
	 * return	    13 输入确认，27 参数有误，其他为按下的键值
	 */
	public static int GetScanfEx_Api(int mode,int Min,int Max,byte[] outBuf,int TimeOut,int StartRow,int EndRow,
			int howstr,int defMode)
	{
		// outBuf must hold a length byte, up to Max characters and a trailing zero, so Max = 6
		// needs at least 8 bytes; bad arguments are reported and return 27 without touching
		// outBuf.
		if (StartRow > EndRow || Min > Max || outBuf.length < Max + 2)
		{
			Itwell.ErrorPrompt("\u4f20\u53c2\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u68c0\u67e5", 1);
			return 27;
		}
		// The three bit tests run in this order, so a later one overrides an earlier one: mode
		// 0x48 sets defMode to 8, then to 64.
		if ((mode & 8) > 0)
			defMode = 8;
		if ((mode & 0x80) > 0)
			defMode = 128;
		if ((mode & 0x40) > 0)
			defMode = 64;
		byte[] EditBuf;
		int EditLen;
		while (true)
		{
			// Rows outside 0 to 3 fall back to 0 before each draw.
			if (StartRow > 3 || StartRow < 0)
				StartRow = 0;
			// 根据输入模式绘制输入框
			if (defMode == 1)
				LcdApi.DrawRect_Api(StartRow, 0, 300, Config.textBoxHeight, Max, Min, Config.NUMBER_STYLE, 8);
			else if (defMode == 128)
				LcdApi.DrawRect_Api(StartRow, 0, 300, Config.textBoxHeight, Max, Min, Config.PASS_STYLE, 8);
			else if (defMode == 8)
				LcdApi.DrawRect_Api(StartRow, 0, 300, Config.textBoxHeight, Max, Min, Config.TEXT_STYLE, 8);
			else if (defMode == Config.IP_STYLE)
				LcdApi.DrawRect_Api(StartRow, 0, 320, Config.textBoxHeight, Max, Min, Config.IP_STYLE, 8);
			else if (defMode == Config.AMT_STYLE || defMode == 64)
				LcdApi.DrawRect_Api(StartRow, 0, 320, Config.textBoxHeight, Max, Min, Config.AMT_STYLE, 8);
			// Any key other than 13 is returned as is, leaving outBuf unwritten.
			int ret = KeyApi.WaitKey_Api(TimeOut);
			if (ret != 13)
				return ret;
			// The text is taken from the last text box value, not from the key codes.
			String Input = AppContext.EventCall.getLastTextBoxValue();
			EditBuf = CommonConvert.StringToBytes(Input);
			// strlen stops at the first zero byte, so the length counts bytes up to that point.
			EditLen = ByteUtils.strlen(EditBuf);
			// With bit 0x8000 clear, empty input fails the Min check unless Min is 0.
			if ((0x8000 & mode) <= 0)
			{
				// This compares mode itself, not defMode, against IP_STYLE; the IP branch checks
				// only the dot count and skips the Min and Max check.
				if (mode == Config.IP_STYLE)
				{
					String[] info = Input.split("\\.");
					if (info.length < 4)
					{
						Itwell.ErrorPrompt("\u8bf7\u8f93\u5165\u683c\u5f0f\u6b63\u786e\u7684IP\uff01", 1);
						// continue redraws the box and waits for input again.
						continue;
					}
				}
				else if (EditLen < Min || EditLen > Max)
				{
					Itwell.ErrorPrompt("\u8bf7\u8f93\u5165" + Min + "-" + Max + "\u4f4d\u5b57\u7b26\uff01", 1);
					continue;
				}
				// Leaving the loop here moves on to filling outBuf.
				break;
			}
			// 0x8000 模式下允许空输入，且长度不超过12
			if (EditLen != 0 && (EditLen < Min || EditLen > Max))
			{
				Itwell.ErrorPrompt("\u8bf7\u8f93\u5165" + Min + "-" + Max + "\u4f4d\u5b57\u7b26\uff01", 1);
				continue;
			}
			// Input that passes the range check is still rejected above 12 bytes. Empty input is
			// accepted with EditLen 0, giving outBuf[0] = 0 and outBuf[1] = 0.
			if (EditLen <= 12)
				break;
			Itwell.ErrorPrompt("\u5bc6\u7801\u6700\u5927\u957f\u5ea6\u4e3a12\u4e2a\u5b57\u7b26\uff01", 1);
		}
		// outBuf is written once the input has passed the checks. The length is stored as a Java
		// byte, so a value above 127 reads back negative.
		outBuf[0] = (byte) EditLen;
		// Characters start at index 1, after the length byte.
		ByteUtils.memcpy(outBuf, 1, EditBuf, 0, EditLen);
		outBuf[EditLen + 1] = 0;
		// 13 signals accepted input, the same value as the confirm key.
		return 13;
	}
}
