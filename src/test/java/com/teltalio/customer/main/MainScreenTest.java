/*
 * Tests MainActivity's tab host and its home tab against a shared StandInServer. The tabs are
 * radio buttons whose drawable ids serve as view ids, and AppHost.showTab returns the activity
 * inside the current tab. The home banner loads its ads from GetADList, stores them through
 * AdvertisingDao and shows them in a ViewPager. Helpers read the tab labels, find the first
 * ViewPager and select a tab by its icon id. After each test the server is put back up and the
 * sample-app flag and MainController.apps are cleared, so the next MainActivity builds its tabs
 * anew.
 */
package com.teltalio.customer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.CustomerInfoActivity;
import com.teltalio.customer.controller.MainController;
import com.teltalio.customer.customer.CustomerActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.dao.AdvertisingDao;
import com.teltalio.db.DBManager;
import com.teltalio.model.Advertising;
import com.teltalio.systemdefine.Define;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void reset() {
		server.down = false;
		BaseApplication.sampleApp = false;
		// Nulled together with sampleApp, as the sample-app test also does before it builds its
		// screen, so that the tab list follows the current flag.
		MainController.apps = null;
	}

	/**
	 * Labels of the group's children in display order; any child that is not a RadioButton would
	 * make the cast throw.
	 */
	private static List<String> buttons(RadioGroup radio) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < radio.getChildCount(); i++) {
			names.add(((RadioButton) radio.getChildAt(i)).getText().toString());
		}
		return names;
	}

	/**
	 * Depth-first search in child order: returns the first ViewPager found, the view itself if it
	 * is one, or null if there is none.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}

	private static void select(MainActivity main, int iconId) {
		main.findViewById(iconId).performClick();
	}

	@Test
	public void homeTabShowsBannerFunctionGridAndShortcutRows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RadioGroup radio = (RadioGroup) main.findViewById(R.id.main_radio);
		assertEquals(Arrays.asList("店铺", "理财", "购物", "账户"), buttons(radio));
		// The store tab is the one checked when the screen opens.
		assertEquals(R.drawable.main_tab_store, radio.getCheckedRadioButtonId());

		Activity home = AppHost.showTab(main);
		assertTrue(home instanceof CustomerActivity);
		final ViewPager banner = findPager(home.getWindow().getDecorView());
		// The banner is ready only when its adapter exists and holds the 3 ads the server lists
		// for this type.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getAdapter() != null && banner.getAdapter().getCount() == 3;
			}
		}, 10000);
		// Customer ads are requested with AdType "1". They are written to the database with full
		// URLs, built from the server address plus the path.
		assertEquals("1", server.lastRequest("GetADList").get("AdType"));
		List<Advertising> stored = AdvertisingDao.getAdvertisingsByType(Define.AdvertisingType.Customer,
				DBManager.getInstance(home));
		assertEquals(3, stored.size());
		assertEquals(server.address() + "/ad/customer_1.png", stored.get(0).getUrl());

		// The home tab shows its function grid, its convenience tiles and the shortcut row, all by
		// their text.
		assertTrue(AppHost.texts(home.getWindow().getDecorView()).containsAll(Arrays.asList("商户收单", "账户充值",
				"快捷充值", "当面收", "余额查询", "转账汇款", "信用卡还款", "余额退款", "便民业务", "手机充值", "游戏充值",
				"水电煤", "快捷入口", "收款记录", "消费记录", "账户明细")));
	}

	/** Starts the main screen and runs it until the home banner shows the server's three ads. */
	private static MainActivity homeWithItsThreeAds() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager first = findPager(AppHost.showTab(main).getWindow().getDecorView());
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return first.getAdapter() != null && first.getAdapter().getCount() == 3;
			}
		}, 10000);
		return main;
	}

	@Test
	public void storedAdsShowAtOnceAndStayWhenTheRefreshFails() throws Exception {
		MainActivity main = homeWithItsThreeAds();

		// With the server down, showing the tab again must show the 3 stored ads at once. The
		// failed refresh must leave both the banner and the database unchanged, even 500 ms later.
		server.down = true;
		Activity again = AppHost.showTab(main);
		ViewPager banner = findPager(again.getWindow().getDecorView());
		assertEquals(3, banner.getAdapter().getCount());
		AppHost.settle(500);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(3, AdvertisingDao.getAdvertisingsByType(Define.AdvertisingType.Customer,
				DBManager.getInstance(again)).size());
	}

	@Test
	public void bannerDropsThePageOfAnAdTheServerNoLongerHas() throws Exception {
		MainActivity main = homeWithItsThreeAds();

		// Drops the third ad from the server's list, so the refresh must shrink the banner to 2
		// pages.
		JSONObject dropped = (JSONObject) server.ads("1").remove(2);
		try {
			Activity again = AppHost.showTab(main);
			final ViewPager banner = findPager(again.getWindow().getDecorView());
			AppHost.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return banner.getAdapter().getCount() == 2;
				}
			}, 10000);
			// Nine seconds of looper time let the banner's paging run. The current item must stay
			// below 2, so it never lands on a page for the dropped ad.
			ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
			assertEquals(2, banner.getAdapter().getCount());
			assertTrue(banner.getCurrentItem() < 2);
		} finally {
			// Puts the dropped ad back, because the server is shared by the whole class. It was
			// the last of 3, so appending it restores the original order.
			server.ads("1").put(dropped);
		}
	}

	@Test
	public void accountTabShowsTheLoginEntryToAGuest() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(main, R.drawable.main_tab_account);
		// The account tab is tab index 3 (店铺 0, 理财 1, 购物 2, 账户 3). A guest sees the login block,
		// and the block for an initialised account is hidden.
		assertEquals(3, main.getTabHost().getCurrentTab());
		Activity account = AppHost.showTab(main);
		assertTrue(account instanceof CustomerInfoActivity);
		assertEquals(View.VISIBLE, account.findViewById(R.id.customer_login).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.customer_init).getVisibility());
		assertEquals("我的账户", ((TextView) account.findViewById(R.id.tvHeaderCenter)).getText().toString());

		account.findViewById(R.id.tv_login).performClick();
		Intent login = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries MainActivity as its targetClass, so a successful login returns
		// to the main screen.
		assertEquals(MainActivity.class, login.getSerializableExtra("targetClass"));
	}

	@Test
	public void shopTabShowsTheShopScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(main, R.drawable.main_tab_shop);
		// The shop tab is tab index 2 and hosts ToP2PActivity.
		assertEquals(2, main.getTabHost().getCurrentTab());
		Activity shop = AppHost.showTab(main);
		assertTrue(shop instanceof ToP2PActivity);
		assertEquals("购物", ((TextView) shop.findViewById(R.id.tvHeaderCenter)).getText().toString());
	}

	@Test
	public void financingAsksAGuestToLogInAndKeepsTheTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(main, R.drawable.main_tab_financing);
		// For a guest, the financing tab starts the login instead of switching: the current tab
		// stays 0 and the store button stays checked.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertEquals(R.drawable.main_tab_store, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
	}

	@Test
	public void backAsksWhetherToQuit() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back shows the 退出提示 quit dialog; the negative button dismisses it and leaves the main
		// screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals("退出提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
	}

	@Test
	public void sampleAppLeavesOutFinancingAndShop() throws Exception {
		// With sampleApp set and the cached apps cleared, only the store and account tabs are
		// built.
		BaseApplication.sampleApp = true;
		MainController.apps = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(Arrays.asList("店铺", "账户"), buttons((RadioGroup) main.findViewById(R.id.main_radio)));
	}
}
