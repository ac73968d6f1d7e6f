/*
 * Runs the recharge channels behind the 快捷充值 tile under Robolectric: a new bank card through the
 * YJ screens, a reader-swiped card through ChinaBank, the 19Pay PayService screen, and the WangYin
 * web post. It also covers bad input and server refusals, switching between bound cards, and a
 * customer without a reader. enterAmount logs in, picks the channel on the products list and keys
 * the amount into FastpaymentActivity, which then opens the channel's screen. back hands a
 * finished child's result to its parent by hand and destroys the child. The StandInServer is
 * shared by all tests, and each test ends by logging out and resetting PayService to unpaid.
 */
package com.teltalio.customer.tools.fastrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.impl.DeviceControllerImpl;
import com.pay.PayService;
import com.teltalio.chinabankfastpayment.ChinaBankActivity;
import com.teltalio.chinabankfastpayment.ChinaBankPayOrder;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.fastpayment.WangYinPlusActivity;
import com.teltalio.yjfastpayment.R;
import com.teltalio.yjfastpayment.SupportBankActivity;
import com.teltalio.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.yjfastpayment.YJMainActivity;
import com.teltalio.yjfastpayment.YJPayOrder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FastRechargeTest {
	/**
	 * Started once and shared, so bound cards and orders added by one test stay for the next. For
	 * that reason the YJ test compares the list length with server.payments.boundCards instead of
	 * a fixed number.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		// Toasts are reset so that waitForToast and the toast assertions see only this test's
		// messages.
		ShadowToast.reset();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
		// The 19Pay test turns paid on; turning it off here keeps the other tests starting from
		// the unpaid answer.
		PayService.setPaid(false);
	}

	/**
	 * Waits up to 20000 ms until the from activity asks to start another activity, then hands it
	 * to AppHost.follow for the type.
	 */
	static <T extends Activity> T waitFor(final Activity from, Class<T> type) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 20000);
		return AppHost.follow(from, type);
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		AppHost.runUntil(condition, 20000);
	}

	static void waitForToast() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
	}

	/** The rows of the list on the screen have arrived. */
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

	/** From the main screen: the 快捷充值 tile, login as customer 10000001, the channel, the amount. */
	private static FastpaymentActivity enterAmount(String channel, String amount) throws Exception {
		// The default login is customer 10000001 with password 123456 and no account choice.
		return enterAmount("13800000001", null, "123456", channel, amount);
	}

	private static FastpaymentActivity enterAmount(String phone, String account, String password, String channel, String amount)
			throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AppHost.click(home, "快捷充值");
		LoginActivity login = AppHost.follow(home, LoginActivity.class);
		com.teltalio.customer.login.LoginSelectCustomerActivity select = LoginTest.enterPhone(login, phone);
		// A phone with several customers needs the account clicked by its label before the
		// password; null skips that step.
		if (account != null) {
			AppHost.click(select, account);
		}
		LoginTest.enterPassword(select, password);
		ProductsActivity products = AppHost.follow(select, ProductsActivity.class);
		waitForRows(products);
		AppHost.pick(products, channel);
		FastpaymentActivity fast = AppHost.follow(products, FastpaymentActivity.class);
		// Each character is one keypad click, so 100 gives 1, 0, 0. An empty amount clicks nothing
		// before 确定, which the bad-input test uses.
		for (char key : amount.toCharArray()) {
			AppHost.click(fast, String.valueOf(key));
		}
		AppHost.click(fast, "确定");
		return fast;
	}

	/** The finished child hands its result back and is destroyed, as on a device. */
	static void back(Activity parent, Activity child) {
		// The child's result goes to the parent, then the child is destroyed through
		// performDestroy by reflection. Idling the main looper afterwards runs the work these
		// steps post before the caller checks.
		AppHost.returnResult(parent, child);
		ReflectionHelpers.callInstanceMethod(child, "performDestroy");
		ShadowLooper.idleMainLooper();
	}

	/** What the WebView's engine does with postUrl: posts the form and reads the page. */
	private static String post(String url, String form) throws Exception {
		// setDoOutput makes the request a POST whose body is the form encoded as UTF-8.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until read signals the end. Bytes are gathered first and decoded once, so a
		// multi-byte character split between two 4096-byte reads still decodes whole.
		for (int n; (n = in.read(buf)) > 0;) {
			page.write(buf, 0, n);
		}
		in.close();
		return new String(page.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The user leaves the screen by its header's back button. */
	private static void close(Activity activity) {
		// The header's left button closes the screen, and performDestroy then ends it as leaving
		// would on a device.
		activity.findViewById(R.id.tvHeaderLeft).performClick();
		ReflectionHelpers.callInstanceMethod(activity, "performDestroy");
	}

	/**
	 * Returns the message of the most recent AlertDialog, where the screens show input errors and
	 * server refusals.
	 */
	private static String errorShown() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static String balance() {
		return server.customers.customer("10000001").optString("money");
	}

	/**
	 * The first of the customer's orders on the server is taken as the current one.
	 */
	private static JSONObject lastOrder() {
		return server.orders.of("10000001").get(0);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * Fills the holder name, id number and mobile; each test types the card number separately.
	 */
	private static void fillCard(Activity form) {
		type(form, R.id.cardHolder, "王小明");
		type(form, R.id.ids, "11010519491231002X");
		type(form, R.id.mobile, "13800000001");
	}

	/** Picks the bank from the bank list that the form opens. */
	private static void chooseBank(Activity form, Class<? extends SupportBankActivity> list, String bank) throws Exception {
		// The bank name field opens the given bank list, and the chosen bank comes back to the
		// form as a child result through back.
		form.findViewById(R.id.bankName).performClick();
		SupportBankActivity banks = waitFor(form, list);
		waitForRows(banks);
		AppHost.pick(banks, bank);
		back(form, banks);
	}

	/** The SMS code the server sent to the card's phone, typed in, and 支付. */
	private static void payWithSms(final YJPayOrder pay) throws Exception {
		// Asking for a code makes the server store smsCode on the order. The wait also needs the
		// resend button disabled, so the code is typed only after the app has handled the reply.
		pay.findViewById(R.id.regetbn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lastOrder().has("smsCode") && !pay.findViewById(R.id.regetbn).isEnabled();
			}
		});
		type(pay, R.id.verifyCode, lastOrder().optString("smsCode"));
		// The payment counts as done when the pay screen finishes.
		pay.findViewById(R.id.payOrder).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
	}

	@Test
	public void rechargeWithANewCardThroughYJ() throws Exception {
		BigDecimal before = new BigDecimal(balance());
		FastpaymentActivity fast = enterAmount("银行卡快捷充值", "100");
		YJMainActivity main = waitFor(fast, YJMainActivity.class);
		AppHost.settle(1500);
		// After a 1500 ms settle, the card list holds one row per card in
		// server.payments.boundCards, and the typed 100 shows as 100.00.
		ListView cards = (ListView) main.findViewById(R.id.list);
		assertEquals(server.payments.boundCards.size(), cards.getAdapter().getCount());
		assertEquals("100.00", ((TextView) main.findViewById(R.id.money)).getText().toString());
		main.findViewById(R.id.bind).performClick();
		YJBankCardInfoActivity form = AppHost.follow(main, YJBankCardInfoActivity.class);
		chooseBank(form, SupportBankActivity.class, "中国银行");
		type(form, R.id.cardnumber, "6217000000001234560");
		fillCard(form);
		form.findViewById(R.id.next).performClick();
		YJPayOrder pay = waitFor(form, YJPayOrder.class);
		// Going on from the form creates an order with code 17 and records the typed card number
		// on it.
		assertEquals("17", lastOrder().optString("code"));
		assertEquals("6217000000001234560", lastOrder().getJSONObject("card").optString("CardNumber"));
		payWithSms(pay);

		// A successful payment finishes both the form and the YJ main screen. Their result is
		// returned to FastpaymentActivity by hand, which then opens TopUpSucceedActivity.
		assertTrue(form.isFinishing());
		assertTrue(main.isFinishing());
		AppHost.returnResult(fast, main);
		AppHost.follow(fast, TopUpSucceedActivity.class);
		assertEquals(before.add(new BigDecimal("100")), new BigDecimal(balance()));
		assertEquals("充值成功", lastOrder().optString("statusName"));
		// The new card is appended as the last bound card on the server.
		assertEquals("6217000000001234560", server.payments.boundCards.get(server.payments.boundCards.size() - 1).optString("CardNumber"));
	}

	@Test
	public void rechargeWithTheCardReadByTheReaderThroughChinaBank() throws Exception {
		BigDecimal before = new BigDecimal(balance());
		FastpaymentActivity fast = enterAmount("中行刷卡充值", "50");
		final ChinaBankActivity form = waitFor(fast, ChinaBankActivity.class);
		// The reader is plugged in once the ChinaBank form is up; the form then shows a mode list,
		// and item 1 is chosen before the swipe.
		AppHost.plugReader("ME11A0000001", server.customers.mainKey());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog modes = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(modes).clickOnItem(1);
		modes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceControllerImpl.swipeCard(null, "6216610200016587010=25122200000", null);
		// The card number field fills with the digits before the = in the swiped track.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "6216610200016587010".equals(((TextView) form.findViewById(R.id.cardnumber)).getText().toString());
			}
		});
		chooseBank(form, com.teltalio.chinabankfastpayment.SupportBankActivity.class, "招商银行");
		fillCard(form);
		form.findViewById(R.id.next).performClick();
		ChinaBankPayOrder pay = waitFor(form, ChinaBankPayOrder.class);
		payWithSms(pay);
		// The pay screen has finished, so its result is handed back to the form, which then
		// finishes itself.
		back(form, pay);

		assertTrue(form.isFinishing());
		AppHost.returnResult(fast, form);
		AppHost.follow(fast, TopUpSucceedActivity.class);
		assertEquals(before.add(new BigDecimal("50")), new BigDecimal(balance()));
		// The order's card records the bank chosen from the list.
		assertEquals("招商银行", lastOrder().getJSONObject("card").optString("BankName"));
	}

	@Test
	public void nineteenPayAnswersUnpaidUnlessPaidAndThenOffersTheRefund() throws Exception {
		FastpaymentActivity fast = enterAmount("19Pay充值", "20");
		PayService sdk = waitFor(fast, PayService.class);
		JSONObject order = lastOrder();
		// The PayService intent carries the order id prefixed with B, and the typed amount 20 as
		// 20.00.
		assertEquals("B" + order.optString("orderId"), sdk.getIntent().getStringExtra("orderno"));
		assertEquals("20.00", sdk.getIntent().getStringExtra("amount"));
		// Returning while PayService reports unpaid gives the -1 未支付 toast and opens no success
		// screen.
		back(fast, sdk);
		assertEquals("充值失败!\n错误码:-1\n错误原因:未支付", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(fast).getNextStartedActivity() != null);

		// With paid set, keying 2 and confirming opens PayService again, and returning from it
		// opens TopUpSucceedActivity.
		PayService.setPaid(true);
		AppHost.click(fast, "2");
		AppHost.click(fast, "确定");
		back(fast, waitFor(fast, PayService.class));
		TopUpSucceedActivity done = AppHost.follow(fast, TopUpSucceedActivity.class);
		// The refund button opens ProductsActivity with code 2 in its intent.
		AppHost.click(done, "余额退款");
		ProductsActivity refund = AppHost.follow(done, ProductsActivity.class);
		assertEquals("2", refund.getIntent().getStringExtra("code"));
	}

	@Test
	public void wangyinPostsTheOrderToThePageOfTheBankAndClosing() throws Exception {
		FastpaymentActivity fast = enterAmount("网银+充值", "30");
		WangYinPlusActivity web = waitFor(fast, WangYinPlusActivity.class);
		JSONObject order = lastOrder();
		String postUrl = web.getIntent().getStringExtra("postUrl");
		String postData = web.getIntent().getStringExtra("postData");
		// The intent names the server's /wangyin page and a form body holding the order id.
		assertEquals(server.address() + "/wangyin", postUrl);
		assertTrue(postData.contains("orderId=" + order.optString("orderId")));
		// post sends the form as the WebView would, and the returned page must show the order id
		// and 金额:30.00元.
		String page = post(postUrl, postData);
		assertTrue(page, page.contains("订单号:" + order.optString("orderId")));
		assertTrue(page.contains("金额:30.00元"));

		// Closing the page finishes the activity. Its result gives the 9000 cancel toast and
		// leaves the order at state 0.
		AppHost.click(web, "关闭");
		assertTrue(web.isFinishing());
		back(fast, web);
		assertEquals("充值失败!\n错误码:9000\n错误原因:用户取消充值", ShadowToast.getTextOfLatestToast());
		assertEquals("0", lastOrder().optString("state"));
	}

	@Test
	public void badInputAndRefusalsOfTheServerAreShown() throws Exception {
		// An empty amount is refused with a toast and opens no screen; the amount keys still
		// accept 5 afterwards.
		FastpaymentActivity fast = enterAmount("银行卡快捷充值", "");
		assertEquals("金额必须大于0!", ShadowToast.getTextOfLatestToast());
		AppHost.click(fast, "5");
		AppHost.click(fast, "确定");
		YJMainActivity main = waitFor(fast, YJMainActivity.class);
		waitForRows(main);
		main.findViewById(R.id.bind).performClick();
		YJBankCardInfoActivity form = AppHost.follow(main, YJBankCardInfoActivity.class);
		chooseBank(form, SupportBankActivity.class, "中国银行");
		// This number differs only in its last digit from the one the YJ test accepts, and going
		// on shows the card-number error in a dialog.
		type(form, R.id.cardnumber, "6217000000001234561");
		fillCard(form);
		form.findViewById(R.id.next).performClick();
		assertEquals("银行卡号不正确，请输入正确的银行卡号", errorShown());
		close(form);

		// The first bound card on the server is kept so the test can check that the order uses it
		// and, later, that it is the one removed.
		ListView cards = AppHost.views(main.getWindow().getDecorView(), ListView.class).get(0);
		JSONObject bound = server.payments.boundCards.get(0);
		// The first row is picked by the card number it shows.
		AppHost.pick(main, ((TextView) cards.getChildAt(0).findViewById(R.id.cardnumber)).getText().toString());
		YJPayOrder pay = waitFor(main, YJPayOrder.class);
		assertEquals(bound.optString("ID"), lastOrder().getJSONObject("card").optString("ID"));
		pay.findViewById(R.id.regetbn).performClick();
		AppHost.settle(1000);
		// Whatever code the server stored, the typed one differs from it: 111111 if the server
		// stored 000000, otherwise 000000.
		type(pay, R.id.verifyCode, "000000".equals(lastOrder().optString("smsCode")) ? "111111" : "000000");
		pay.findViewById(R.id.payOrder).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().isShowing() && errorShown().equals("短信验证码错误");
			}
		});
		// A wrong SMS code leaves the order at state 0.
		assertEquals("0", lastOrder().optString("state"));
		close(pay);

		// Unbinding the first row and confirming removes that card from the server's list within
		// the 1500 ms settle.
		cards.getChildAt(0).findViewById(R.id.unbind).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(1500);
		assertFalse(server.payments.boundCards.contains(bound));
		close(main);
	}

	@Test
	public void leavingThePayScreenAndPickingAnotherCardChargesThatCard() throws Exception {
		// Two extra cards are bound for the customer on the shared server. The first is opened and
		// closed without paying, then the second is paid.
		server.payments.boundCards.add(new JSONObject().put("CustomerID", "10000001").put("ID", "B91").put("BankName", "中国建设银行")
				.put("BankCode", "105").put("CardNumber", "6227000000000000011"));
		server.payments.boundCards.add(new JSONObject().put("CustomerID", "10000001").put("ID", "B92").put("BankName", "中国农业银行")
				.put("BankCode", "103").put("CardNumber", "6228000000000000022"));
		FastpaymentActivity fast = enterAmount("银行卡快捷充值", "10");
		YJMainActivity main = waitFor(fast, YJMainActivity.class);
		waitForRows(main);
		AppHost.pick(main, "中国建设银行");
		close(waitFor(main, YJPayOrder.class));
		AppHost.pick(main, "中国农业银行");
		payWithSms(waitFor(main, YJPayOrder.class));

		assertEquals("充值成功", lastOrder().optString("statusName"));
		// The paid order carries B92, so leaving the first pay screen did not keep its card.
		assertEquals("B92", lastOrder().getJSONObject("card").optString("ID"));
	}

	@Test
	public void aCustomerWithoutAReaderIsSentBackFromChinaBankWithTheReason() throws Exception {
		// A second customer, chosen by account label, has no reader. The ChinaBank screen finishes
		// at once, and its result gives the -1 系统所需参数不全 toast.
		FastpaymentActivity fast = enterAmount("13800000002", "城西水果店", "654321", "中行刷卡充值", "50");
		ChinaBankActivity form = waitFor(fast, ChinaBankActivity.class);
		assertTrue(form.isFinishing());
		back(fast, form);
		assertEquals("充值失败!\n错误码:-1\n错误原因:系统所需参数不全", ShadowToast.getTextOfLatestToast());
	}
}
