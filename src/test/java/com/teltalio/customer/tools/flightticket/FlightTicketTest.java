/*
 * Drives the flight-ticket screens end to end under Robolectric: searching flights, ordering and
 * paying a cabin, and refusing unknown airports. Each test enters through
 * TrainTicketTest.openTile, which logs the seed customer in when nobody is logged in. It then
 * moves between activities with AppHost.follow and returnResult. What the screens sent is read
 * back with server.lastRequest, and kept orders and balances with server.orders and
 * server.customers. Setup clears toasts and the request log, and teardown logs out so openTile's
 * login check runs again in the next test.
 */
package com.teltalio.customer.tools.flightticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.customer.SignActivity;
import com.teltalio.customer.order.FlightOrderActivity;
import com.teltalio.customer.tools.trainticket.TrainTicketTest;
import com.teltalio.customer.zykj.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FlightTicketTest {
	/**
	 * Started once for the class and shared by every test; the shown setup clears only its request
	 * log between tests.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		// Clearing toasts and requests here lets the later getTextOfLatestToast and
		// assertNull(lastRequest(...)) checks see only what the current test caused.
		ShadowToast.reset();
		server.requests.clear();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	/**
	 * Matches the whole text of a single view, so a partial text such as a label prefix never
	 * matches here.
	 */
	private static boolean shows(Activity activity, String text) {
		return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
	}

	/**
	 * Polls shows through AppHost.runUntil with a limit of 20000, for screens that fill in only
	 * after a server reply.
	 */
	private static void waitForText(final Activity activity, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shows(activity, text);
			}
		}, 20000);
	}

	/** From the 机票 tile: Beijing to Shanghai two days on, economy, to the flight list. */
	private static FlightListActivity searchFlights() throws Exception {
		FlightTicketActivity search = TrainTicketTest.openTile("机票", FlightTicketActivity.class);
		// Shanghai is entered as departure and Beijing as arrival, and the ⇄ tap swaps them, so
		// the query asserted later goes from PEK to SHA.
		TrainTicketTest.suggest((AutoCompleteTextView) search.findViewById(R.id.fromCity), "sh", "上海  虹桥机场(SHA)");
		TrainTicketTest.suggest((AutoCompleteTextView) search.findViewById(R.id.toCity), "bj", "北京  首都机场(PEK)");
		AppHost.click(search, "⇄");
		assertEquals("北京", ((TextView) search.findViewById(R.id.fromCity)).getText().toString());
		search.findViewById(R.id.date).performClick();
		CalendarActivity calendar = AppHost.follow(search, CalendarActivity.class);
		// Two days ahead keeps the date close to today, and the same daysFromNow(2) value is
		// compared against the request's time field.
		TrainTicketTest.pickDay(calendar, TrainTicketTest.daysFromNow(2));
		// Hands the calendar's result back to the search screen, which is what fills its date
		// field.
		AppHost.returnResult(search, calendar);
		AppHost.click(search, "查询航班");
		FlightListActivity list = AppHost.follow(search, FlightListActivity.class);
		// The list loads after its request returns, so the test waits for a known flight row
		// before using the list.
		waitForText(list, "【国航CA1501|空客330】");
		return list;
	}

	@Test
	public void searchFlightsAndSeeACabin() throws Exception {
		FlightListActivity list = searchFlights();
		// Holds the parameters of the most recent queryticketflights request, which the search
		// above sent.
		Map<String, String> query = server.lastRequest("queryticketflights");
		assertEquals("PEK", query.get("DptAirport"));
		assertEquals("SHA", query.get("ArrAirport"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(TrainTicketTest.daysFromNow(2)), query.get("time"));
		assertEquals("0", query.get("cabintype"));
		assertTrue(shows(list, "￥620 余6张"));
		assertTrue(shows(list, "￥1240 有票"));
		// 620 is half of 1240, which matches the 5.0折 label shown with the cheaper cabin.
		assertTrue(shows(list, "经济舱5.0折"));

		AppHost.pick(list, "【国航CA1501|空客330】");
		FlightDetailActivity detail = AppHost.follow(list, FlightDetailActivity.class);
		assertTrue(shows(detail, "座号M"));
		assertTrue(shows(detail, "剩余6张"));
		assertTrue(shows(detail, "￥620"));
		assertTrue(shows(detail, "历时 135分"));
	}

	@Test
	public void orderAFlightPayItAndFindItInTheOrderList() throws Exception {
		FlightListActivity list = searchFlights();
		AppHost.pick(list, "【国航CA1501|空客330】");
		FlightDetailActivity detail = AppHost.follow(list, FlightDetailActivity.class);
		AppHost.click(detail, "预订");
		FlightMakeOrderActivity order = AppHost.follow(detail, FlightMakeOrderActivity.class);
		AppHost.click(order, "提交订单");
		// With no passenger, the submit is refused with a toast before any ticketmakeorder request
		// is sent.
		assertEquals("请选择至少一位乘客", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("ticketmakeorder"));

		TrainTicketTest.addPassenger(order, "王芳", "110105198001010016", false, 1);
		// One adult brings the total to 670.00, not the 620 list price, and this 670.00 is the
		// amount the kept order and the payment use below.
		assertTrue(shows(order, "订单总价:成人X1=670.00X1=￥670.00"));
		AppHost.click(order, "需要邮寄行程单");
		assertTrue(order.findViewById(R.id.printInfo).getVisibility() == View.VISIBLE);
		AppHost.click(order, "查看报价,取票,退票,改签政策");
		assertTrue(order.findViewById(R.id.policy).getVisibility() == View.VISIBLE);
		((EditText) order.findViewById(com.teltalio.fastpayment.R.id.name)).setText("王芳");
		((EditText) order.findViewById(com.teltalio.fastpayment.R.id.mobile)).setText("13900000008");
		AppHost.click(order, "提交订单");
		// Written in full because com.teltalio.customer.order.FlightOrderActivity is imported
		// under the same simple name and is the screen used later for the order list.
		com.teltalio.customer.tools.flightticket.FlightOrderActivity confirm = TrainTicketTest.waitFor(order,
				com.teltalio.customer.tools.flightticket.FlightOrderActivity.class);
		// This passengers value is compared as received, while the train test URL-decodes its
		// Passengers value first.
		assertEquals("0|1|王芳|1|110105198001010016| ", server.lastRequest("ticketmakeorder").get("passengers"));
		// The first kept order of customer 10000001 is taken to be the one just made.
		JSONObject kept = server.orders.of("10000001").get(0);
		assertEquals("670.00", kept.getString("money"));
		assertTrue(shows(confirm, "订单金额: 670.00"));
		BigDecimal before = new BigDecimal(server.customers.customer("10000001").getString("money"));

		// With the wrong password, a toast appears, the order state stays "0", and the confirm
		// screen stays open for a second try.
		AppHost.click(confirm, "立即支付");
		TrainTicketTest.enterPayPassword("123456");
		TrainTicketTest.waitForToast("支付密码错误");
		assertEquals("0", kept.getString("state"));
		assertFalse(confirm.isFinishing());
		AppHost.click(confirm, "立即支付");
		// Six taps of 删除, one for each digit of a six-digit password, clear whatever the keypad
		// may still hold before the right password is typed.
		for (int i = 0; i < 6; i++) {
			TrainTicketTest.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		}
		TrainTicketTest.enterPayPassword("888888");
		SignActivity sign = TrainTicketTest.waitFor(confirm, SignActivity.class);
		assertEquals(kept.getString("orderId"), sign.getIntent().getStringExtra("orderId"));
		assertEquals("1", kept.getString("state"));
		// The balance must fall by exactly the order amount, computed in BigDecimal so that 670.00
		// is compared without rounding.
		assertEquals(before.subtract(new BigDecimal("670.00")), new BigDecimal(server.customers.customer("10000001").getString("money")));
		AppHost.click(sign, "取消");

		// The customer is still logged in here, so openTile goes straight to the product screen.
		FlightTicketActivity again = TrainTicketTest.openTile("机票", FlightTicketActivity.class);
		AppHost.click(again, "账单");
		FlightOrderListActivity orders = AppHost.follow(again, FlightOrderListActivity.class);
		TrainTicketTest.waitForRow(orders, "机票 CA1501 首都机场-虹桥机场");
		// The order-list query from the flight tile carries code 14, while the train tile's
		// carries 15.
		assertEquals("14", server.lastRequest("orderquery").get("code"));
		AppHost.pick(orders, "机票 CA1501 首都机场-虹桥机场");
		assertTrue(shows(orders, "支付成功"));
		FlightOrderActivity shown = AppHost.follow(orders, FlightOrderActivity.class);
		waitForText(shown, "航班编号: CA1501");
		// Checked on the joined text because the departure line goes on after "(" with text the
		// test does not fix.
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).toString().contains("出发机场: 首都机场 T3("));
	}

	@Test
	public void unknownAirportsAreRefused() throws Exception {
		final FlightTicketActivity search = TrainTicketTest.openTile("机票", FlightTicketActivity.class);
		// Waits until toCity has its adapter before typing, so the refusal checks run after the
		// screen has finished setting up its fields.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((AutoCompleteTextView) search.findViewById(R.id.toCity)).getAdapter() != null;
			}
		}, 20000);
		((TextView) search.findViewById(R.id.fromCity)).setText("纽约");
		((TextView) search.findViewById(R.id.toCity)).setText("上海");
		AppHost.click(search, "查询航班");
		assertEquals("请输入出发城市！", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.fromCity)).setText("北京");
		((TextView) search.findViewById(R.id.toCity)).setText("首都机场");
		AppHost.click(search, "查询航班");
		assertEquals("请输入到达城市！", ShadowToast.getTextOfLatestToast());
		// Neither refused search may start the flight list or send queryticketflights.
		assertNull(org.robolectric.Shadows.shadowOf(search).getNextStartedActivity());
		assertNull(server.lastRequest("queryticketflights"));
	}
}
