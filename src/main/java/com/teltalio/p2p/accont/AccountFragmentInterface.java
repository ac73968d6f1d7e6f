package com.teltalio.p2p.accont;

import android.os.Bundle;

/**
 * What the P2P main screen offers to its tab fragments.
 */
public interface AccountFragmentInterface {

	/** 打开注册页面 */
	void doRegist();

	/** 打开 targetClass，bundle 作为 extras */
	void goActivity(Class targetClass, Bundle bundle);

	/** 带结果退出 P2P 模块 */
	void finishP2P();

	/** 切换到第 index 个标签页 */
	void setPage(int index);
}
