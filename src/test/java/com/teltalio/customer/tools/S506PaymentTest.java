/*
 * Pays through the S506 card reader under Robolectric in four cases: a chip-card recharge for
 * customer 10000009, the amount data sent to the chip card, a read error that must stop the
 * reader's traffic, and a stripe-card balance query. The class registers the Speaker and RealSleep
 * shadows of S506Reader. Its own waitFor sleeps and idles the main looper in equal 20 ms steps, so
 * the app's reader timeouts run in real time. openRecharge and payWithTheChipCard chain the
 * screens through CardPaymentTest helpers, then plug the reader in and wait for the card-type
 * dialog. After each test the card is removed and the user logged out.
 */
package com.teltalio.customer.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.fragment.PayActivity;

import com.teltalio.pay.config.FileServer;

import java.math.BigDecimal;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AppHost;
import standin.S506Reader;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { S506Reader.Speaker.class, S506Reader.RealSleep.class })
public class S506PaymentTest {
	// Started once and shared by every test of the class.
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
	}

	@After
	public void logOut() {
		// Removing the card as well as logging out keeps a card inserted in one test from being
		// seen by the next.
		S506Reader.removeICCard();
		BaseApplication.delLoginUser();
	}

	/** Runs the main looper at the pace of real time (the reader's timeouts are the app's own) until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The 60000 ms limit is measured on the wall clock, not on the looper's clock.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			// Sleeping 20 ms and then idling the looper for the same 20 ms keeps the looper's
			// clock and the real clock moving together. Delays the app posts therefore fire about
			// when they would on a device.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Matches any text under the decor view that contains the wanted text, not only
				// one equal to it, so a longer message holding it also counts.
				for (String shown : AppHost.texts(activity.getWindow().getDecorView())) {
					if (shown.contains(text)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** From the main screen to the recharge screen with the S506 reader plugged in and the card type asked. */
	static AccountRechargeActivity openRecharge(String amount) throws Exception {
		Activity products = CardPaymentTest.openTile("商户收单", "13800000009");
		PayActivity pay = AppHost.follow(products, PayActivity.class);
		CardPaymentTest.type(pay, amount);
		AccountRechargeActivity recharge = AppHost.follow(pay, AccountRechargeActivity.class);
		// The reader is plugged in only after AccountRechargeActivity is up, with a device number
		// and the server's main key.
		S506Reader.plugIn("5060000000000001", server.customers.mainKey());
		// ProgressDialog is itself an AlertDialog, so it is excluded; the wait ends on the showing
		// card-type question, not on a progress spinner.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return recharge;
	}

	/** Recharges the amount with the chip card in the S506 and its PIN, up to 付款成功. */
	private static AccountRechargeActivity payWithTheChipCard(String amount) throws Exception {
		AccountRechargeActivity recharge = openRecharge(amount);
		// The chip card is inserted before the positive button is pressed, so the card is present
		// when the app starts reading.
		S506Reader.insertICCard(CardPaymentTest.CHIP, "01", CardPaymentTest.AID, CardPaymentTest.AC_KEY);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The PIN prompt appears once the card has been read, and the six digits are then typed
		// through CardPaymentTest.type.
		waitForText(recharge, "请输入6位银行卡密码");
		CardPaymentTest.type(recharge, "246810");
		waitForText(recharge, "付款成功");
		return recharge;
	}

	@Test
	public void rechargeWithAChipCardThroughS506() throws Exception {
		BigDecimal before = CardPaymentTest.money(server.customers.customer("10000009"));
		AccountRechargeActivity recharge = payWithTheChipCard("80");

		// ISIC 1 marks the recharge request as a chip-card one.
		assertEquals("1", server.lastRequest("recharge").get("ISIC"));
		assertEquals(before.add(new BigDecimal("80")), CardPaymentTest.money(server.customers.customer("10000009")));
		// TC must be the last cryptogram the reader handed out, and the terminal status stored
		// with the last deal must read 9B027800.
		assertEquals("TC", S506Reader.lastCryptogram);
		assertEquals("9B027800", new JSONObject(FileServer.getInstance(recharge).usedLastDealData()).getString("tsi"));
	}

	@Test
	public void theChipCardIsAskedForTheAmountToTheCent() throws Exception {
		payWithTheChipCard("19.99");
		String icData = server.lastRequest("recharge").get("ICData");
		// 9F02 is the EMV Amount, Authorised tag; its length 06 holds the BCD digits 000000001999.
		// The typed 19.99 therefore reaches the card as 1999 cents with no rounding.
		assertTrue(icData, icData.contains("9F0206000000001999"));
	}

	@Test
	public void aCardReadErrorStopsTheReadersTimer() throws Exception {
		AccountRechargeActivity recharge = openRecharge("80");
		// This card has other data and another AID than CHIP, and the test expects the app to
		// report a read failure for it.
		S506Reader.insertICCard("5411111111111111=30122201234", "01", "A0000000041010", CardPaymentTest.AC_KEY);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(recharge, "读卡失败！请重新插拔设备");
		// The APDU count is taken at the failure, then 7000 ms of real time pass with the looper
		// running. An unchanged count shows that nothing more was sent to the card.
		int sent = S506Reader.apdus;
		final long end = System.currentTimeMillis() + 7000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(sent, S506Reader.apdus);
	}

	@Test
	public void theBalanceOfAStripeCardReadThroughS506() throws Exception {
		Activity products = CardPaymentTest.openTile("余额查询", "13800000009");
		QueryCardBalanceActivity query = AppHost.follow(products, QueryCardBalanceActivity.class);
		S506Reader.plugIn("5060000000000001", server.customers.mainKey());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the card-type list is chosen before confirming, and a swipe with STRIPE track
		// data follows.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		S506Reader.swipeCard(null, CardPaymentTest.STRIPE, null);
		waitForText(query, "请输入6位银行卡密码");
		CardPaymentTest.type(query, "123456");
		// The expected text is the card's balance as stored in server.cards followed by 元. The
		// query request must also carry the swiped data as T2.
		waitForText(query, server.cards.cards.get("6222021234567890123").getString("balance") + " 元");
		assertEquals(CardPaymentTest.STRIPE, server.lastRequest("bankcardquery").get("T2"));
	}
}
