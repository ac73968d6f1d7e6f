/*
 * Drives the app under Robolectric through four convenience payments for customer 10000001: a
 * face-to-face collection, a phone recharge, a game recharge and a utility bill. It also checks
 * that a wrong pay password and a working key with empty data are refused. Every test opens a
 * main-screen tile while logged out, logs in through tileAfterLogin, and lands on the tile's
 * target screen. It then fills the form, keys the pay password into the keypad dialog, and checks
 * both the screen and the StandInServer's stored balance and orders. The server is started once
 * for the class and shared by all tests.
 */
package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginSelectCustomerActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.tools.charge.ChargeInputActivity;
import com.teltalio.customer.tools.collection.CollectionActivity;
import com.teltalio.customer.tools.gamecharge.GameChargeActivity;
import com.teltalio.customer.tools.gamecharge.GameComListActivity;
import com.teltalio.customer.tools.lifepayment.LifePaymentActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.WorkingKey;
import com.teltalio.pay.config.FileServer;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConveniencePaymentTest {
	/**
	 * Started once in startServer and shared by all tests of the class, so orders and balance
	 * changes from one test remain visible in the next. Each test therefore compares against a
	 * balance read at its own start rather than a fixed figure.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	/**
	 * Resetting the toast record matters because waitForToast returns as soon as any toast text
	 * exists, so a toast left from an earlier test would end the wait at once.
	 */
	@Before
	public void clock() {
		AppHost.useRealClock();
		ShadowToast.reset();
	}

	/**
	 * Logging out keeps every test starting logged out, which tileAfterLogin relies on when it
	 * expects the tile to lead to LoginActivity.
	 */
	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	/**
	 * Every wait in this class goes through here, handing the condition and a 20000 ms limit to
	 * AppHost.runUntil.
	 */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		AppHost.runUntil(condition, 20000);
	}

	/**
	 * Waits until the from activity has asked to start another activity, then hands that activity
	 * to AppHost.follow for the requested type. It is used where the next screen opens only after
	 * a server reply, as LifePaymentActivity does after ProductsActivity.
	 */
	static <T extends Activity> T waitFor(final Activity from, Class<T> type) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return AppHost.follow(from, type);
	}

	/**
	 * Done when the latest toast has any text, not a particular text. Callers then assert the
	 * text, and clock() clears old toasts so that only a new one counts.
	 */
	static void waitForToast() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/**
	 * Done when any ListView under the decor view has an adapter with at least one row. It then
	 * settles for another 200 ms before the caller picks a row by its text.
	 */
	static void waitForRows(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (ListView list : AppHost.views(activity.getWindow().getDecorView(), ListView.class)) {
					if (list.getAdapter() != null && list.getAdapter().getCount() > 0) {
						return true;
					}
				}
				return false;
			}
		});
		AppHost.settle(200);
	}

	/** From the main screen: the tile, then login as customer 10000001 (the tile's target opens). */
	private static Activity tileAfterLogin(String tile, Class<? extends Activity> target) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		// Clicking the tile while logged out leads to LoginActivity. After the phone and password
		// steps, the app goes on to the tile's own screen, which follow returns as target.
		AppHost.click(home, tile);
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(home, LoginActivity.class), "13800000001");
		LoginTest.enterPassword(select, "123456");
		return AppHost.follow(select, target);
	}

	/** Keys the pay password into the keypad dialog and confirms it. */
	static void enterPayPassword(String digits) {
		// The most recent dialog is taken to be the keypad opened by the pay button, so this must
		// run right after that click and before any other dialog shows.
		View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Each digit is pressed as its own key by its label; for example, 888888 gives six taps on
		// 8 before the confirm key.
		for (char digit : digits.toCharArray()) {
			tap(keypad, String.valueOf(digit));
		}
		tap(keypad, "确定");
	}

	/**
	 * Clicks the first TextView under root whose text equals the label exactly, then stops. When
	 * no view matches, it throws AssertionError, so a missing key fails the test at once instead
	 * of timing out later.
	 */
	private static void tap(View root, String text) {
		for (TextView view : AppHost.views(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no key " + text);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Read straight from the server's customer record. BigDecimal equals also compares scale, so
	 * the money field must come back in a form like 112.50 to match before.add(12.50); 112.5 would
	 * not match.
	 */
	private static BigDecimal balance() {
		return new BigDecimal(server.customers.customer("10000001").optString("money"));
	}

	/**
	 * The first entry of the customer's orders on the server is taken as the order just made.
	 */
	private static JSONObject lastOrder() {
		return server.orders.of("10000001").get(0);
	}

	/**
	 * Polls the view's visibility; the result layouts checked with it appear only once the server
	 * answers.
	 */
	private static void waitUntilShown(final Activity activity, final int id) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void collectFaceToFace() throws Exception {
		BigDecimal before = balance();
		CollectionActivity collect = (CollectionActivity) tileAfterLogin("当面收", CollectionActivity.class);
		// An empty amount is stopped on the device: the EditText error is set, and no order
		// request reaches the server.
		collect.findViewById(R.id.collection_submit).performClick();
		assertEquals("请输入收款金额", ((EditText) collect.findViewById(R.id.collection_money)).getError().toString());
		assertNull(server.lastRequest("joinmemberconsumemakeorder"));

		type(collect, R.id.collection_money, "12.5");
		collect.findViewById(R.id.collection_submit).performClick();
		// The order section appears after the server makes the order. The typed 12.5 is shown as
		// ￥12.50, with status 待付款 before paying.
		waitUntilShown(collect, R.id.collection_order_layout);
		JSONObject order = lastOrder();
		assertEquals(order.optString("orderId"), text(collect, R.id.collection_orderid));
		assertEquals("￥12.50", text(collect, R.id.collection_duemoney));
		assertEquals("待付款", text(collect, R.id.collection_status));

		// A first attempt with 123456, where 888888 is accepted below, gives the 支付密码错误 toast and
		// leaves the order unpaid, so the pay button can be pressed again.
		collect.findViewById(R.id.collection_pay).performClick();
		enterPayPassword("123456");
		waitForToast();
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		collect.findViewById(R.id.collection_pay).performClick();
		enterPayPassword("888888");
		// Waits for the exact 付款完成 text, because the earlier error toast would satisfy
		// waitForToast straight away.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "付款完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("已付款", text(collect, R.id.collection_status));
		assertEquals("￥12.50", text(collect, R.id.collection_paidmoney));
		// The query button asks the server about the order again. The 1000 ms settle gives the
		// reply time to arrive, and the request must carry the same order id as OrderID.
		collect.findViewById(R.id.collection_query).performClick();
		AppHost.settle(1000);
		assertEquals(order.optString("orderId"), server.lastRequest("queryjoinmemberconsumeorder").get("OrderID"));
		assertEquals("已付款", text(collect, R.id.collection_status));
		// Collecting adds money, so the customer's balance grows by the paid 12.50.
		assertEquals(before.add(new BigDecimal("12.50")), balance());
	}

	@Test
	public void rechargeAPhone() throws Exception {
		BigDecimal before = balance();
		ProductsActivity products = (ProductsActivity) tileAfterLogin("手机充值", ProductsActivity.class);
		waitForRows(products);
		AppHost.pick(products, "移动话费50元");
		ChargeInputActivity charge = AppHost.follow(products, ChargeInputActivity.class);
		// The 50元 product is shown at ￥49.75 on the input screen, and that is the amount charged
		// later.
		assertEquals("￥49.75", text(charge, R.id.charge_pnum));
		// With the phone field emptied, confirm sets an error on the field instead of opening the
		// keypad.
		type(charge, R.id.charge_num, "");
		charge.findViewById(R.id.charge_confirm).performClick();
		assertEquals("请输入正确的手机号码", ((EditText) charge.findViewById(R.id.charge_num)).getError().toString());

		type(charge, R.id.charge_num, "13912345678");
		charge.findViewById(R.id.charge_confirm).performClick();
		enterPayPassword("888888");
		waitUntilShown(charge, R.id.charge_result_layout);
		JSONObject order = lastOrder();
		// The server records the phone order with code 4 and the number as target; the game flow
		// below uses code 3 and the utility bill code 11.
		assertEquals("4", order.optString("code"));
		assertEquals("13912345678", order.optString("target"));
		assertEquals(order.optString("orderId"), text(charge, R.id.charge_result_flowid));
		assertEquals("13912345678", text(charge, R.id.charge_result_target));
		assertEquals("￥49.75", text(charge, R.id.charge_result_size));
		// The balance drops by the shown price of 49.75, not by the 50 face value.
		assertEquals(before.subtract(new BigDecimal("49.75")), balance());
	}

	@Test
	public void rechargeAGameAccount() throws Exception {
		BigDecimal before = balance();
		GameComListActivity companys = (GameComListActivity) tileAfterLogin("游戏充值", GameComListActivity.class);
		AppHost.pick(companys, "网易游戏");
		ProductsActivity products = AppHost.follow(companys, ProductsActivity.class);
		waitForRows(products);
		// Picking the company makes the product list request carry MenuCode WY.
		assertEquals("WY", server.lastRequest("getproductdetail").get("MenuCode"));
		AppHost.pick(products, "网易一卡通15元");
		GameChargeActivity game = AppHost.follow(products, GameChargeActivity.class);
		type(game, R.id.game_target, "wy_player01");
		type(game, R.id.game_num, "2");
		// The total updates as the fields are typed: 29.00 for quantity 2 means 14.50 per card.
		assertEquals("￥29.00", text(game, R.id.game_total));
		game.findViewById(R.id.game_confim).performClick();
		enterPayPassword("888888");
		waitUntilShown(game, R.id.game_result_layout);

		JSONObject order = lastOrder();
		assertEquals("3", order.optString("code"));
		// The quantity reaches the server as amount 2, while the balance drops by the 29.00 total.
		assertEquals("2", server.lastRequest("productrecharge").get("amount"));
		assertEquals("wy_player01", text(game, R.id.game_result_target));
		assertEquals("￥29.00", text(game, R.id.game_result_money));
		assertEquals(before.subtract(new BigDecimal("29.00")), balance());
	}

	/** Lays the screen out, so the spinners tell their selection, and lets the answers arrive. */
	private static void select(Activity activity, int spinner, int position) throws Exception {
		((Spinner) activity.findViewById(spinner)).setSelection(position);
		AppHost.texts(activity.getWindow().getDecorView());
		activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		activity.getWindow().getDecorView().layout(0, 0, 480, 800);
		// The 1000 ms settle lets the request started by the selection, such as the next list of
		// cities or companies, come back before the next select.
		AppHost.settle(1000);
	}

	@Test
	public void payAUtilityBill() throws Exception {
		BigDecimal before = balance();
		ProductsActivity products = (ProductsActivity) tileAfterLogin("水电煤", ProductsActivity.class);
		// LifePaymentActivity starts only after the products screen gets its answer, so waitFor
		// polls for that start.
		final LifePaymentActivity life = waitFor(products, LifePaymentActivity.class);
		// Province entries arrive from the server; selecting before they exist would select
		// nothing.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) life.findViewById(R.id.sp_province)).getCount() > 0;
			}
		});
		select(life, R.id.sp_province, 0);
		select(life, R.id.sp_city, 0);
		// Choosing the first province and the first city yields two companies, and index 1 takes
		// the second.
		assertEquals(2, ((Spinner) life.findViewById(R.id.companyList)).getCount());
		select(life, R.id.companyList, 1);
		life.findViewById(R.id.btn_submmit).performClick();
		// With an empty customer number, submitting sets an error on et_target instead of sending
		// a query.
		assertEquals("请输入客户编号", ((EditText) life.findViewById(R.id.et_target)).getError().toString());
		// A number with no unpaid bill on the server gives the 没有查询到欠费账单 toast; the next number
		// has a bill of 86.40.
		type(life, R.id.et_target, "0109999999");
		life.findViewById(R.id.btn_submmit).performClick();
		waitForToast();
		assertEquals("没有查询到欠费账单", ShadowToast.getTextOfLatestToast());
		type(life, R.id.et_target, "0101234567");
		life.findViewById(R.id.btn_submmit).performClick();
		waitUntilShown(life, R.id.life_result_layout);
		assertEquals("张*明", text(life, R.id.result_name));
		assertEquals("国网北京电力", text(life, R.id.result_company));
		assertEquals("￥86.40", text(life, R.id.result_BillMoney));

		life.findViewById(R.id.result_confirm).performClick();
		enterPayPassword("888888");
		waitForToast();
		assertEquals("缴费成功", ShadowToast.getTextOfLatestToast());
		// A successful bill payment finishes the activity.
		assertTrue(life.isFinishing());
		JSONObject order = lastOrder();
		assertEquals("11", order.optString("code"));
		// State 1 on the order and paid on the first bill in server.payments show that the server
		// side completed. The publicservicepayorder request names the same order.
		assertEquals("1", order.optString("state"));
		assertEquals(order.optString("orderId"), server.lastRequest("publicservicepayorder").get("orderId"));
		assertEquals(before.subtract(new BigDecimal("86.40")), balance());
		assertTrue(server.payments.bills.get(0).getBoolean("paid"));
	}

	@Test
	public void aWrongPayPasswordOrAKeyWithoutItsDataPartIsRefused() throws Exception {
		BigDecimal before = balance();
		ProductsActivity products = (ProductsActivity) tileAfterLogin("手机充值", ProductsActivity.class);
		waitForRows(products);
		AppHost.pick(products, "移动话费30元");
		ChargeInputActivity charge = AppHost.follow(products, ChargeInputActivity.class);
		// Confirm is pressed with the phone field as the screen filled it. A pay password
		// differing in its last digit from the accepted one is refused, and no result is shown.
		charge.findViewById(R.id.charge_confirm).performClick();
		enterPayPassword("888880");
		waitForToast();
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(charge.findViewById(R.id.charge_result_layout).getVisibility() == View.VISIBLE);

		// The working key stored by FileServer is rebuilt with its data part set to an empty
		// string and saved back, so the next payment reads a key without data.
		FileServer keys = FileServer.getInstance(charge);
		WorkingKey key = new WorkingKey(keys.getWorkingKey());
		key.setData("");
		keys.saveWorkingKey(key);
		// Clearing toasts first ensures that the 请重新签到 text checked below comes from this attempt.
		ShadowToast.reset();
		charge.findViewById(R.id.charge_confirm).performClick();
		enterPayPassword("888888");
		assertEquals("请重新签到", ShadowToast.getTextOfLatestToast());
		// Neither refusal charges anything, so the balance equals its starting value.
		assertEquals(before, balance());
	}
}
