/*
 * The String form of ScrDispEx_Api appends a NUL terminator, converts the text with
 * CommonConvert.StringToBytes and hands it to the private native byte overload. Every other call
 * here is native.
 */
package com.melmerio.trans.api;

import com.melmerio.utils.CommonConvert;

public class LcdExApi {

    public native static void ScrClsEx_Api();
	
	public static void ScrDispEx_Api(int row, int col ,String str ,int atr){
		ScrDispEx_Api(row, col, CommonConvert.StringToBytes(str+"\0"), atr);
	}
	
	private  native static void ScrDispEx_Api(int row ,int col ,byte[] buf ,int atr);	
	
	public native static void ScrGrayEx_Api(int Mode);
	
	public native static void ScrBackLightEx_Api(int Time);
	
	public native static void ScrClrLineEx_Api(int ucStartLine ,int ucEndLine);
	
	public native static void ScrFontSetEx_Api(int FontSize);
}
