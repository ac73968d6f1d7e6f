/*
 * Robolectric tests that drive the account part of the app through its real screens against a
 * local HTTP server, then check both what the screens show and what the server stored. The helpers
 * log in through the account tab, wait on the main looper for text, toasts, rows or a started
 * activity, type on the pay-password keypad, and pull lists up for more pages. One server, started
 * once, holds the customers and orders for every test in the class. Tests that change server data
 * restore it or flip `down` back in `finally`, so the order in which tests run does not matter.
 */
package com.teltalio.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivity;
import com.teltalio.customer.customer.BankActivity;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginSelectCustomerActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.order.FlightOrderActivity;
import com.teltalio.customer.order.HandyOrderActivity;
import com.teltalio.customer.order.RechargeOrderActivity;
import com.teltalio.customer.order.TrainOrderActivity;
import com.teltalio.customer.customer.StartCover;
import com.teltalio.customer.enty.Message;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.tools.AboutActivity;
import com.teltalio.customer.tools.MessageActivity;
import com.teltalio.customer.tools.SearchResultErrorActivity;
import com.teltalio.customer.utils.ui.RefreshListView;
import com.teltalio.customer.tools.QaActivity;
import com.teltalio.customer.tools.SystemSettingActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.util.EncrptUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Shared by every test in the class, so any customer, order or request-log change one test
	 * makes is seen by the tests after it.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		// Runs before each test, so every test starts from the same clock setting, whatever an
		// earlier test chose.
		AppHost.useRealClock();
	}

	@After
	public void logOut() {
		// Clears the login after each test, so the next test's account tab starts logged out;
		// `hubShowsTheCustomerAndActivatesIt` relies on this when it expects the login screen and
		// "￥ 0" before it logs in.
		BaseApplication.delLoginUser();
	}

	/** From the main screen's account tab through the login screens; answers the account tab shown after login. */
	static Activity logIn(String phone, String account, String password) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.drawable.main_tab_account).performClick();
		Activity tab = AppHost.showTab(main);
		tab.findViewById(R.id.tv_login).performClick();
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(tab, LoginActivity.class), phone);
		// A null account picks no row on the customer-selection screen. A phone with several
		// customers needs a name: "13800000002" reaches customer 10000002 with "城西水果店" and
		// 10000003 with "城西水果批发".
		if (account != null) {
			AppHost.click(select, account);
		}
		LoginTest.enterPassword(select, password);
		// A successful password step lands on a fresh `MainActivity`; its account tab is opened
		// again to reach the logged-in hub.
		MainActivity again = AppHost.follow(select, MainActivity.class);
		again.findViewById(R.drawable.main_tab_account).performClick();
		final Activity hub = AppHost.showTab(again);
		// Returning only once the balance from the server's record of the logged-in customer is on
		// screen means the hub has loaded its data before callers click on it.
		waitFor(hub, "￥ " + server.customers.customer(BaseApplication.getLoginUser().getCustomerID()).getString("money"));
		return hub;
	}

	/** Starts the app at its launcher, which stores the system config, and runs it to the main screen. */
	static void startFromTheCover() throws Exception {
		final StartCover cover = Robolectric.buildActivity(StartCover.class).setup().get();
		// Runs until the launcher finishes itself, which is when it hands over to the main screen;
		// a launcher that never finishes ends the wait at its bound.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return cover.isFinishing();
			}
		}, 10000);
		AppHost.follow(cover, MainActivity.class);
	}

	/** Runs the main looper until the screen shows the text. */
	static void waitFor(final Activity activity, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Compares whole text entries, not substrings, so the text must match a view's
				// text exactly.
				return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
			}
		}, 20000);
	}

	/** Runs the main looper until the activity has started another one. */
	static void waitForNext(final Activity activity) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// `peekNextStartedActivity` leaves the intent queued, so a later `follow` or
				// `getNextStartedActivity` can still consume it.
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		}, 20000);
	}

	/** Clears the pay-password keypad of the dialog shown last, types the digits and taps 确定. */
	static void typePayPassword(String digits) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<TextView> keys = AppHost.views(dialog.getWindow().getDecorView(), TextView.class);
		// Six 删 taps first clear up to six digits already typed; then one tap per digit, then 确.
		// For "888888" that is 13 taps: 删 six times, 8 six times, then 确定.
		for (char digit : ("删删删删删删" + digits + "确").toCharArray()) {
			String text = digit == '确' ? "确定" : digit == '删' ? "删除" : String.valueOf(digit);
			for (TextView key : keys) {
				// Only clickable views count, so a label with the same text elsewhere in the
				// dialog is not taken for a key. A character with no matching key is skipped
				// silently.
				if (key.getText().toString().equals(text) && key.isClickable()) {
					key.performClick();
					break;
				}
			}
		}
	}

	@Test
	public void hubShowsTheCustomerAndActivatesIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.drawable.main_tab_account).performClick();
		Activity tab = AppHost.showTab(main);
		int[] entries = { R.id.account_passwd, R.id.account_credit, R.id.account_payhistory, R.id.account_accountdetail,
				R.id.account_consumehistory, R.id.account_message, R.id.account_qa, R.id.account_setting };
		for (int id : entries) {
			tab.findViewById(id).performClick();
			// `getNextStartedActivity` removes the intent it returns, so each loop turn checks the
			// intent started by its own click.
			assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(AppHost.texts(tab.getWindow().getDecorView()).contains("￥ 0"));

		Activity hub = logIn("13800000002", "城西水果批发", "112233");
		// The tab was built before login, so it is resumed by hand to make it reload and show the
		// logged-in customer.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);
		waitFor(tab, "￥ " + server.customers.customer("10000003").getString("money"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.account_profile).getVisibility());
		assertTrue(AppHost.texts(hub.getWindow().getDecorView()).contains("商户状态： 未激活(点击激活)"));
		hub.findViewById(R.id.customer_status).performClick();
		waitFor(hub, "商户状态： 已激活");
		// Activation is checked on both sides: the server's record and the cached login user must
		// both hold status "3".
		assertEquals("3", server.customers.customer("10000003").getString("Status"));
		assertEquals("3", BaseApplication.getLoginUser().getStatus());

		// `screens[i]` is the screen expected for `all[i]`; the two arrays are paired by index and
		// must change together.
		Class<?>[] screens = { PwdManagerActivity.class, CreditInfoActivity.class, PaymentHistoryActivity.class,
				AccountDetialActivity.class, ExpenseHistoryActivity.class, MessageActivity.class, QaActivity.class,
				SystemSettingActivity.class, ShareActivity.class };
		int[] all = { R.id.account_passwd, R.id.account_credit, R.id.account_payhistory, R.id.account_accountdetail,
				R.id.account_consumehistory, R.id.account_message, R.id.account_qa, R.id.account_setting,
				R.id.account_profile };
		// Unlike the logged-out pass, this also clicks `account_profile`, which is visible only
		// after login.
		for (int i = 0; i < all.length; i++) {
			assertEquals(View.VISIBLE, hub.findViewById(all[i]).getVisibility());
			hub.findViewById(all[i]).performClick();
			Intent next = shadowOf(hub).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		assertFalse(hub.isFinishing());
	}

	/** Runs the main looper until a toast shows the text. */
	static void waitForToast(final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
	}

	/**
	 * Sets the text directly, without key events, so only watchers on text changes see the input.
	 */
	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicking the field opens the pay-password keypad dialog, which the next step types on.
	 */
	private static void payField(Activity activity, int id, String digits) {
		activity.findViewById(id).performClick();
		typePayPassword(digits);
	}

	@Test
	public void passwordsChangeAndTheNewOnesWork() throws Exception {
		Activity hub = logIn("13800000002", "城西水果店", "654321");
		hub.findViewById(R.id.account_passwd).performClick();
		PwdManagerActivity pwd = AppHost.follow(hub, PwdManagerActivity.class);
		fill(pwd, R.id.pwd_oldpwd, "000000");
		fill(pwd, R.id.pwd_newpwd, "135790");
		fill(pwd, R.id.pwd_newpwd_again, "135790");
		pwd.findViewById(R.id.pwd_confirm).performClick();
		// A wrong old password must fail with the server's error code and message before the right
		// one is tried on the same screen.
		waitForToast("1503:原密码错误");
		fill(pwd, R.id.pwd_oldpwd, "654321");
		pwd.findViewById(R.id.pwd_confirm).performClick();
		waitForToast("密码修改成功");
		// The server keeps passwords as MD5 strings, so the check hashes the expected plain
		// password the same way.
		assertEquals(EncrptUtil.getMd5String("135790"), server.customers.customer("10000002").getString("password"));

		pwd.findViewById(R.id.paypwd_change).performClick();
		payField(pwd, R.id.paypwd_oldpwd, "888888");
		payField(pwd, R.id.paypwd_newpwd, "246800");
		// The mismatch is deliberate: the screen must clear the repeat field and put the error in
		// its hint instead of calling the server.
		payField(pwd, R.id.paypwd_newpwd_again, "246801");
		pwd.findViewById(R.id.pwd_confirm).performClick();
		TextView again = (TextView) pwd.findViewById(R.id.paypwd_newpwd_again);
		assertEquals("", again.getText().toString());
		assertEquals("两次密码输入不一致", again.getHint().toString());
		payField(pwd, R.id.paypwd_newpwd_again, "246800");
		// Clears the success toast of the login-password change; otherwise
		// `waitForToast("密码修改成功")` would pass at once on that stale toast.
		ShadowToast.reset();
		pwd.findViewById(R.id.pwd_confirm).performClick();
		waitForToast("密码修改成功");
		assertEquals(EncrptUtil.getMd5String("246800"), server.customers.customer("10000002").getString("payPassword"));

		BaseApplication.delLoginUser();
		// Logging in with the new password proves the change took effect, not just that the server
		// stored a new hash.
		logIn("13800000002", "城西水果店", "135790");
		assertEquals("10000002", BaseApplication.getLoginUser().getCustomerID());
		// Puts back the original hashes, because the server is shared and other tests log in as
		// 10000002 with "654321" and pay with "888888".
		server.customers.customer("10000002").put("password", EncrptUtil.getMd5String("654321"))
				.put("payPassword", EncrptUtil.getMd5String("888888"));
	}

	/** Picks the row that shows the text in the drop-down list shown last. */
	private static void choose(String text) {
		// The drop-down is the popup window opened last; its content view is expected to be a
		// `ListView`.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// `getView` builds a fresh, unattached row for each position, and the click goes to
			// the row's own listener. Each row is expected to be a `TextView`.
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row).getText().toString().equals(text)) {
				row.performClick();
				return;
			}
		}
		// Fails the test at once when no row matches, rather than leaving the choice unmade and
		// failing later with a less clear message.
		throw new AssertionError("the list has no " + text);
	}

	@Test
	public void creditInfoIsEditedWithBankSearchPlaceAndPhotos() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_credit).performClick();
		CreditInfoActivity credit = AppHost.follow(hub, CreditInfoActivity.class);
		waitFor(credit, "6222020200112233448");
		assertTrue(AppHost.texts(credit.getWindow().getDecorView()).containsAll(Arrays.asList("城东便利店", "对私账户", "浙江", "杭州")));
		AppHost.click(credit, "编辑");
		EditCustomerInfoActivity edit = AppHost.follow(credit, EditCustomerInfoActivity.class);
		fill(edit, R.id.et_ids, "330102199002020034");
		fill(edit, R.id.et_cardNumber, "6225880137706868");
		// The bank field and the city field carry ids from the resource classes of other modules,
		// not from this app's `R`.
		edit.findViewById(com.teltalio.fastpayment.R.id.bankName).performClick();
		BankActivity bank = AppHost.follow(edit, BankActivity.class);
		waitFor(bank, "招商银行");
		AppHost.pick(bank, "招商银行");
		// Hands the bank picker's result back to the edit screen, which fills in the chosen bank
		// name.
		AppHost.returnResult(edit, bank);
		fill(edit, R.id.et_searchName, "招商银行北京");
		AppHost.click(edit, "查询");
		// "查询" looks up branches matching the search text; the test waits for a branch number from
		// the result before going on.
		waitFor(edit, "308100005019");
		edit.findViewById(com.teltalio.p2p.R.id.city).performClick();
		choose("宁波");
		edit.findViewById(com.teltalio.fastpayment.R.id.accountType).performClick();
		choose("对公账户");
		edit.findViewById(R.id.bankback).performClick();
		AppHost.takePhoto(edit, Color.GREEN);
		waitForToast("银行卡反面照片上传成功！");
		// Checks that the upload request marked the photo as the bank card's back side.
		assertEquals("BankCard", server.lastRequest("uploadphoto").get("type"));
		AppHost.click(edit, "提交修改");
		waitForToast("商户信息修改成功");
		assertTrue(edit.isFinishing());

		JSONObject c = server.customers.customer("10000001");
		JSONObject card = c.getJSONObject("BankCard");
		assertEquals("330102199002020034", c.getString("IDs"));
		assertEquals("6225880137706868", card.getString("CardNumber"));
		assertEquals("招商银行", card.getString("BankName"));
		assertEquals("招商银行北京分行营业部", card.getString("BankAllName"));
		assertEquals("宁波", card.getString("City"));
		// Picking "对公账户" is stored as account type "1".
		assertEquals("1", card.getString("AccountType"));
		// The card record keeps only a key for the back photo; the uploaded file itself must be in
		// the server's file store under that key.
		assertTrue(server.customers.files.containsKey(card.getString("BankCardBackPhoto")));
		// The info screen stayed open under the edit screen, so it is resumed by hand to make it
		// reload the saved data.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(credit);
		waitFor(credit, "6225880137706868");
		assertTrue(AppHost.texts(credit.getWindow().getDecorView()).containsAll(Arrays.asList("330102199002020034", "对公账户", "宁波")));
	}

	@Test
	public void creditInfoEditRejectsABadHolderIdAndNamesAFailedPhoto() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_credit).performClick();
		CreditInfoActivity credit = AppHost.follow(hub, CreditInfoActivity.class);
		// Reads the expected card number from the server rather than a literal, so this test works
		// whatever card another test stored.
		waitFor(credit, server.customers.customer("10000001").getJSONObject("BankCard").getString("CardNumber"));
		AppHost.click(credit, "编辑");
		EditCustomerInfoActivity edit = AppHost.follow(credit, EditCustomerInfoActivity.class);
		fill(edit, R.id.et_searchName, "王府井");
		AppHost.click(edit, "查询");
		waitFor(edit, "102100000072");
		fill(edit, R.id.et_holderIds, "11010519800101");
		// Empties the request log so that a null `lastRequest("updatecreditinfo")` proves the bad
		// id stopped the submit before any request was sent.
		server.requests.clear();
		AppHost.click(edit, "提交修改");
		// A 14-digit holder id fails the local check and puts the error on the field itself.
		assertEquals("请输入正确的持卡人身份证号", ((EditText) edit.findViewById(R.id.et_holderIds)).getError().toString());
		assertEquals(null, server.lastRequest("updatecreditinfo"));

		// With the server down, the photo upload must fail with a toast naming which photo failed;
		// `finally` brings the server back even if the wait times out.
		server.down = true;
		try {
			edit.findViewById(R.id.holderid).performClick();
			AppHost.takePhoto(edit, Color.RED);
			AppHost.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("上传失败");
				}
			}, 20000);
		} finally {
			server.down = false;
		}
		assertEquals("手持身份证照片上传失败！连接中断!", ShadowToast.getTextOfLatestToast());
	}

	/** The customer's orders of one oType on the server. */
	static int orders(String customerID, String oType) {
		int n = 0;
		for (JSONObject order : server.orders.of(customerID)) {
			// `optString` gives "" when an order has no oType, so such orders are counted for no
			// type. Type "0" is what the payment history counts, "1" the expense history.
			n += order.optString("oType").equals(oType) ? 1 : 0;
		}
		return n;
	}

	/** Scrolls the list to its end and pulls it up past the footer, as a finger does. */
	static void pullUp(Activity activity, ListView list) {
		// Jumps to the last row, then lays the activity out so the jump has taken effect before
		// the touches.
		list.setSelection(list.getCount() - 1);
		AppHost.layout(activity);
		long t = SystemClock.uptimeMillis();
		// Four events reuse three y values through `Math.min(i, 2)`: down at 500, move to 499,
		// move to 100, up at 100. Times step by 10 ms from `t`, giving an upward drag of 400 px.
		float[] ys = { 500, 499, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Events are handed to the list's `onTouchEvent` directly, so they bypass dispatch
			// through parent views.
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[Math.min(i, 2)], 0));
		}
	}

	/** Opens the calendar from the history screen's header and picks the day. */
	static void pickDay(Activity history, String day) throws Exception {
		history.findViewById(com.teltalio.fastpayment.R.id.tvHeaderRight).performClick();
		CalendarActivity calendar = AppHost.follow(history, CalendarActivity.class);
		// The day is parsed as "yyyy-MM-dd" in the default time zone, and the calendar's click
		// handler is called directly with the resulting date.
		calendar.OnItemClick(new SimpleDateFormat("yyyy-MM-dd").parse(day));
		AppHost.returnResult(history, calendar);
	}

	static <T extends Activity> T openRow(Activity list, String row, Class<T> type) throws Exception {
		AppHost.pick(list, row);
		return AppHost.follow(list, type);
	}

	@Test
	public void paymentHistoryPagesFiltersByDayAndOpensARechargeOrder() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_payhistory).performClick();
		PaymentHistoryActivity history = AppHost.follow(hub, PaymentHistoryActivity.class);
		// The header total must equal the server's count of type "0" orders for the customer,
		// while the list first shows 11 rows.
		int total = orders("10000001", "0");
		waitFor(history, "共(" + total + ")条");
		ListView list = (ListView) history.findViewById(R.id.payment_history_list);
		assertEquals(11, list.getAdapter().getCount());
		pullUp(history, list);
		// Waits until the pull-up has asked the server for page 2; the short settle that follows
		// lets the response reach the adapter before the rows are counted.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastRequest("orderquery").get("orderPage").equals("2");
			}
		}, 20000);
		AppHost.settle(300);
		assertEquals(total, list.getAdapter().getCount());

		pickDay(history, "2026-12-03");
		waitFor(history, "共(1)条");
		// Picking a day sends it as the query's start time at midnight, "2026-12-03 00:00:00".
		assertEquals("2026-12-03 00:00:00", server.lastRequest("orderquery").get("startTime"));
		assertTrue(AppHost.texts(history.getWindow().getDecorView()).contains("2026年12月03日"));
		// Empties the request log, so a later `/files/Sign_` request can only have come from the
		// order screen opened next.
		server.requests.clear();
		RechargeOrderActivity order = openRow(history, "账户充值", RechargeOrderActivity.class);
		waitFor(order, "银行卡号: 6217****0002");
		assertTrue(AppHost.texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("交易名称: 账户充值",
				"交易金额: 300.00", "积分: 30", "手续 费: 1.50", "交易状态: 交易成功", "交易时间: 2026-12-03 15:00:00")));
		// The order screen must also fetch a file whose path starts with "/files/Sign_".
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lastPathStarts("/files/Sign_");
			}
		}, 20000);
	}

	/** Whether the server was asked for a path that starts with the prefix. */
	static boolean lastPathStarts(String prefix) {
		// Scans under the list's monitor, so any code that adds requests while holding the same
		// lock cannot change the list mid-scan.
		synchronized (server.requests) {
			for (java.util.Map<String, String> r : server.requests) {
				// Requests without a "path" entry are skipped instead of causing a null
				// dereference.
				if (r.get("path") != null && r.get("path").startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void expenseHistoryShowsAnEmptyDayAndOpensHandyAndFlightOrders() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_consumehistory).performClick();
		ExpenseHistoryActivity history = AppHost.follow(hub, ExpenseHistoryActivity.class);
		waitFor(history, "共(" + orders("10000001", "1") + ")条");
		pickDay(history, "2026-11-30");
		waitFor(history, "2026年11月30日");
		// The empty day shows no "共(...)条" change until the reply comes back, so the wait is on
		// the request's start time, followed by a settle that lets the empty reply be applied.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "2026-11-30 00:00:00".equals(server.lastRequest("orderquery").get("startTime"));
			}
		}, 20000);
		AppHost.settle(500);
		assertTrue(AppHost.texts(history.getWindow().getDecorView()).contains("共(0)条"));
		// An empty day must show the "no records" view, not just a zero count.
		assertEquals(View.VISIBLE, history.findViewById(R.id.payment_history_no).getVisibility());

		pickDay(history, "2026-12-04");
		waitFor(history, "共(2)条");
		FlightOrderActivity flight = openRow(history, "机票", FlightOrderActivity.class);
		waitFor(flight, "航班编号: CA1501");
		assertTrue(AppHost.texts(flight.getWindow().getDecorView()).contains("出发日期: 2026-12-20"));
		// Joins all texts into one string because the airport and time may be spread over views,
		// so a substring check is used here.
		assertTrue(AppHost.texts(flight.getWindow().getDecorView()).toString().contains("出发机场: 首都机场 T3(2026-12-20 08:30)"));
		pickDay(history, "2026-12-02");
		waitFor(history, "共(1)条");
		HandyOrderActivity handy = openRow(history, "手机充值", HandyOrderActivity.class);
		waitFor(handy, "充值号码: 13900001111");
	}

	@Test
	public void anUnpaidTrainTicketIsPaidAndThenRefunded() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		// Takes the balance before paying, so the check below holds for whatever balance earlier
		// tests left.
		BigDecimal balance = new BigDecimal(server.customers.customer("10000001").getString("money"));
		hub.findViewById(R.id.account_consumehistory).performClick();
		ExpenseHistoryActivity history = AppHost.follow(hub, ExpenseHistoryActivity.class);
		pickDay(history, "2026-12-04");
		waitFor(history, "共(2)条");
		final TrainOrderActivity train = openRow(history, "火车票", TrainOrderActivity.class);
		waitFor(train, "出票状态: 未出票");
		assertTrue(AppHost.texts(train.getWindow().getDecorView()).containsAll(Arrays.asList("车次编号: G101",
				"出发车站: 北京南", "到达车站: 上海虹桥", "乘客姓名: 张伟")));
		AppHost.click(train, "立即支付");
		typePayPassword("888888");
		waitFor(train, "出票状态: 已出票");
		// Paying must take exactly 553.00 from the server-side balance. `BigDecimal.equals` also
		// compares scale, so the stored money string must keep the scale of the subtraction, for
		// example "1000.00" − "553.00" = "447.00".
		assertEquals(balance.subtract(new BigDecimal("553.00")),
				new BigDecimal(server.customers.customer("10000001").getString("money")));
		// After the status refresh the train details must appear once, not be added a second time.
		assertEquals(1, java.util.Collections.frequency(AppHost.texts(train.getWindow().getDecorView()), "车次编号: G101"));

		AppHost.click(train, "申請退票");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A wrong pay password must be refused with a toast, and the refund is then asked for
		// again from the start.
		typePayPassword("123123");
		waitForToast("支付密码错误");
		AppHost.click(train, "申請退票");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		typePayPassword("888888");
		waitFor(train, "出票状态: 退票中");
		assertEquals("申请提交成功,敬请等待处理!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, java.util.Collections.frequency(AppHost.texts(train.getWindow().getDecorView()), "车次编号: G101"));
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		}, 20000);
	}

	@Test
	public void aPullUpAfterAFailedFirstLoadShowsThePageWithoutACrash() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		// Keeps the server down while all three history screens open, so each first load fails.
		// The 1500 ms settle lets those failures arrive before the server comes back.
		server.down = true;
		hub.findViewById(R.id.account_payhistory).performClick();
		PaymentHistoryActivity payments = AppHost.follow(hub, PaymentHistoryActivity.class);
		hub.findViewById(R.id.account_consumehistory).performClick();
		ExpenseHistoryActivity expenses = AppHost.follow(hub, ExpenseHistoryActivity.class);
		hub.findViewById(R.id.account_accountdetail).performClick();
		AccountDetialActivity flow = AppHost.follow(hub, AccountDetialActivity.class);
		AppHost.settle(1500);
		server.down = false;
		// After the failed first load, a pull-up must load the data and show the full count
		// without crashing.
		pullUp(payments, (ListView) payments.findViewById(R.id.payment_history_list));
		waitFor(payments, "共(" + orders("10000001", "0") + ")条");
		pullUp(expenses, (ListView) expenses.findViewById(R.id.payment_history_list));
		waitFor(expenses, "共(" + orders("10000001", "1") + ")条");
		pullUp(flow, (ListView) flow.findViewById(R.id.account_detial_all_list));
		AppHost.settle(1500);
		assertFalse(flow.isFinishing());
	}

	@Test
	public void accountFlowShowsItsThreeTabsPagesAndOpensAnOrder() throws Exception {
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_accountdetail).performClick();
		AccountDetialActivity flow = AppHost.follow(hub, AccountDetialActivity.class);
		int all = server.orders.of("10000001").size();
		RefreshListView allList = (RefreshListView) flow.findViewById(R.id.account_detial_all_list);
		waitForRows(allList, 9);
		assertTrue(AppHost.texts(flow.getWindow().getDecorView()).contains("+100.0 元"));
		// A pull-up while the server is down must add no rows, so the paging loop below still
		// starts at page 2.
		server.down = true;
		pullUp(flow, allList);
		AppHost.settle(1000);
		server.down = false;
		// Pages hold 8 rows, and while more remain the list counts one extra row, which is why
		// page 1 shows 9. For 20 orders: page 2 expects min(16, 20) + 1 = 17 rows, page 3 expects
		// 20, and the loop stops at page 4 because 24 is not below 20.
		for (int page = 2; (page - 1) * 8 < all; page++) {
			pullUp(flow, allList);
			waitForRows(allList, Math.min(page * 8, all) + (page * 8 < all ? 1 : 0));
		}
		// Once every order is shown, the list must refuse further pull-ups.
		assertFalse(allList.canPullUp());

		flow.findViewById(R.id.income).performClick();
		RefreshListView in = (RefreshListView) flow.findViewById(R.id.account_detial_income_list);
		waitForRows(in, 9);
		// The income tab queries trade details with oType "1".
		assertEquals("1", server.lastRequest("tradeDetail").get("oType"));
		flow.findViewById(R.id.expense).performClick();
		RefreshListView out = (RefreshListView) flow.findViewById(R.id.account_detial_out_list);
		// Same page rule for the expense tab: at most 8 rows, plus one while more type "1" orders
		// remain.
		waitForRows(out, Math.min(orders("10000001", "1"), 8) + (orders("10000001", "1") > 8 ? 1 : 0));
		assertTrue(AppHost.texts(out).contains("-50.0 元"));
		AppHost.pick(flow, "手机充值");
		waitForNext(flow);
		HandyOrderActivity handy = AppHost.follow(flow, HandyOrderActivity.class);
		waitFor(handy, "充值号码: 13900001111");
	}

	@Test
	public void withdrawFromTheHomeScreenLowersTheBalanceAndRefusesMoreThanIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		// Choosing withdraw while logged out goes through login, then the products screen, which
		// starts the withdraw screen by itself.
		AppHost.click(home, "余额退款");
		LoginSelectCustomerActivity select = LoginTest.enterPhone(AppHost.follow(home, LoginActivity.class), "13800000001");
		LoginTest.enterPassword(select, "123456");
		ProductsActivity products = AppHost.follow(select, ProductsActivity.class);
		waitForNext(products);
		final ExtractionActivity withdraw = AppHost.follow(products, ExtractionActivity.class);
		JSONObject c = server.customers.customer("10000001");
		String card = c.getJSONObject("BankCard").getString("CardNumber");
		// The card is shown masked as its first four digits, four stars and its last four;
		// "6222020200112233448" becomes "6222****3448".
		waitFor(withdraw, card.substring(0, 4) + "****" + card.substring(card.length() - 4));
		BigDecimal balance = new BigDecimal(c.getString("money"));
		assertTrue(AppHost.texts(withdraw.getWindow().getDecorView()).contains(c.getString("money")));
		// Opening the withdraw screen must query the account with a "LastTimeDeal" field.
		assertTrue(server.lastRequest("validquery").containsKey("LastTimeDeal"));

		fill(withdraw, R.id.tixian_size_edit, "100");
		AppHost.click(withdraw, "立即提现");
		typePayPassword("888888");
		waitForNext(withdraw);
		ExtractionSuccessActivity done = AppHost.follow(withdraw, ExtractionSuccessActivity.class);
		// Withdrawing 100 lowers the server balance by exactly 100.
		assertEquals(balance.subtract(new BigDecimal(100)), new BigDecimal(c.getString("money")));
		// The new withdrawal is expected as the customer's first order, with code "2", and its id
		// must appear on the success screen.
		JSONObject order = server.orders.of("10000001").get(0);
		assertEquals("2", order.getString("code"));
		String texts = AppHost.texts(done.getWindow().getDecorView()).toString();
		assertTrue(texts, texts.contains(order.getString("orderId")) && texts.contains("100.00") && texts.contains("城东便利店"));

		// An amount larger than the balance leads to the error screen and must leave the balance
		// unchanged.
		fill(withdraw, R.id.tixian_size_edit, "999999");
		AppHost.click(withdraw, "立即提现");
		typePayPassword("888888");
		waitForNext(withdraw);
		SearchResultErrorActivity error = AppHost.follow(withdraw, SearchResultErrorActivity.class);
		assertTrue(AppHost.texts(error.getWindow().getDecorView()).toString().contains("余额不足"));
		assertEquals(balance.subtract(new BigDecimal(100)), new BigDecimal(c.getString("money")));
	}

	/** The text of the QR code the view shows. */
	private static String qr(View view) throws Exception {
		// The QR code is read from the view's background, which must be a `BitmapDrawable`.
		Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Converts the ARGB pixels to luminance, binarizes them and decodes; ZXing throws when the
		// image holds no readable code, which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}

	@Test
	public void shareShowsThePromotionAndDownloadCodesAndFillsTheMessage() throws Exception {
		// The app is started from the launcher first, so the system config it stores is in place
		// before the share screen builds its codes.
		startFromTheCover();
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_profile).performClick();
		ShareActivity share = AppHost.follow(hub, ShareActivity.class);
		String promotion = "D0141201000001";
		assertEquals(promotion, qr(share.findViewById(R.id.profile_qr)));
		// The download button switches the same QR view from the promotion number to the app
		// download address on the server.
		share.findViewById(R.id.profile_down).performClick();
		String android = server.address() + "/apk/app.apk";
		assertEquals(android, qr(share.findViewById(R.id.profile_qr)));
		share.findViewById(R.id.profile_tv_share).performClick();
		// Sharing starts an SMS intent; its "sms_body" must hold both the promotion number and the
		// download address.
		String sms = shadowOf(share).getNextStartedActivity().getStringExtra("sms_body");
		assertTrue(sms, sms.startsWith("我的推广号：" + promotion) && sms.contains("安卓版应用下载地址:" + android));
	}

	private static void confirm(String button) {
		AppHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
		for (TextView view : AppHost.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
			// "ok" clicks the view with id `btn_ok`; any other word clicks the view with id
			// `btn_cancel`. Every matching view in the latest dialog is clicked.
			if (view.getId() == (button.equals("ok") ? R.id.btn_ok : R.id.btn_cancel)) {
				view.performClick();
			}
		}
	}

	@Test
	public void messagesAreReadDeletedClearedAndKeptAndQaAndActivitiesShow() throws Exception {
		// Marks external storage as mounted for the message screen. The later check on a newly
		// built `MessageActivity` depends on state the first one left behind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_message).performClick();
		ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		MessageActivity messages = controller.get();
		waitFor(messages, "费率调整");
		assertTrue(AppHost.texts(messages.getWindow().getDecorView()).contains("系统维护通知"));
		// A pause and resume must not load the list again on top of itself: it still holds exactly
		// 2 messages.
		controller.pause().resume();
		AppHost.settle(1000);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		assertEquals(2, list.getAdapter().getCount());
		AppHost.pick(messages, "费率调整");
		assertTrue(AppHost.texts(messages.getWindow().getDecorView()).contains("刷卡收款费率自明年起调整为0.5%。"));
		// With the message detail open, a volume-up key must leave the detail visible.
		messages.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(View.VISIBLE, messages.findViewById(R.id.message_detial_layout).getVisibility());
		messages.findViewById(R.id.message_detial_del).performClick();
		confirm("ok");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting from the detail view removes the message from the list at once.
		assertEquals(1, list.getAdapter().getCount());
		messages.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(messages.isFinishing());
		controller.pause().stop().destroy();
		// A new `MessageActivity` must list only the message that was not deleted, so the deletion
		// outlasts the destroyed activity.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		AppHost.settle(1000);
		assertEquals(Arrays.asList("系统维护通知"), texts(again, R.id.message_list));
		ListView kept = (ListView) again.findViewById(R.id.message_list);
		// Lays the activity out so the list has child views for `getChildAt(0)` to return.
		AppHost.layout(again);
		kept.getChildAt(0).findViewById(R.id.message_item_del).performClick();
		// Cancelling the per-item delete keeps the message; the header button confirmed with "ok"
		// then clears every message, leaving 0 rows.
		confirm("cancel");
		again.findViewById(com.teltalio.fastpayment.R.id.tvHeaderRight).performClick();
		confirm("ok");
		assertEquals(0, kept.getAdapter().getCount());

		hub.findViewById(R.id.account_qa).performClick();
		QaActivity qa = AppHost.follow(hub, QaActivity.class);
		waitFor(qa, "忘记支付密码怎么办？");
		ActivityActivity activities = Robolectric.buildActivity(ActivityActivity.class).setup().get();
		waitFor(activities, "充值送积分");
		// The activities screen asks for messages with pType "2".
		assertEquals("2", server.lastRequest("messagequery").get("pType"));
	}

	/** The titles of the list's rows. */
	private static List<String> texts(Activity activity, int listId) {
		List<String> titles = new java.util.ArrayList<String>();
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item must be a `Message`; the list's title is taken from each item,
			// not from the row views.
			titles.add(((Message) list.getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void settingsSignInUpdateShowAboutCallAndLogOut() throws Exception {
		startFromTheCover();
		Activity hub = logIn("13800000001", null, "123456");
		hub.findViewById(R.id.account_setting).performClick();
		SystemSettingActivity settings = AppHost.follow(hub, SystemSettingActivity.class);
		// Empties the request log, so the sign-in request checked below is one this screen sent.
		server.requests.clear();
		AppHost.click(settings, "签到");
		waitForToast("签到成功");
		assertEquals("10000001", server.lastRequest("signin").get("CustomerID"));
		AppHost.click(settings, "IC卡参数更新");
		waitForToast("更新成功");
		AppHost.click(settings, "版本更新");
		waitForToast("已是最新版本");
		// The version check must have fetched a path starting with "/apk/sht.version" before
		// reporting the app is current.
		assertTrue(lastPathStarts("/apk/sht.version"));
		AppHost.click(settings, "关于");
		AboutActivity about = AppHost.follow(settings, AboutActivity.class);
		assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains("掌上支付为商户提供收单、充值、缴费和理财服务。"));
		AppHost.click(settings, "联系客服");
		// "联系客服" asks for confirmation first; only after "ok" is the dial intent for
		// "tel:4000000000" started.
		confirm("ok");
		Intent dial = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());

		AppHost.click(settings, "退出登录");
		// Logging out finishes the settings screen and clears the login.
		confirm("ok");
		assertTrue(settings.isFinishing());
		assertFalse(BaseApplication.isLogin());
		// The hub is resumed by hand so it refreshes and shows the logged-out prompt and a zero
		// balance.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
		assertTrue(AppHost.texts(hub.getWindow().getDecorView()).containsAll(Arrays.asList("您还未登录，登录后查看账户信息", "￥ 0")));
	}
}
