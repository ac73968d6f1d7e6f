package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginSelectCustomerActivity;
import com.teltalio.customer.login.LoginTest;

import com.teltalio.p2p.login_register.Register;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.P2PTabHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PTabHost.class)
public class P2PEnterTest {
	/**
	 * Started once per class and shared, so registrations made here stay in its data.
	 */
	static StandInServer server;
	/** The customer app's main screen that opened the P2P module last. */
	static com.teltalio.customer.main.MainActivity customerMain;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		server.requests.clear();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	/**
	 * From the main screen: 理财, the customer's login (the account shown in the list when the phone
	 * has several), then 理财 again on the main screen the login returns to. Returns the P2P module.
	 */
	public static MainActivity enter(String phone, String account, String password) throws Exception {
		com.teltalio.customer.main.MainActivity main = Robolectric.buildActivity(com.teltalio.customer.main.MainActivity.class).setup().get();
		((RadioButton) main.findViewById(com.teltalio.customer.zykj.R.drawable.main_tab_financing)).performClick();
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(main, LoginActivity.class), phone);
		// A null account skips choosing among several customers listed for the phone.
		if (account != null) {
			AppHost.click(select, account);
		}
		LoginTest.enterPassword(select, password);
		main = AppHost.follow(select, com.teltalio.customer.main.MainActivity.class);
		((RadioButton) main.findViewById(com.teltalio.customer.zykj.R.drawable.main_tab_financing)).performClick();
		// Kept so a test can later hand the module's result back to this screen.
		customerMain = main;
		MainActivity p2p = AppHost.follow(main, MainActivity.class);
		// Lets pending work finish so the module's first screen has its content.
		AppHost.settle(300);
		return p2p;
	}

	/** Runs the main looper until a toast shows, and returns its text. */
	public static String toast() throws Exception {
		// Callers reset the toasts first; otherwise the previous toast is returned at once.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 20000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills the register screen; the code is the one the server sent to the phone. */
	public static void fillRegister(Activity register, String name, String password, String again) throws Exception {
		((EditText) register.findViewById(R.id.accountName)).setText(name);
		((EditText) register.findViewById(R.id.password)).setText(password);
		((EditText) register.findViewById(R.id.onceAgainPassword)).setText(again);
		((EditText) register.findViewById(R.id.account_birthday)).setText("1990-02-03");
		((EditText) register.findViewById(R.id.account_real_Name)).setText("李四");
		((EditText) register.findViewById(R.id.account_identity)).setText("110105199002030011");
	}

	@Test
	public void enterShowsTheFourTabsAndBackKeepsTheNewAccountId() throws Exception {
		final MainActivity p2p = enter("13800000002", "城西水果店", "654321");
		assertTrue(AppHost.texts(p2p.getWindow().getDecorView()).containsAll(
				Arrays.asList("理财首页", "我要投资", "我要借款", "我的账户", "宝马X1车辆抵押借款")));
		// Each of the four tabs must take an equal share of the width; for example a width of 480
		// gives 120 per tab.
		int width = AppHost.layout(p2p).getWidth();
		android.widget.TabWidget tabs = ((android.widget.TabHost) p2p.findViewById(R.id.tabhost)).getTabWidget();
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(width / 4, tabs.getChildAt(i).getWidth());
		}
		AppHost.click(p2p, "我要借款");
		Register register = AppHost.follow(p2p, Register.class);
		// The phone number used at login is already filled in.
		assertEquals("13800000002", ((EditText) register.findViewById(R.id.phoneNum)).getText().toString());
		AppHost.click(register, "获取验证码");
		// Here the server keeps the code under the phone number, and the test types it in as is.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.p2p.codes.containsKey("13800000002");
			}
		}, 20000);
		AppHost.settle(200);
		fillRegister(register, "lisi", "abc123", "abc123");
		((EditText) register.findViewById(R.id.CATPCHA)).setText(server.p2p.codes.get("13800000002"));
		ShadowToast.reset();
		AppHost.click(register, "注册");
		assertEquals("注册成功", toast());
		assertTrue(register.isFinishing());
		AppHost.click(p2p, "我的账户");
		// The new member's account has loaded once a 0.00 balance shows.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(p2p.getWindow().getDecorView()).contains("0.00");
			}
		}, 20000);
		assertTrue(AppHost.texts(p2p.getWindow().getDecorView()).containsAll(Arrays.asList("lisi", "转入", "转出")));
		String id = "P2P00000003";
		// The new member is linked to the logged-in customer's platform ID.
		assertEquals("10000002", server.p2p.members.get(id).getString("platMemberID"));
		assertEquals("lisi", server.p2p.members.get(id).getString("AccountName"));

		// Back finishes the module with RESULT_OK; handing that result to customerMain gives the
		// login user the new P2P account ID, which is also saved in the userinfo JSON of
		// pre_setting.
		p2p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p2p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p2p).getResultCode());
		AppHost.returnResult(customerMain, p2p);
		assertEquals(id, BaseApplication.getLoginUser().getP2PAccountID());
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("pre_setting", Context.MODE_PRIVATE)
				.getString("userinfo", "");
		assertEquals(id, new JSONObject(stored).getString("P2PAccountID"));
	}
}
