/*
 * Tests card payments end to end. The flow logs in through a home tile, enters an amount on the
 * PayActivity keypad, and moves on to the recharge screen. There AppHost plugs in a reader and the
 * test picks the card type. DeviceControllerImpl then swipes or inserts a card, and the PIN is
 * typed on the screen's keypad. The server's customers, cards and orders record the result, and
 * the signature is uploaded afterwards. Other tests call PayManager directly or open single
 * screens after logIn. After each test the server is put back up, the reader is unplugged and the
 * user is logged out.
 */
package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.newland.impl.DeviceControllerImpl;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.bindcardrecharge.BindCardRechargeActivity;
import com.teltalio.customer.bindcardrecharge.BindCardRechargeInputMoneyActivity;
import com.teltalio.customer.bindcardrecharge.ChoiceBindCardRechargeActivity;
import com.teltalio.customer.collection.ChoiceAccountRechargeActivity;
import com.teltalio.customer.customer.SignActivity;
import com.teltalio.customer.customer.fragment.PayActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.enty.Product;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginSelectCustomerActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.pay.http.PayException;
import com.teltalio.pay.http.Response;
import com.teltalio.payplugin.PayManager;
import com.teltalio.payplugin.ui.BaseView;
import com.teltalio.payplugin.ui.BaseViewListener;
import com.teltalio.payplugin.view.AdvertisingView;
import com.teltalio.payplugin.view.DrawView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	/**
	 * Track data swiped in the stripe tests; the part before "=" is also the key of the card's
	 * balance in server.cards.
	 */
	static final String STRIPE = "6222021234567890123=30121011234";
	/**
	 * Chip card data, passed to insertICCard together with AID and AC_KEY.
	 */
	static final String CHIP = "6228481234567890128=30122201234";
	static final String AID = "A000000333010101";
	static final String AC_KEY = "1F2E3D4C5B6A79880123456789ABCDEF";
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
		// Resets everything a test may have changed: a down server, a plugged reader and the
		// logged-in user.
		server.down = false;
		DeviceControllerImpl.unplug();
		BaseApplication.delLoginUser();
	}

	/** From the main screen: the tile, the login, and the screen the tile's product opens. */
	static Activity openTile(String tile) throws Exception {
		return openTile(tile, "13800000001");
	}

	/**
	 * After login the tile opens ProductsActivity, which starts the screen for the tile's product
	 * by itself. The wait ends once it has, and callers follow that screen.
	 */
	static Activity openTile(String tile, String phone) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AppHost.click(home, tile);
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(home, LoginActivity.class), phone);
		LoginTest.enterPassword(select, "123456");
		final ProductsActivity products = AppHost.follow(select, ProductsActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(products).peekNextStartedActivity() != null;
			}
		}, 20000);
		return products;
	}

	/**
	 * BigDecimal keeps sums exact. assertEquals uses equals, so the scale must match too: 100.00
	 * plus 100 gives 200.00, which does not equal 200.
	 */
	static BigDecimal money(JSONObject customer) throws Exception {
		return new BigDecimal(customer.getString("money"));
	}

	/** Types the keys on the screen's keyboard and taps 确定. */
	static void type(Activity activity, String keys) {
		for (char key : keys.toCharArray()) {
			AppHost.click(activity, String.valueOf(key));
		}
		AppHost.click(activity, "确定");
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		// When the wait fails with an AssertionError, the screen's current texts are printed to
		// show what appeared instead, and the error is rethrown.
		try {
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
		} catch (AssertionError e) {
			System.out.println("WAIT " + text + " " + AppHost.texts(activity.getWindow().getDecorView()));
			throw e;
		}
	}

	/** Plugs the reader in and picks the card type in the dialog that follows the connection. */
	static void plugAndChoose(Activity pay, int mode) throws Exception {
		// ME11A0000001 is the reader registered for this account; a different serial is refused,
		// as a later test shows. Index 1 picks the stripe card and 0 the chip card, and the
		// positive button confirms.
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
	public static void sign(Activity activity) {
		// Surfaces are created first so the pad can draw. Down, move and up at one timestamp form
		// a single stroke, and 确定 submits it.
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
		BigDecimal before = money(customer);
		// The card's balance is read before paying. After paying, the customer has gained 100, the
		// card has lost 100, and the newest order reads "100.00" with oType "0".
		BigDecimal card = new BigDecimal(server.cards.cards.get("6222021234567890123").getString("balance"));
		AccountRechargeActivity pay = openRecharge("100");
		plugAndChoose(pay, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "123456");
		waitForText(pay, "付款成功");

		assertEquals(before.add(new BigDecimal("100")), money(customer));
		List<JSONObject> orders = server.orders.of("10000001");
		assertEquals("100.00", orders.get(0).getString("money"));
		assertEquals("0", orders.get(0).getString("oType"));
		assertEquals(card.subtract(new BigDecimal("100")),
				new BigDecimal(server.cards.cards.get("6222021234567890123").getString("balance")));
		assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("交易金额：(RMB) 100.00"));

		// 确定 on the success screen leads to the 电子签名 signature pad. After the upload request the
		// test settles, then looks up the signature by the order's id.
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

	@Test
	public void rechargeWithAChipCardThroughME11GoesThroughTheSecondIssuance() throws Exception {
		BigDecimal before = money(server.customers.customer("10000001"));
		AccountRechargeActivity pay = openRecharge("50");
		plugAndChoose(pay, 0);
		DeviceControllerImpl.insertICCard(CHIP, "01", AID, AC_KEY);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "246810");
		waitForText(pay, "付款成功");

		// A chip payment sends ISIC "1", and its ICData contains this fixed fragment; when the
		// card accepts, no reverse is sent.
		assertEquals("1", server.lastRequest("recharge").get("ISIC"));
		assertTrue(server.lastRequest("recharge").get("ICData").contains("9F2608"));
		assertEquals(before.add(new BigDecimal("50")), money(server.customers.customer("10000001")));
		assertEquals(null, server.lastRequest("reverse"));
	}

	@Test
	public void anAmountAddedUpOnTheKeypadIsShownAndChargedExactly() throws Exception {
		PayActivity keypad = AppHost.follow(openTile("商户收单"), PayActivity.class);
		// The keypad adds up amounts in decimal. 0.1+0.2 shows 0.3 and is sent as rechargeSum
		// "0.3", where double arithmetic would give 0.30000000000000004.
		type(keypad, "0.1+0.2");
		List<String> shown = AppHost.texts(keypad.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("0.3"));
		AccountRechargeActivity pay = AppHost.follow(keypad, AccountRechargeActivity.class);
		plugAndChoose(pay, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "123456");
		waitForText(pay, "付款成功");
		assertEquals("0.3", server.lastRequest("recharge").get("rechargeSum"));
	}

	@Test
	public void aWrongPinShowsTheServersError() throws Exception {
		BigDecimal before = money(server.customers.customer("10000001"));
		AccountRechargeActivity pay = openRecharge("100");
		plugAndChoose(pay, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "111111");
		// The server refuses the PIN, and its message is shown after the 失败消息: prefix; the balance
		// is unchanged.
		waitForText(pay, "失败消息:密码错误");
		assertEquals(before, money(server.customers.customer("10000001")));
	}

	@Test
	public void whenTheCardRejectsTheIssuerDataTheRechargeIsReversed() throws Exception {
		BigDecimal before = money(server.customers.customer("10000001"));
		AccountRechargeActivity pay = openRecharge("50");
		plugAndChoose(pay, 0);
		DeviceControllerImpl.insertICCard(CHIP, "01", AID, AC_KEY);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "246810");
		// Pulling the card out after the PIN means the card cannot take the issuer's answer. The
		// app then reverses the recharge by its flowId, the balance returns to its old value and
		// the order reads 已冲正.
		DeviceControllerImpl.removeICCard();
		waitForText(pay, "交易失败,冲正成功!");

		assertEquals(server.lastRequest("recharge").get("flowId"), server.lastRequest("reverse").get("oldflowid"));
		assertEquals(before, money(server.customers.customer("10000001")));
		assertEquals("已冲正", server.orders.of("10000001").get(0).getString("statusName"));
	}

	@Test
	public void anotherReaderThanTheRegisteredOneIsRefused() throws Exception {
		AccountRechargeActivity pay = openRecharge("100");
		// A reader other than the registered one brings up a refusal dialog, and the recharge
		// screen finishes.
		AppHost.plugReader("ME11A0000002", server.customers.mainKey());
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		}, 20000);
		assertEquals("设备和用户注册是的设备不一致", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void noReaderAndAnEmptyPinStopTheSteps() throws Exception {
		AccountRechargeActivity pay = openRecharge("100");
		// Before a reader is plugged in, the screen asks for it to be inserted.
		assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("请将读卡器插入手机耳机孔"));
		plugAndChoose(pay, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(pay, "请输入6位银行卡密码");
		// 确定 with no PIN typed keeps the PIN prompt, opens no dialog and sends no recharge.
		AppHost.click(pay, "确定");
		AppHost.settle(500);
		assertTrue(AppHost.texts(pay.getWindow().getDecorView()).contains("请输入6位银行卡密码"));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, server.lastRequest("recharge"));
	}

	@Test
	public void serverErrorsOfRechargeAndReverseReachTheCaller() throws Exception {
		MainActivity main = logIn();
		Bundle card = new Bundle();
		card.putString("Track2", STRIPE);
		server.down = true;
		try {
			// With the server down, both calls must throw a PayException carrying the 503 message.
			// fail() catches any call that returns normally, and finally brings the server back.
			PayManager.getInstance(BaseApplication.baseUrl).rechargeAcountByBankCard(main, "10000001", "P1001", "0123456789ABCDEF", "10", card);
			fail();
		} catch (PayException e) {
			assertEquals("服务器错误(503)!", e.getMessage());
		}
		try {
			PayManager.getInstance(BaseApplication.baseUrl).reverse(main, "10000001", "1");
			fail();
		} catch (PayException e) {
			assertEquals("服务器错误(503)!", e.getMessage());
		} finally {
			server.down = false;
		}
	}

	@Test
	public void theCardBalanceOfTheCardThatWasRead() throws Exception {
		Activity products = openTile("余额查询");
		QueryCardBalanceActivity query = AppHost.follow(products, QueryCardBalanceActivity.class);
		// The balance query reads the card like a payment and shows the card's balance as stored
		// on the server, followed by " 元"; it sends PID P0801.
		plugAndChoose(query, 1);
		DeviceControllerImpl.swipeCard(null, STRIPE, null);
		waitForText(query, "请输入6位银行卡密码");
		type(query, "123456");
		String balance = server.cards.cards.get("6222021234567890123").getString("balance");
		waitForText(query, balance + " 元");
		assertEquals("P0801", server.lastRequest("bankcardquery").get("PID"));
	}

	/** Logs in from the account tab and returns the main screen. */
	static MainActivity logIn() throws Exception {
		return logIn("13800000001");
	}

	/**
	 * Logs in from the account tab, whose target is MainActivity, and returns the main screen that
	 * the login reopens.
	 */
	static MainActivity logIn(String phone) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(com.teltalio.customer.zykj.R.drawable.main_tab_account).performClick();
		Activity account = AppHost.showTab(main);
		account.findViewById(com.teltalio.customer.zykj.R.id.tv_login).performClick();
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(account, LoginActivity.class), phone);
		LoginTest.enterPassword(select, "123456");
		return AppHost.follow(select, MainActivity.class);
	}

	@Test
	public void theAccountRechargeChooserOpensTheRechargeOfThePickedProduct() throws Exception {
		MainActivity main = logIn();
		// Fetches the recharge products from the server and opens the chooser with them and the
		// amount "100". Picking 商户收单 passes product P1001 and the amount in "params".
		Response res = PayManager.getInstance(BaseApplication.baseUrl).getRechargeProducts(main, "10000001");
		ChoiceAccountRechargeActivity.open(main, (ArrayList) Product.getProducts((JSONArray) res.data), "100");
		ChoiceAccountRechargeActivity choice = AppHost.follow(main, ChoiceAccountRechargeActivity.class);
		AppHost.pick(choice, "商户收单");
		AccountRechargeActivity pay = AppHost.follow(choice, AccountRechargeActivity.class);
		assertEquals("P1001", ((Product) pay.getIntent().getSerializableExtra("product")).getPID());
		assertEquals("100", ((List<?>) pay.getIntent().getSerializableExtra("params")).get(0));
	}

	@Test
	public void theSignatureScreenUploadsTheDrawingForTheOrder() throws Exception {
		MainActivity main = logIn();
		// The order is added straight to the server, so the signature screen can be tested without
		// a payment; it uploads the drawing and finishes with RESULT_OK.
		String orderId = server.orders.add("10000001", "15", "火车票", "120.00", "1", "1", "已支付").getString("orderId");
		SignActivity.lanuch(main, "10000001", orderId);
		final SignActivity sign = AppHost.follow(main, SignActivity.class);
		sign(sign);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sign.isFinishing();
			}
		}, 20000);
		assertTrue(server.cards.signs.containsKey(orderId));
		assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
	}

	@Test
	public void thePayPasswordKeypadGivesThePasswordTheServerAccepts() throws Exception {
		logIn();
		// A plain Activity hosts the keypad view. The one-element array lets the anonymous
		// listener hand back the value it completes with, which the server then checks against the
		// customer's pay password.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] result = new String[1];
		BaseView keypad = PayManager.getInstance(BaseApplication.baseUrl).getInputPayPasswd(host, new BaseViewListener() {
			public void onError(Object obj) {
			}

			public void onCompelete(Object obj) {
				result[0] = (String) obj;
			}

			public void onCancel(Object obj) {
			}
		});
		host.setContentView(keypad.getContentView());
		type(host, "888888");
		assertTrue(server.customers.payPasswordOk(server.customers.customer("10000001"), result[0]));
	}

	@Test
	public void bindCardRechargeChargesTheBoundCard() throws Exception {
		// This number's account has a bound card; the amount screen requests product details with
		// PType "1".
		logIn("13800000009");
		BigDecimal before = money(server.customers.customer("10000009"));
		BindCardRechargeInputMoneyActivity input = Robolectric.buildActivity(BindCardRechargeInputMoneyActivity.class).setup().get();
		type(input, "200");
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(input).peekNextStartedActivity() != null;
			}
		}, 20000);
		assertEquals("1", server.lastRequest("getproductdetail").get("PType"));
		ChoiceBindCardRechargeActivity choice = AppHost.follow(input, ChoiceBindCardRechargeActivity.class);
		AppHost.pick(choice, "绑定卡充值");
		BindCardRechargeActivity pay = AppHost.follow(choice, BindCardRechargeActivity.class);
		waitForText(pay, "请输入6位银行卡密码");
		type(pay, "123456");
		waitForText(pay, "付款成功");

		// The bound-card recharge uses product P0101, adds 200 to the account, and is followed by
		// a signature stored under the new order's id.
		assertEquals("P0101", server.lastRequest("recharge").get("PID"));
		assertEquals(before.add(new BigDecimal("200")), money(server.customers.customer("10000009")));
		String orderId = server.orders.of("10000009").get(0).getString("orderId");
		AppHost.click(pay, "确定");
		sign(pay);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		}, 20000);
		assertTrue(server.cards.signs.containsKey(orderId));
	}

	@Test
	public void theHomeBannerMarksThePageShown() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AdvertisingView banner = AppHost.views(home.getWindow().getDecorView(), AdvertisingView.class).get(0);
		final ViewPager pager = AppHost.views(banner, ViewPager.class).get(0);
		// Waits until the banner holds its 3 ads and has moved to page 1. The indicator's second
		// button must then be the one checked.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 1;
			}
		}, 20000);
		RadioGroup indicator = AppHost.views(banner, RadioGroup.class).get(0);
		assertTrue(((RadioButton) indicator.getChildAt(1)).isChecked());
		assertEquals(indicator.getChildAt(1).getId(), indicator.getCheckedRadioButtonId());
	}
}
