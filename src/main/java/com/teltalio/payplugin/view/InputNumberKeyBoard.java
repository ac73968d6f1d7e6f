/*
 * Numeric keypad that adds only the grid size to KeyBoard; the base class lays out the keys and
 * handles all input.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 数字键盘: 4 行 3 列, 1-9, 最后一行为 删除 0 确定
 */
public class InputNumberKeyBoard extends KeyBoard {

	public InputNumberKeyBoard(Context context) {
		super(context);
	}

	public InputNumberKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getRowCounts() {
		// Four rows of three keys put delete at index 9 and confirm at index 11 in KeyBoard's
		// numbering.
		return 4;
	}

	@Override
	protected int getColumnCounts() {
		return 3;
	}
}
