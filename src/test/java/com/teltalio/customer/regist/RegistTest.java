/*
 * Tests registration end to end. From the login screen's 注册 the flow goes to the customer-type
 * choice and, when a reader is used, to the reader screen. The form comes next and then the
 * bank-card screen, and the new account finally logs in. Each step is a started activity that the
 * test follows, and results from pickers are passed back with AppHost.returnResult. The test
 * checks what was saved through server.customers: the customer record, its files and its bank
 * card. The real clock is used in every test, and any logged-in user is cleared after each one.
 */
package com.teltalio.customer.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.BankActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.zykj.R;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {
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
		BaseApplication.delLoginUser();
	}

	/**
	 * Sets the field by id; an id that is not an EditText makes the cast throw.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Linear scan that returns the first customer whose MobilePhone matches, or null if none does.
	 * optString gives "" for a missing field, so records without a phone are skipped rather than
	 * throwing.
	 */
	private static JSONObject customerWithPhone(String phone) {
		for (JSONObject c : server.customers.customers.values()) {
			if (c.optString("MobilePhone").equals(phone)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Waits until the screen calls finish, which the form and bank screens do only after the
	 * server has accepted their data.
	 */
	private static void waitUntilFinished(final Activity activity) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		}, 20000);
	}

	/** From the login screen's 注册 to the registration form, with or without a reader. */
	private static RegistActivity openForm(boolean withReader) throws Exception {
		// With no_device checked, btnJoin goes straight to the form. Otherwise the reader screen
		// opens and waits for a reader, plugged here with serial ME11A0000002 and the server's
		// main key, and then opens the form.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AppHost.click(login, "注册");
		RegistSelectCustomerTypeActivity types = AppHost.follow(login, RegistSelectCustomerTypeActivity.class);
		if (!withReader) {
			types.findViewById(R.id.no_device).performClick();
			types.findViewById(R.id.btnJoin).performClick();
			return AppHost.follow(types, RegistActivity.class);
		}
		types.findViewById(R.id.btnJoin).performClick();
		final RegistReadSwiperActivity reader = AppHost.follow(types, RegistReadSwiperActivity.class);
		AppHost.plugReader("ME11A0000002", server.customers.mainKey());
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(reader).peekNextStartedActivity() != null;
			}
		}, 20000);
		return AppHost.follow(reader, RegistActivity.class);
	}

	/** Fills the form, takes the three ID photos and confirms; returns the bank screen. */
	private static RegistBankActivity register(RegistActivity form, String phone) throws Exception {
		type(form, R.id.et_customerName, "城南五金店");
		type(form, R.id.et_passwd, "246810");
		type(form, R.id.et_passwd2, "246810");
		type(form, R.id.et_mobilePhone, phone);
		type(form, R.id.et_ids, "11010519491231002X");
		type(form, R.id.et_PromotionMobilePhone, "13800000001");
		// Each photo slot is clicked and then given a photo of its own colour. i = 0, 1 and 2 give
		// red values 0, 40 and 80, so the three images differ.
		int[] slots = { R.id.holderid, R.id.idsfont, R.id.idsback };
		for (int i = 0; i < slots.length; i++) {
			form.findViewById(slots[i]).performClick();
			AppHost.takePhoto(form, Color.rgb(40 * i, 120, 200));
		}
		// The pause lets the taken photos be handled before confirm; the form finishes only once
		// the server has registered the customer.
		AppHost.settle(1500);
		form.findViewById(com.teltalio.p2p.R.id.confirm).performClick();
		waitUntilFinished(form);
		return AppHost.follow(form, RegistBankActivity.class);
	}

	@Test
	public void registerWithoutAReaderThenLogIn() throws Exception {
		RegistBankActivity bank = register(openForm(false), "13700000001");
		JSONObject customer = customerWithPhone("13700000001");
		// Registered without a reader, the serial is stored empty. The back-of-ID photo is saved
		// on the server under the name kept in IDsBackPhoto.
		assertEquals("", customer.getString("POSSerial"));
		assertTrue(server.customers.files.containsKey(customer.getString("IDsBackPhoto")));

		bank.findViewById(R.id.tv_bankname).performClick();
		final BankActivity banks = AppHost.follow(bank, BankActivity.class);
		// The bank list arrives from the server, so picking waits until the ListView has an
		// adapter.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) banks.findViewById(com.teltalio.fastpayment.R.id.list)).getAdapter() != null;
			}
		}, 20000);
		AppHost.pick(banks, "招商银行");
		// Hands the picked bank back to the bank screen as the picker's result.
		AppHost.returnResult(bank, banks);
		bank.findViewById(R.id.tv_area).performClick();
		ProviceActivity provinces = AppHost.follow(bank, ProviceActivity.class);
		AppHost.settle(500);
		AppHost.pick(provinces, "浙江");
		CityActivity cities = AppHost.follow(provinces, CityActivity.class);
		AppHost.pick(cities, "宁波");
		// Results pass inside out: the city goes back to the province screen, which then returns
		// both to the bank screen, shown there as 浙江-宁波.
		AppHost.returnResult(provinces, cities);
		AppHost.returnResult(bank, provinces);
		assertEquals("浙江-宁波", ((TextView) bank.findViewById(R.id.tv_area)).getText().toString());
		type(bank, R.id.et_cardNumber, "6222021234567800010");
		type(bank, R.id.et_holderName, "张三");
		type(bank, R.id.et_holderIds, "11010519491231002X");
		type(bank, R.id.holderPhone, "13700000001");
		bank.findViewById(R.id.bankfont).performClick();
		AppHost.takePhoto(bank, Color.GREEN);
		bank.findViewById(R.id.bankback).performClick();
		AppHost.takePhoto(bank, Color.BLUE);
		AppHost.settle(1000);
		bank.findViewById(com.teltalio.p2p.R.id.confirm).performClick();
		waitUntilFinished(bank);
		// The customer JSON is the same object the server updated, so the saved card can be read
		// from it directly.
		JSONObject card = customer.getJSONObject("BankCard");
		assertEquals("6222021234567800010", card.getString("CardNumber"));
		assertEquals("张三", card.getString("HolderName"));
		assertEquals("浙江", card.getString("Province"));
		assertEquals("宁波", card.getString("City"));
		assertEquals("招商银行", card.getString("BankName"));

		LoginActivity login = AppHost.follow(bank, LoginActivity.class);
		// The new account logs in with the password set on the form, and its name and ID become
		// the login user.
		LoginTest.enterPassword(LoginTest.enterPhone(login, "13700000001"), "246810");
		assertEquals(customer.getString("CustomerID"), BaseApplication.getLoginUser().getCustomerID());
		assertEquals("城南五金店", BaseApplication.getLoginUser().getCustomerName());
	}

	@Test
	public void registerWithAReaderStoresItsSerial() throws Exception {
		RegistActivity form = openForm(true);
		// The reader step passes the serial to the form in its intent, and registration stores it
		// together with the DeviceModel "ME11".
		assertEquals("ME11A0000002", form.getIntent().getStringExtra("POSSerial"));
		register(form, "13700000002");
		JSONObject customer = customerWithPhone("13700000002");
		assertEquals("ME11A0000002", customer.getString("POSSerial"));
		assertEquals("ME11", customer.getString("DeviceModel"));
	}

	@Test
	public void badInputIsMarkedOnItsField() throws Exception {
		RegistActivity form = openForm(false);
		type(form, R.id.et_customerName, "城南五金店");
		type(form, R.id.et_passwd, "246810");
		// Validation stops at the first bad field. The mismatched second password is marked first;
		// once it is fixed, the ID number on et_ids is marked instead.
		type(form, R.id.et_passwd2, "246811");
		type(form, R.id.et_mobilePhone, "13700000003");
		type(form, R.id.et_ids, "110105194912310021");
		type(form, R.id.et_PromotionMobilePhone, "13800000001");
		form.findViewById(com.teltalio.p2p.R.id.confirm).performClick();
		assertEquals("两次输入的登录密码不一致", ((EditText) form.findViewById(R.id.et_passwd2)).getError().toString());
		type(form, R.id.et_passwd2, "246810");
		form.findViewById(com.teltalio.p2p.R.id.confirm).performClick();
		assertEquals("请输入正确的身份证号", ((EditText) form.findViewById(R.id.et_ids)).getError().toString());
		AppHost.settle(300);
		// No customer with this phone exists on the server and the form stays open.
		assertNull(customerWithPhone("13700000003"));
		assertTrue(!form.isFinishing());
	}
}
