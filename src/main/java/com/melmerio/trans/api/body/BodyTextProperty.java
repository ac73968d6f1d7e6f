/*
 * Holds one display-list entry: its grid position, its text, its kind, and widget settings such as
 * size, length limits, text style, orientation, a checked flag, a default value and a list of
 * RadioBtn choices. Callers fill it one field at a time through the setters. Of these fields, only
 * row, str and style can be read back through getters in this class.
 */
package com.melmerio.trans.api.body;

import com.melmerio.page.widget.body.custom.RadioBtn;

import java.util.ArrayList;

/**
 * One entry of the display list (AppContext.BODYTEXTLIST) that the EventCallback Activity draws.
 */
public class BodyTextProperty {
	private int row;
	private int col;
	private String str;
	private int style;
	private int atr;
	private int random;
	private int width;
	private int height;
	private int maxlen;
	private int minlen;
	private int textStyle;
	private int orientation;
	/**
	 * setList stores the caller's list object itself, so later changes to that list show through
	 * here; each RadioBtn pairs a label with an int value.
	 */
	private ArrayList<RadioBtn> list;
	private int isCheck;
	private String defaultVal;

	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public String getStr() {
		return str;
	}
	public void setStr(String str) {
		this.str = str;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public void setAtr(int atr) {
		this.atr = atr;
	}
	public void setRandom(int random) {
		this.random = random;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setMaxlen(int maxlen) {
		this.maxlen = maxlen;
	}
	public void setMinlen(int minlen) {
		this.minlen = minlen;
	}
	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public void setList(ArrayList<RadioBtn> list) {
		this.list = list;
	}
	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}
}
