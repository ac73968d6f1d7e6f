/*
 * About screen showing the app name, the version and an intro text.
 */
package com.teltalio.customer.tools;

import android.os.Bundle;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.customer.WeijinBaseActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.SystermConfig;

/**
 * 关于: 应用名称, 版本号和服务器下发的客户端参数(启动时保存)中的介绍文字
 */
public class AboutActivity extends WeijinBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setLeft(R.drawable.icon_arrow_left);
		setCenter(getString(R.string.about));

		// The defaults are the app name resource and an empty intro. A non-empty application name
		// and a non-null about text from the saved system config replace them; with no config both
		// defaults stay.
		String name = getString(R.string.app_name);
		String about = "";
		SystermConfig sc = BaseApplication.onGetSystemConfig();
		if (sc != null) {
			if (sc.getApplicationName() != null && sc.getApplicationName().length() > 0) {
				name = sc.getApplicationName();
			}
			if (sc.getAbout() != null) {
				about = sc.getAbout();
			}
		}
		((TextView) findViewById(R.id.about_name)).setText(name);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_app) + Config.VERSION);
		((TextView) findViewById(R.id.about_content)).setText(about);
	}
}
