package com.teltalio.p2p.invest;

import android.os.Bundle;

/**
 * Offered by the product detail screen to its child fragments.
 */
public interface ProductDetailInterface {

	/** 当前项目（借款）ID */
	String getProductID();

	/** 切换到投标记录 */
	void cutBidNotesFragment();

	void goActivity(Class targetClass, Bundle bundle);

	/** 未登录时打开注册页面 */
	void goRegist();
}
