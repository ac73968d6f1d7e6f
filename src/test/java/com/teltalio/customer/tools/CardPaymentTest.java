package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.newland.impl.DeviceControllerImpl;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.payplugin.view.DrawView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	static final String STRIPE = "6222021234567890123=30121011234";
	private static StandInServer server;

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
		DeviceControllerImpl.unplug();
		BaseApplication.delLoginUser();
	}

	/** From the main screen: the tile, the login, and the screen the tile's product opens. */
	static Activity openTile(String tile) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AppHost.click(home, tile);
		Activity select = LoginTest.enterPhone(AppHost.follow(home, LoginActivity.class), "13800000001");
		LoginTest.enterPassword((com.teltalio.customer.login.LoginSelectCustomerActivity) select, "123456");
		final ProductsActivity products = AppHost.follow(select, ProductsActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(products).peekNextStartedActivity() != null;
			}
		}, 20000);
		return products;
	}

	/** Types the keys on the screen's keyboard and taps 确定. */
	static void type(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			AppHost.click(activity, String.valueOf(key));
		}
		AppHost.click(activity, "确定");
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (String shown : AppHost.texts(activity.getWindow().getDecorView())) {
					if (shown.contains(text)) {
						return true;
					}
				}
				return false;
			}
		}, 20000);
	}

	/** Plugs the reader in and picks the card type in the dialog that follows the connection. */
	static void plugAndChoose(Activity pay, int mode) throws Exception {
		AppHost.plugReader("ME11A0000001", server.customers.mainKey());
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 20000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(mode);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Draws a stroke on the signature pad and taps 确定. */
	static void sign(Activity activity) {
		AppHost.createSurfaces(activity);
		DrawView draw = AppHost.views(activity.getWindow().getDecorView(), DrawView.class).get(0);
		long now = SystemClock.uptimeMillis();
		draw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		draw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 60, 0));
		draw.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 140, 90, 0));
		AppHost.click(activity, "确定");
	}

	static AccountRechargeActivity openRecharge(String amount) throws Exception {
		Activity products = openTile("商户收单");
		PayActivity pay = AppHost.follow(products, PayActivity.class);
		type(pay, amount);
		return AppHost.follow(pay, AccountRechargeActivity.class);
	}

	@Test
	public void rechargeWithAStripeCardThroughME11() throws Exception {
		JSONObject customer = server.customers.customer("10000001");
		String before = customer.getString("money");
		AccountRechargeActivity pay = openRecharge("100");
		plugAndChoose(pay, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "123456");
		waitForText(pay, "付款成功");

		assertEquals("1350.00", customer.getString("money"));
		assertEquals("1250.00", before);
		List<JSONObject> orders = server.orders.of("10000001");
		assertEquals("100.00", orders.get(0).getString("money"));
		assertEquals("0", orders.get(0).getString("oType"));
		assertEquals("4900.00", server.cards.cards.get("6222021234567890123").getString("balance"));
		assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("交易金额：(RMB) 100.00"));

		AppHost.click(pay, "确定");
		waitForText(pay, "电子签名");
		sign(pay);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastRequest("uploadsigndata") != null;
			}
		}, 20000);
		AppHost.settle(500);
		assertTrue(server.cards.signs.containsKey(orders.get(0).getString("orderId")));
	}
}
