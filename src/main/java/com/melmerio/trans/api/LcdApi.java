/*
 * Screen calls here never draw directly: each one fills a BodyTextProperty that describes a text
 * line, text field, radio group, spinner, progress bar or button. It adds that object to the
 * shared AppContext.BODYTEXTLIST vector and then calls AppContext.EventCall.pageRepaint with the
 * whole list, so every repaint sees all elements added so far. Text and text-field calls first
 * remove an older entry of the same style on that row, so the row is replaced. The other element
 * kinds are only appended. ScrCls_Api and ScrClrLine_Api are the calls that empty the list or cut
 * rows from it.
 */
package com.melmerio.trans.api;

import com.melmerio.page.widget.body.custom.RadioBtn;
import com.melmerio.trans.api.body.BodyTextProperty;
import com.melmerio.trans.api.constants.Config;
import com.melmerio.trans.api.constants.LcdApiConstants;
import com.melmerio.utils.CommonConvert;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LcdApi 
{
	public LcdApi()
	{
		
	}
	/**
	*<p>函数说明：将字符串显示在指定位置</p>
	*@param  int row:行
	*@param  int col:列
	*@param  String str:显示的内容
	*@param  int atr 对齐方式
	*/
	public static void ScrDisp_Api(int row,int col ,String str,int atr)
	{
		// Each element gets the current LcdApiConstants.SAMEPAGETEXTBOX value as its random tag.
		// Elements created between two TextBoxSameRandom_Api calls therefore share one tag.
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setCol(col);
		body.setStr(str);
		body.setStyle(Config.STYLE_TEXT);
		body.setAtr(atr);
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		//删除相同的行
		delRepeatRow(row ,Config.STYLE_TEXT);
		// Because the same-row text entry is deleted before this add, calling ScrDisp_Api twice
		// for row 2 leaves only the newer string in the list.
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
		
	}
	/**
	 * 删除同一行已经有的标签
	 * @param row
	 */
	public static void delRepeatRow(int row ,int style) {
		// Only the earliest entry matching both row and style is removed before the loop stops.
		// Entries of another style on the same row stay, such as a text field beside a label.
		if(AppContext.BODYTEXTLIST != null){
			for(int i=0;i<AppContext.BODYTEXTLIST.size();i++){
				BodyTextProperty tempBody = (BodyTextProperty)AppContext.BODYTEXTLIST.get(i);
				if(tempBody.getRow() == row && tempBody.getStyle() == style){
					AppContext.BODYTEXTLIST.remove(i);
					break;
				}
			}			
		}
	}
	/**
	 * 绘制输入框
	 * @param row 
	 * @param col 
	 * @param width 输入域宽度
	 * @param height 输入与高度
	 * @param maxlen 输入域最大长度
	 * @param minlen 输入域最小长度
	 * @param textStyle  输入域内容类型
	 * @param atr  对齐方式
	 */
	public static void DrawRect_Api(int row,int col,int width,int height,int maxlen,int minlen,int textStyle ,int atr)
	{
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setCol(col);
		body.setStyle(Config.STYLE_TEXTFIELD);
		body.setWidth(width);
		body.setHeight(height);
		body.setMaxlen(maxlen);
		body.setMinlen(minlen);
		body.setTextStyle(textStyle);
		body.setAtr(atr);		
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		//删除相同的行
		delRepeatRow(row ,Config.STYLE_TEXTFIELD);
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	/**
	 * 绘制单选框
	 * @param row 
	 * @param col 
	 * @param width 控件宽度
	 * @param height 控件高度
	 * @param text 选项文案数组
	 * @param value 选项的值数组
	 * @param atr 对齐方式
	 * @param isCheck 是否被选中选项的值
	 * @param orientation 方向
	 */
	public static void DrawRadioButton_Api(int row,int col,int width,int height,String[] text,int[] value,int atr,int isCheck,int orientation)
	{
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setOrientation(orientation);
		body.setCol(col);
		body.setStyle(Config.STYLE_RADIOBUTTON);
		body.setWidth(width);
		body.setHeight(height);
		// Pairs text[i] with value[i]. The loop runs over text, so a shorter value array throws
		// ArrayIndexOutOfBoundsException. An empty text array yields an empty option list.
		ArrayList<RadioBtn> list = new ArrayList<RadioBtn>();
		for(int i=0;i<text.length;i++){
			RadioBtn radioBtn = new RadioBtn();
			radioBtn.setText(text[i]);
			radioBtn.setValue(value[i]);
			list.add(radioBtn);
		}
		body.setList(list);
		//是否被选中的value值
		body.setIsCheck(isCheck);
		body.setAtr(atr);		
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		// No delRepeatRow call is made here, so drawing a radio group twice on one row keeps both
		// entries in the list.
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	/**
	* 函数说明：将byte[]数据显示在指定位置
	* @param row 行
	* @param col 列
	* @param buf 要显示的bytes[]
	* @param atr 对齐方式
	*/
	public static void ScrDisp_Api(int row ,int col ,byte[] buf ,int atr)
	{
		// trim drops leading and trailing characters up to U+0020, which includes NUL padding left
		// in a fixed-size buffer.
		String str = CommonConvert.BytesToString(buf).trim();
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setCol(col);
		body.setStr(str);
		body.setStyle(Config.STYLE_TEXT);
		body.setAtr(atr);
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		//删除相同的行
		delRepeatRow(row ,Config.STYLE_TEXT);
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	public static void ScrDispRam_Api(int row,int col,String str,int atr)
	{
		
	}		
	public static void ScrDispRam_Api(int row,int col,byte[] str,int atr)
	{
		
	}
	public static int GetLineEx(byte[] lnBuf,int maxLen,byte[] pData,int dataLen)
	{
		return 0;
	}
	public static void Beef_Api(int ucMode, int DlyTime)
	{
		
	}
	/**
	 * 进度条
	 */
	public static void DrawProgressBar_Api(int row,int col,int atr,int barStyle)
	{
		BodyTextProperty body = new BodyTextProperty();
	   	body.setRow(row);
	   	body.setCol(col);
	   	body.setAtr(atr);
	   	body.setStyle(Config.STYLE_PROGRESSBAR);
	   	// The bar style is stored in the orientation field, since the element has no separate
	   	// field for it.
	   	body.setOrientation(barStyle);
	   	body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);		
		
	}
	public static void ScrCls_Api()
	{
		AppContext.TEMPSTR = "";
		// A new Vector replaces the list rather than clearing it, so any reference kept to the old
		// list still holds the old elements.
		AppContext.BODYTEXTLIST = new Vector();
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
		
	}
	public static void ScrClsRam_Api()
	{
		
	}
	public static void ScrClrLine_Api(int ucStartLine, int ucEndLine)
	{
		AppContext.TEMPSTR = "";
		if(AppContext.BODYTEXTLIST == null) return;
		// After removeElementAt, later elements shift down one slot, so i-- makes the next pass
		// check the element that moved into slot i. With rows [1,2,2,3] and range 2..2, both 2s
		// are removed and [1,3] remains.
		for(int i=0;i<AppContext.BODYTEXTLIST.size();i++){
			BodyTextProperty body = (BodyTextProperty)AppContext.BODYTEXTLIST.get(i);
			// Both bounds are inclusive, so ScrClrLine_Api(3,3) clears row 3 only.
			if(body.getRow() >= ucStartLine && body.getRow() <= ucEndLine){
				AppContext.BODYTEXTLIST.removeElementAt(i);
				i--;
			}
		}
		
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	
	}
	public static void ScrClrLineRam_Api(int ucStartLine,int ucEndLine)
	{
		
	}
	public static void ScrBrush_Api()
	{
		
	}
	public static void ScrGray_Api(int Mode)
	{

	}
	public static void ScrBackLight_Api(int Time)
	{

	}
	public static void ScrFontSet_Api(int FontSize)
	{
		
	}
	public static void ScrDrawLineRam_Api(int x1,int y1,int x2,int y2,int color)
	{
		
	}
	public static void ScrDrawLine_Api(short x1, short y1, short x2, short y2, short color){
		
		// Passes the short arguments, widened to int, to ScrDrawLineRam_Api and then calls
		// ScrBrush_Api, in that order.
		ScrDrawLineRam_Api(x1,y1,x2,y2,color);
		ScrBrush_Api();
	}
	public static int GetCurFontWidth()
	{
		return 0;
	}

	public static int GetRowHeight(){
		return 0;
	}
	
	/**
	 * 打印时画点
	 * @param row 行数
	 * @param col 列数
	 * @param str 打印内容（点阵）
	 */
	public  static void DrawLineRam(int row, int col, byte[] str, int atr)
	{
		
	}
	
	public static int GetMaxCharShowInLine(){
		return 0;
	}
	
	
	public static void ScrPlotRam_Api(int X,int Y,int Color)
	{
		
	}
	
	public static void ScrPlot_Api(int X,int Y,int Color)
	{
		
	}
	
	public static void ScrDrLogoxy_Api(int LogoWighX,int LogoHightY,int StartX,int StartY,byte[] Logo)
	{
		
	}
	
	public static void ScrDrLogoxyRam_Api(int LogoWighX,int LogoHightY,int StartX,int StartY,byte[] Logo)
	{
		
	}
	
	public static void DispTitleLib(String Title)
	{
		
	}
	
	/**
	 * 设置当前页的所有的TEXTBOX为相同RANDOM值
	 */
	public static void TextBoxSameRandom_Api(){
		// Call this before building a page's elements; every element created afterwards is tagged
		// with the new shared value.
		Random rd = new Random();
		LcdApiConstants.SAMEPAGETEXTBOX = rd.nextInt();
		
	}

	public static native int LedLightOn_Api(int ledIndex);

	public static native int LedLightOff_Api(int ledIndex);
	
	/**
	 * 函数说明：绘制下拉框
	 * @param row 行数
	 * @param col 列数
	 * @param width 宽度
	 * @param height 高度
	 * @param text 文本内容
	 * @param value 每项对应的值
	 * @param isCheck 哪一个选中
	 * @param atr对齐方式
	 * @param orientation 方向
	 */
	public static void DrawSpinner_Api(int row, int col, int width, int height,
			String[] text, int[] value, int atr, int isCheck, int orientation) {
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setOrientation(orientation);
		body.setCol(col);
		body.setStyle(Config.STYLE_SPINNER);
		body.setWidth(width);
		body.setHeight(height);
		// Builds the option list in the same way as DrawRadioButton_Api, with the same length rule
		// for value. Only the style constant differs.
		ArrayList<RadioBtn> list = new ArrayList<RadioBtn>();
		for (int i = 0; i < text.length; i++) {
			RadioBtn radioBtn = new RadioBtn();
			radioBtn.setText(text[i]);
			radioBtn.setValue(value[i]);
			list.add(radioBtn);
		}
		body.setList(list);
		// 是否被选中的value值
		body.setIsCheck(isCheck);
		body.setAtr(atr);
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(body);
		// 发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);

	}
	/**
	 * 函数说明：绘制按钮
	 * @param row 行数
	 * @param col 列数
	 * @param str 文本内容
	 * @param keyCode 键码
	 * @param atr对齐方式
	 */
	public static void DrawButton_Api(int row, int col, String str, int keyCode,int atr)
	{
		
		BodyTextProperty body = new BodyTextProperty();
		body.setRow(row);
		body.setCol(col);
		body.setStr(str);
		body.setStyle(Config.STYLE_BUTTON);
		body.setAtr(atr);
		// The key code is kept as a decimal string, so 13 becomes "13".
		body.setDefaultVal(String.valueOf(keyCode));		
		body.setRandom(LcdApiConstants.SAMEPAGETEXTBOX);
		AppContext.BODYTEXTLIST.addElement(body);
		//发送事件
		AppContext.EventCall.pageRepaint(AppContext.BODYTEXTLIST);
	}
	
}
