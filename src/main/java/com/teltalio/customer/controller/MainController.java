/*
 * Lazily builds the main tab list with store and account tabs always present. The financing and
 * shopping tabs are added only when BaseApplication.sampleApp is false, which gives four tabs or
 * two.
 */
package com.teltalio.customer.controller;

import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.zykj.R;

import java.util.ArrayList;
import java.util.List;

public class MainController {
	public static List<App> apps = null;

	public static List<App> getApps() {
		if (apps == null) {
			List<App> tempApps = new ArrayList<App>();
			tempApps.add(new App(R.drawable.bg_item_1, R.drawable.main_tab_store,
					"店铺"));
			// sampleApp is read only while building; once cached, the list does not follow later
			// changes to the flag unless apps is reset to null.
			if (!BaseApplication.sampleApp)
			{
				tempApps.add(new App(R.drawable.bg_item_2, R.drawable.main_tab_financing,
						"理财"));
				tempApps.add(new App(R.drawable.bg_item_3, R.drawable.main_tab_shop,
						"购物"));
			}
			
			tempApps.add(new App(R.drawable.bg_item_4, R.drawable.main_tab_account,
					"账户"));
			apps = tempApps;
		}
		return apps;

	}
}
