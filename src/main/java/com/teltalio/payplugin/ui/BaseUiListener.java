package com.teltalio.payplugin.ui;

/**
 * 支付流程(BaseUI)通知宿主界面的回调
 */
public interface BaseUiListener {

	/** 流程结束,宿主可以关闭 */
	void doFinish(Object obj);

	/** 流程中某一步准备完成 */
	void setupCompelete(Object obj);
}
