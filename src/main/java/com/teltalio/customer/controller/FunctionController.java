/*
 * Builds, once, the grid of function tiles, each an App with a background, an icon, a label and
 * its own onClick action. getApps fills the static apps field on its first call and returns that
 * same list on every later call. Most tiles share one flow: when logged in they open
 * ProductsActivity with a product code and the tile's name. When not logged in they launch
 * LoginActivity with ProductsActivity as the target and a Bundle holding the same code under
 * "code" and the name under "content". Some tiles also check the login user's device model with
 * DeviceConfig and show a toast instead when it is unsupported.
 */
package com.teltalio.customer.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.ResponseLogin;
import com.teltalio.customer.tools.collection.CollectionActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.devicecontroll.DeviceConfig;
import com.teltalio.pay.config.SystemConfig.ProductCode;

import java.util.ArrayList;
import java.util.List;

public class FunctionController {
	/**
	 * Cached tile list, null until the first getApps call; setting it back to null makes the next
	 * call build a fresh list.
	 */
	public static List<App> apps = null;

	public static List<App> getApps() {
		if (apps == null) {
			// build the list completely before publishing it
			List<App> tempApps = new ArrayList<App>();
			tempApps.add(new App(R.drawable.bg_item_1, R.drawable.icon_recharge,
					"商户收单") {
				@Override
				public void onClick(Context context) {
					// The base onClick runs first in every tile, before any login or device check.
					super.onClick(context);
					if (BaseApplication.isLogin()) {
						ResponseLogin mLoginUser = BaseApplication
								.getLoginUser();
						// The device check exists only in the logged-in branch, because it reads
						// the device model from the current login user.
						if (!DeviceConfig.deviceIsSupport(mLoginUser
								.getDeviceModel())) {
							Toast.makeText(context, "该功能不支持该用户的设备",
									1000).show();
						} else {
							ProductsActivity.open(context,
									ProductCode.ShiMingZhiPosRechargeCode, name);
						}

					} else {
						// Carries the same code and name as the logged-in branch, so the product
						// screen reached after login gets the same product.
						Bundle params = new Bundle();
						params.putString("code", ProductCode.ShiMingZhiPosRechargeCode);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});
			tempApps.add(new App(R.drawable.bg_item_2,
					R.drawable.icon_tools_collection, "账户充值") {

				@Override
				public void onClick(Context context) {
					super.onClick(context);

					// Same flow as the first tile, but with the POS recharge code instead.
					if (BaseApplication.isLogin()) {
						ResponseLogin mLoginUser = BaseApplication
								.getLoginUser();
						if (!DeviceConfig.deviceIsSupport(mLoginUser
								.getDeviceModel())) {
							Toast.makeText(context, "该功能不支持该用户的设备",
									1000).show();
						} else {
							ProductsActivity.open(context, ProductCode.PosRechargeCode, name);
						}

					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.PosRechargeCode);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});

			tempApps.add(new App(R.drawable.bg_item_3,
					R.drawable.icon_tools_fastpayment, "快捷充值") {

				@Override
				public void onClick(Context context) {
					super.onClick(context);

					// Fast payment skips the device check and goes straight to the product screen.
					if (BaseApplication.isLogin()) {
						ProductsActivity.open(context, ProductCode.FastPaymentRecharge, name);
					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.FastPaymentRecharge);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});
			tempApps.add(new App(R.drawable.bg_item_4, R.drawable.icon_collection,
					"当面收") {
				@Override
				public void onClick(Context context) {
					super.onClick(context);

					// Opens CollectionActivity directly with no product code; the not-logged-in
					// branch passes null params to the login launch.
					if (BaseApplication.isLogin()) {
						context.startActivity(new Intent(context,
								CollectionActivity.class));
					} else {
						LoginActivity.lanuch(context,
								CollectionActivity.class, null);
					}

				}
			});

			tempApps.add(new App(R.drawable.bg_item_5, R.drawable.icon_tools_search,
					"余额查询") {
				@Override
				public void onClick(Context context) {
					super.onClick(context);

					if (BaseApplication.isLogin()) {
						ResponseLogin mLoginUser = BaseApplication
								.getLoginUser();
						if (!DeviceConfig.deviceIsSupport(mLoginUser
								.getDeviceModel())) {
							Toast.makeText(context, "该功能不支持该用户的设备",
									1000).show();
						} else {
							// Balance query is gated by the device check, like the two recharge
							// tiles.
							ProductsActivity.open(context, ProductCode.BankCardQuery, name);
						}

					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.BankCardQuery);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});
			tempApps.add(new App(R.drawable.bg_item_6,
					R.drawable.icon_tools_transfer, "转账汇款") {
				@Override
				public void onClick(Context context) {
					super.onClick(context);
					// This tile and the next one only show a long toast and open no screen.
					Toast.makeText(context, "该模块正在开发中。。。", Toast.LENGTH_LONG)
							.show();
				}
			});
			tempApps.add(new App(R.drawable.bg_item_7,
					R.drawable.icon_tools_huankuan, "信用卡还款") {
				@Override
				public void onClick(Context context) {
					super.onClick(context);
					Toast.makeText(context, "该模块正在开发中。。。", Toast.LENGTH_LONG)
							.show();
				}
			});
			tempApps.add(new App(R.drawable.bg_item_8, R.drawable.icon_tools_tixian,
					"余额退款") {

				@Override
				public void onClick(Context context) {
					super.onClick(context);

					if (BaseApplication.isLogin()) {
						// The refund tile uses the deposit code and has no device check.
						ProductsActivity.open(context, ProductCode.DepositCode, name);
					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.DepositCode);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});

			tempApps.add(new App(R.drawable.bg_item_9, R.drawable.icon_tools_train,
					"火车票") {

				@Override
				public void onClick(Context context) {
					super.onClick(context);

					if (BaseApplication.isLogin()) {
						ProductsActivity.open(context, ProductCode.TrainTicketCode, name);
					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.TrainTicketCode);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});
			tempApps.add(new App(R.drawable.bg_item_10, R.drawable.icon_tools_plane,
					"机票") {

				@Override
				public void onClick(Context context) {
					super.onClick(context);

					if (BaseApplication.isLogin()) {
						ProductsActivity.open(context, ProductCode.FlightTicketCode, name);
					} else {
						Bundle params = new Bundle();
						params.putString("code", ProductCode.FlightTicketCode);
						params.putString("content", name);
						LoginActivity.lanuch(context, ProductsActivity.class,
								params);
					}

				}
			});

			// Assigned only after all ten tiles are added, so the field never holds a half-built
			// list.
			apps = tempApps;
		}

		return apps;

	}
}
