package com.melmerio.trans.api.constants;

public class Config {
	/** Kinds of display-list entries. */
	public static final int STYLE_TEXT = 0;
	public static final int STYLE_TEXTFIELD = 1;
	public static final int STYLE_RADIOBUTTON = 2;
	public static final int STYLE_PROGRESSBAR = 3;
	public static final int STYLE_SPINNER = 4;
	public static final int STYLE_BUTTON = 5;

	public static final int textBoxHeight = 48;

	/** Text box kinds; IP_STYLE and AMT_STYLE are also GetScanfEx_Api defModes (not 1, 8, 64, 128). */
	public static final int NUMBER_STYLE = 1;
	public static final int PASS_STYLE = 2;
	public static final int TEXT_STYLE = 3;
	public static final int IP_STYLE = 4;
	public static final int AMT_STYLE = 5;
}
