/*
 * Receives an OK or a cancel from a prompt, together with that prompt's tag.
 */
package com.teltalio.chinabankfastpayment.ui;

/**
 * 提示框的按钮回调, tag 为显示提示框时传入的标记
 */
public interface DialogLinstener {
	public void ok(String tag);

	public void cancel(String tag);
}
