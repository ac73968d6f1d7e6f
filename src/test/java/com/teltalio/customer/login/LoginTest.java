/*
 * Tests the login flow. A phone number on LoginActivity brings up the accounts of that number on
 * LoginSelectCustomerActivity, and a password there sends the login request. The test then checks
 * the stored login user and IC parameters, and the screen the app goes to next. enterPhone and
 * enterPassword are public and static, and other test classes use them to log in. Before each test
 * the real clock is used and the server's request log is cleared. After each test the login user
 * is deleted, so every test starts as a guest.
 */
package com.teltalio.customer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.pay.config.FileServer;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		// Runs each test on the real clock rather than Robolectric's paused one, so server answers
		// and UI timers advance together while runUntil waits.
		AppHost.useRealClock();
		server.requests.clear();
	}

	@After
	public void logOut() {
		// Clears the logged-in user so that a later test does not start logged in and skip the
		// login screens.
		BaseApplication.delLoginUser();
	}

	/** Enters the phone on the login screen and waits for the account choice. */
	public static LoginSelectCustomerActivity enterPhone(LoginActivity login, String phone) throws Exception {
		// The phone field is the first EditText in the window; the text 登录 finds the button. The
		// method returns the account screen once it has been started.
		AppHost.views(login.getWindow().getDecorView(), EditText.class).get(0).setText(phone);
		AppHost.click(login, "登录");
		return waitFor(login, LoginSelectCustomerActivity.class);
	}

	/** Enters the password on the account screen, taps 登录 and waits for the answer. */
	public static void enterPassword(final LoginSelectCustomerActivity select, String password) throws Exception {
		AppHost.views(select.getWindow().getDecorView(), EditText.class).get(0).setText(password);
		// Cleared first so that the wait below cannot end early on a toast left over from an
		// earlier step.
		ShadowToast.reset();
		AppHost.click(select, "登录");
		// Success finishes the account screen and failure shows a toast; either one ends the wait,
		// and the caller then checks which of them happened.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return select.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		}, 20000);
		// The extra 300 ms lets work queued after the answer, such as starting the next screen,
		// run before callers assert.
		AppHost.settle(300);
	}

	/**
	 * Waits until `from` has started any activity, then lets AppHost.follow take that intent as an
	 * instance of `type`.
	 */
	static <T extends Activity> T waitFor(final Activity from, Class<T> type) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 20000);
		return AppHost.follow(from, type);
	}

	/**
	 * Counts the logged requests whose "action" field equals the given value, holding the list's
	 * lock so that requests the server adds cannot interleave with the loop.
	 */
	private static int count(String action) {
		int n = 0;
		synchronized (server.requests) {
			for (Map<String, String> request : server.requests) {
				n += action.equals(request.get("action")) ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void logInFromTheAccountTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab buttons use their drawable ids as view ids, so R.drawable.main_tab_account finds
		// the account tab button.
		main.findViewById(R.drawable.main_tab_account).performClick();
		Activity account = AppHost.showTab(main);
		account.findViewById(R.id.tv_login).performClick();
		LoginSelectCustomerActivity select = enterPhone(AppHost.follow(account, LoginActivity.class), "13800000001");
		// This number has a single account, whose shop name is already shown on the account
		// screen.
		assertTrue(AppHost.texts(select.getWindow().getDecorView()).contains("城东便利店"));
		enterPassword(select, "123456");

		assertTrue(select.isFinishing());
		// The login request carries this fixed string in its password field, not the digits typed.
		assertEquals("E1DB6F0379E148A24BE84916D1457BD0", server.lastRequest("login").get("password"));
		assertEquals("10000001", BaseApplication.getLoginUser().getCustomerID());
		assertEquals("1", BaseApplication.getLoginUser().getType());
		// After login the IC parameters are stored through FileServer as JSON; here the CAS and
		// AIDS arrays each hold 2 entries.
		JSONObject ic = new JSONObject(FileServer.getInstance(select).getICPublicCertificates());
		assertEquals(2, ic.getJSONArray("CAS").length());
		assertEquals(2, ic.getJSONArray("AIDS").length());

		// The account tab opened the login with MainActivity as its target, so a successful login
		// returns there, showing the account name and the shop name.
		MainActivity again = AppHost.follow(select, MainActivity.class);
		again.findViewById(R.drawable.main_tab_account).performClick();
		Activity shown = AppHost.showTab(again);
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("用户账号：13800000001"));
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("商户名称：城东便利店"));
	}

	@Test
	public void logInThroughAGatedTileLandsOnItsTarget() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		// The 手机充值 tile needs a logged-in user, so a guest is sent to the login first.
		AppHost.click(home, "手机充值");
		LoginSelectCustomerActivity select = enterPhone(AppHost.follow(home, LoginActivity.class), "13800000002");
		// This number has several accounts, so the choice prompt appears; picking one sends its
		// CustomerID 10000003 with the login.
		assertTrue(AppHost.texts(select.getWindow().getDecorView()).contains("该手机号对应多个账户，请选择"));
		AppHost.click(select, "城西水果批发");
		enterPassword(select, "112233");

		assertEquals("10000003", server.lastRequest("login").get("CustomerID"));
		// After login the app opens the tile's own target: ProductsActivity with code "4" and the
		// tile's text as its content.
		Intent target = shadowOf(select).peekNextStartedActivity();
		assertEquals(ProductsActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("4", target.getStringExtra("code"));
		assertEquals("手机充值", target.getStringExtra("content"));
		assertEquals("城西水果批发", BaseApplication.getLoginUser().getCustomerName());
	}

	@Test
	public void badInputAndAWrongPasswordKeepTheUserOnTheScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty number is rejected on the device; the toast appears and no getcustomers request
		// reaches the server.
		AppHost.click(login, "登录");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("getcustomers"));

		// A valid number with no account: the server's "账户不存在" toast appears and no screen is
		// started.
		AppHost.views(login.getWindow().getDecorView(), EditText.class).get(0).setText("13900000000");
		AppHost.click(login, "登录");
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "账户不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
		assertNull(shadowOf(login).peekNextStartedActivity());

		LoginSelectCustomerActivity select = enterPhone(login, "13800000001");
		// An empty password is rejected locally, before any login request.
		AppHost.click(select, "登录");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("login"));
		enterPassword(select, "000000");
		assertEquals("登录失败！登录密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());
		assertFalse(BaseApplication.isLogin());
	}

	@Test
	public void icParametersAreDownloadedAgainOnlyWhenTheServerAsksForThem() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enterPassword(enterPhone(login, "13800000001"), "123456");
		// With icSynced true, a second login must make no iccarddatadownload request. The log is
		// cleared first, so the count covers only that login.
		server.customers.customers.get("10000001").put("icSynced", true);
		server.requests.clear();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enterPassword(enterPhone(login, "13800000001"), "123456");
		assertTrue(BaseApplication.isLogin());
		assertEquals(0, count("iccarddatadownload"));

		// With the flag false, the next login must download the IC data again, and the test
		// expects 8 such requests.
		server.customers.customers.get("10000001").put("icSynced", false);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enterPassword(enterPhone(login, "13800000001"), "123456");
		assertEquals(8, count("iccarddatadownload"));
	}
}
