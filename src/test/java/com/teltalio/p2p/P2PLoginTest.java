/*
 * Robolectric tests for the register and login screens and for what a logged-out member may open,
 * all run against one StandInServer per class. Register must reject mismatched passwords before
 * sending any request. It must also reject a wrong code while staying open and logged out. Login
 * must refuse a wrong password, then finish on the right one and keep the member as the current
 * user. Four account buttons and the buy button must each lead a logged-out member to Register,
 * with no invest request sent.
 */
package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltalio.application.P2PApplication;
import com.teltalio.customer.BaseApplication;
import com.teltalio.p2p.login_register.Login;
import com.teltalio.p2p.invest.ProductDetailActivity;
import com.teltalio.p2p.login_register.Register;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.P2PTabHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PTabHost.class)
public class P2PLoginTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		server.requests.clear();
		ShadowToast.reset();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	@Test
	public void registerChecksThePasswordsAndTheCode() throws Exception {
		final MainActivity p2p = P2PEnterTest.enter("13800000002", "城西水果店", "654321");
		AppHost.click(p2p, "我的账户");
		// While logged out, the investments button opens Register, where the checks run.
		AppHost.click(p2p, "我的投资");
		final Register register = AppHost.follow(p2p, Register.class);
		P2PEnterTest.fillRegister(register, "zhaoliu", "abc123", "abc124");
		((EditText) register.findViewById(R.id.CATPCHA)).setText("000000");
		AppHost.click(register, "注册");
		// Mismatched passwords are refused on the screen: a toast and no Regesit request.
		assertEquals("输入的两次密码不相同", P2PEnterTest.toast());
		assertNull(server.lastRequest("Regesit"));

		ShadowToast.reset();
		((EditText) register.findViewById(R.id.onceAgainPassword)).setText("abc123");
		AppHost.click(register, "注册");
		assertEquals("验证码错误", P2PEnterTest.toast());
		assertFalse(register.isFinishing());
		assertFalse(P2PApplication.isLogin());
	}

	@Test
	public void logInKeepsTheMemberAndAWrongPasswordIsRefused() throws Exception {
		// Login is built on its own, with no P2P home behind it.
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.loginAccountText)).setText("wangfang");
		((EditText) login.findViewById(R.id.loginPasswordText)).setText("123456");
		AppHost.click(login, "登录");
		assertEquals("密码错误", P2PEnterTest.toast());

		((EditText) login.findViewById(R.id.loginPasswordText)).setText("777777");
		AppHost.click(login, "登录");
		// The right password finishes the screen only after the server replies, so the test polls
		// for that.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000);
		// The request must carry this fixed value as Password, not the typed text.
		assertEquals("F62F8E1063C41386AEF3734F7483074F", server.lastRequest("Login").get("Password"));
		assertTrue(P2PApplication.isLogin());
		// The current user then holds the member id and name that the server returned.
		assertEquals("P2P00000002", P2PApplication.getCurrentUser().getMemberId());
		assertEquals("王芳", P2PApplication.getCurrentUser().getName());
	}

	@Test
	public void loggedOutTheAccountButtonsAndABuySendToRegister() throws Exception {
		MainActivity p2p = P2PEnterTest.enter("13800000002", "城西水果店", "654321");
		AppHost.click(p2p, "我的账户");
		// Each of these four account buttons, used while logged out, must open Register.
		for (String button : new String[] { "我的钱包", "充值", "自动投标", "我的银行卡" }) {
			AppHost.click(p2p, button);
			AppHost.follow(p2p, Register.class);
		}
		AppHost.click(p2p, "理财首页");
		AppHost.pick(p2p, "宝马X1车辆抵押借款");
		ProductDetailActivity detail = AppHost.follow(p2p, ProductDetailActivity.class);
		P2PInvestTest.waitForText(detail, "立即投资");
		// Buying while logged out must open Register and send no InvestLoan request.
		AppHost.click(detail, "立即投资");
		AppHost.follow(detail, Register.class);
		assertNull(server.lastRequest("InvestLoan"));
	}
}
