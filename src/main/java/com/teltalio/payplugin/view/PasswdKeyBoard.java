/*
 * Password keypad that sets only the 4 x 3 grid size; layout, labels and all input handling come
 * from KeyBoard.
 */
package com.teltalio.payplugin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 密码键盘: 4 行 3 列, 1-9, 最后一行为 删除 0 确定
 */
public class PasswdKeyBoard extends KeyBoard {

	public PasswdKeyBoard(Context context) {
		super(context);
	}

	public PasswdKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getRowCounts() {
		return 4;
	}

	@Override
	protected int getColumnCounts() {
		return 3;
	}
}
