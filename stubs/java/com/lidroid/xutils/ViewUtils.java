package com.lidroid.xutils;

import android.app.Activity;

/**
 * Stands in for xUtils 2.x ViewUtils (com.lidroid.xutils), which no package registry serves.
 * Only inject(Activity) is called. The xUtils version binds fields and methods that carry its
 * @ViewInject / @OnClick annotations; no class of this app carries them (the annotation types are
 * not even on the class path), so there is nothing to bind and the call returns at once.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		// 本应用没有使用 xUtils 注解，无需注入
	}
}
