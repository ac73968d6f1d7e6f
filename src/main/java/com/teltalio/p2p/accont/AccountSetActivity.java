/*
 * Settings screen: opens the password change screen, clears the current member's cached balance
 * and user name, and shows the app's version name. The version is read from the package manager
 * and stays empty if the lookup throws.
 */
package com.teltalio.p2p.accont;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltalio.application.P2PApplication;
import com.teltalio.p2p.R;
import com.teltalio.p2p.base.Base_Activity;
import com.teltalio.util.SharedPreferenceUtils;

/**
 * 账户->设置：修改密码、清除缓存、版本号
 */
public class AccountSetActivity extends Base_Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_set_activity);
		initView();
		setLeftButton(R.drawable.fanhuijiantou);
		setTitle(getResources().getString(R.string._setting));

		findViewById(R.id.accountSetAlterPassword).setOnClickListener(this);
		findViewById(R.id.accountSetClearCache).setOnClickListener(this);
		String version = "";
		try {
			// The app looks up its own package name; if the lookup fails, the empty default is
			// shown.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.accountSetEditionNum)).setText(version);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.accountSetAlterPassword) {
			startActivity(new Intent(this, AccountSetPasswordChangeActivity.class));
		} else if (id == R.id.accountSetClearCache) {
			// 清除缓存的余额和账户名，账户页会重新向服务器查询
			String memberId = P2PApplication.getCurrentUser().getMemberId();
			// Both entries are overwritten with the NOMONEY_IN_SD marker rather than removed, and
			// AccountSetPasswordChangeActivity compares the cached name against that marker.
			SharedPreferenceUtils.saveCurrentMoney(this, SharedPreferenceUtils.NOMONEY_IN_SD, memberId);
			SharedPreferenceUtils.saveUserName(this, SharedPreferenceUtils.NOMONEY_IN_SD, memberId);
			showMsg("缓存已清除");
		} else {
			super.onClick(v);
		}
	}
}
