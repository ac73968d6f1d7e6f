package com.teltalio.customer.tools.fastrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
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
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		ShadowToast.reset();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
		PayService.setPaid(false);
	}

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
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AppHost.click(home, "快捷充值");
		LoginActivity login = AppHost.follow(home, LoginActivity.class);
		com.teltalio.customer.login.LoginSelectCustomerActivity select = LoginTest.enterPhone(login, "13800000001");
		LoginTest.enterPassword(select, "123456");
		ProductsActivity products = AppHost.follow(select, ProductsActivity.class);
		waitForRows(products);
		AppHost.pick(products, channel);
		FastpaymentActivity fast = AppHost.follow(products, FastpaymentActivity.class);
		for (char key : amount.toCharArray()) {
			AppHost.click(fast, String.valueOf(key));
		}
		AppHost.click(fast, "确定");
		return fast;
	}

	/** The finished child hands its result back and is destroyed, as on a device. */
	static void back(Activity parent, Activity child) {
		AppHost.returnResult(parent, child);
		ReflectionHelpers.callInstanceMethod(child, "performDestroy");
		ShadowLooper.idleMainLooper();
	}

	private static String balance() {
		return server.customers.customer("10000001").optString("money");
	}

	private static JSONObject lastOrder() {
		return server.orders.of("10000001").get(0);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void fillCard(Activity form) {
		type(form, R.id.cardHolder, "王小明");
		type(form, R.id.ids, "11010519491231002X");
		type(form, R.id.mobile, "13800000001");
	}

	/** Picks the bank from the bank list that the form opens. */
	private static void chooseBank(Activity form, Class<? extends SupportBankActivity> list, String bank) throws Exception {
		form.findViewById(R.id.bankName).performClick();
		SupportBankActivity banks = waitFor(form, list);
		waitForRows(banks);
		AppHost.pick(banks, bank);
		back(form, banks);
	}

	/** The SMS code the server sent to the card's phone, typed in, and 支付. */
	private static void payWithSms(final YJPayOrder pay) throws Exception {
		pay.findViewById(R.id.regetbn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lastOrder().has("smsCode") && !pay.findViewById(R.id.regetbn).isEnabled();
			}
		});
		type(pay, R.id.verifyCode, lastOrder().optString("smsCode"));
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
		waitForRows(main);
		assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("622202******3445"));
		assertEquals("100.00", ((TextView) main.findViewById(R.id.money)).getText().toString());
		main.findViewById(R.id.bind).performClick();
		YJBankCardInfoActivity form = AppHost.follow(main, YJBankCardInfoActivity.class);
		chooseBank(form, SupportBankActivity.class, "中国银行");
		type(form, R.id.cardnumber, "6217000000001234560");
		fillCard(form);
		form.findViewById(R.id.next).performClick();
		YJPayOrder pay = waitFor(form, YJPayOrder.class);
		assertEquals("17", lastOrder().optString("code"));
		assertEquals("6217000000001234560", lastOrder().getJSONObject("card").optString("CardNumber"));
		payWithSms(pay);

		assertTrue(form.isFinishing());
		assertTrue(main.isFinishing());
		AppHost.returnResult(fast, main);
		AppHost.follow(fast, TopUpSucceedActivity.class);
		assertEquals(before.add(new BigDecimal("100")), new BigDecimal(balance()));
		assertEquals("充值成功", lastOrder().optString("statusName"));
		assertEquals("6217000000001234560", server.payments.boundCards.get(server.payments.boundCards.size() - 1).optString("CardNumber"));
	}

	@Test
	public void rechargeWithTheCardReadByTheReaderThroughChinaBank() throws Exception {
		BigDecimal before = new BigDecimal(balance());
		FastpaymentActivity fast = enterAmount("中行刷卡充值", "50");
		final ChinaBankActivity form = waitFor(fast, ChinaBankActivity.class);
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
		back(form, pay);

		assertTrue(form.isFinishing());
		AppHost.returnResult(fast, form);
		AppHost.follow(fast, TopUpSucceedActivity.class);
		assertEquals(before.add(new BigDecimal("50")), new BigDecimal(balance()));
		assertEquals("招商银行", lastOrder().getJSONObject("card").optString("BankName"));
	}
}
