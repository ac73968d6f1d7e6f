/*
 * Drives the train-ticket screens under Robolectric and holds the public helpers the flight tests
 * reuse: opening a home tile, picking suggestions and calendar days, adding passengers, typing pay
 * passwords and waiting on screens that update later. The tests search, filter and sort trains,
 * then order, pay and sign for a seat. They also page the order list on pull-up and recover it
 * after a failed first load, checking both the screens and what the server recorded. Waits go
 * through AppHost.runUntil polling a condition with a limit of 20000, and screen changes go
 * through AppHost.follow on the started activity.
 */
package com.teltalio.customer.tools.trainticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.customer.CalendarActivity;
import com.teltalio.customer.customer.SignActivity;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.enty.TrainNum;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.login.LoginTest;
import com.teltalio.customer.main.MainActivity;
import com.teltalio.customer.order.TrainOrderActivity;
import com.teltalio.customer.utils.ui.CalendarView;
import com.teltalio.customer.utils.ui.RefreshListView;
import com.teltalio.customer.zykj.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.AppHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TrainTicketTest {
	/**
	 * Started once for the class and shared by every test, so kept orders pile up across tests;
	 * this is why the paging tests count orders rather than assume a number.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		ShadowToast.reset();
		server.requests.clear();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	/** Waits until the activity starts the next one, then shows that one. */
	public static <T extends Activity> T waitFor(final Activity from, Class<T> type) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so AppHost.follow can still take it;
		// this is needed where the next screen starts only after a reply comes in.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 20000);
		return AppHost.follow(from, type);
	}

	/**
	 * Reads the decor view without laying it out first, unlike the private shows helper further
	 * down.
	 */
	public static void waitForText(final Activity activity, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
			}
		}, 20000);
	}

	/** Waits until the order list, scrolled to its top and laid out on the screen, shows a row with the text. */
	public static void waitForRow(final Activity orders, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				((android.widget.ListView) orders.findViewById(R.id.payment_history_list)).setSelection(0);
				return AppHost.texts(AppHost.layout(orders)).contains(text);
			}
		}, 20000);
	}

	public static void waitForToast(final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Comparing with text.equals treats a missing toast (null) as not yet shown.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 20000);
	}

	/** Taps the tile on the home screen; logs the seed customer in first if nobody is; answers the product's screen. */
	public static <T extends Activity> T openTile(String tile, Class<T> type) throws Exception {
		// A fresh MainActivity is built on every call, so each tile opening starts from the home
		// screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = AppHost.showTab(main);
		AppHost.click(home, tile);
		Activity products;
		// A logged-in customer goes straight from the tile to ProductsActivity; otherwise the
		// login screens come first, with the seed phone 13800000001 and password 123456.
		if (BaseApplication.isLogin()) {
			products = AppHost.follow(home, ProductsActivity.class);
		} else {
			com.teltalio.customer.login.LoginSelectCustomerActivity select = LoginTest.enterPhone(
					AppHost.follow(home, LoginActivity.class), "13800000001");
			LoginTest.enterPassword(select, "123456");
			products = AppHost.follow(select, ProductsActivity.class);
		}
		// ProductsActivity starts the product's own screen later, not at creation, so waitFor
		// polls for it; the train search test then checks the getproductdetail request it sent.
		return waitFor(products, type);
	}

	/** Taps the view showing the text in the given window (a dialog, a popup). */
	public static void tap(View root, String text) {
		// Buttons are TextViews too, so this finds keys and menu entries alike; only the first
		// view whose whole text is equal gets clicked.
		for (TextView view : AppHost.views(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				view.performClick();
				// Runs the work the click posted to the main looper before the next tap, so taps
				// on the keypad happen in order.
				org.robolectric.shadows.ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails the test at once when no view shows the text, rather than leaving a later wait to
		// time out.
		throw new AssertionError("no view shows " + text);
	}

	/** Taps the entry in the popup window that shows it. */
	public static void tapPopup(Activity activity, String text) {
		// The view added to the window manager last is taken as the open popup.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		tap(windows.get(windows.size() - 1), text);
	}

	/** Types the digits on the pay-password keypad of the dialog shown last and taps 确定. */
	public static void enterPayPassword(String digits) {
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (char digit : digits.toCharArray()) {
			// Each character is tapped as its own key, so every character must be a digit shown on
			// the keypad.
			tap(keypad.getWindow().getDecorView(), String.valueOf(digit));
		}
		tap(keypad.getWindow().getDecorView(), "确定");
	}

	/** Types the text and takes the first suggestion, as a user taps it in the drop-down. */
	public static void suggest(final AutoCompleteTextView field, String typed, String expected) throws Exception {
		// The adapter is set only once the station or airport list has loaded.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return field.getAdapter() != null;
			}
		}, 20000);
		field.setText(typed);
		((android.widget.Filterable) field.getAdapter()).getFilter().filter(typed);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return field.getAdapter().getCount() > 0;
			}
		}, 20000);
		// Checks the first drop-down row as it would appear on screen, by building its view
		// against the field's parent.
		assertEquals(expected, ((TextView) field.getAdapter().getView(0, null, (ViewGroup) field.getParent())).getText().toString());
		// Puts in the text the filter gives for the first item, as a tap on it would; for "sh" the
		// row reads "上海  虹桥机场(SHA)", yet the flight test later reads 北京 from its swapped field.
		field.setText(((android.widget.Filterable) field.getAdapter()).getFilter()
				.convertResultToString(field.getAdapter().getItem(0)));
	}

	/** Picks the day on the calendar screen, as a tap on its cell. */
	public static void pickDay(CalendarActivity calendar, Date day) {
		CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
		float density = calendar.getResources().getDisplayMetrics().density;
		// Lays the calendar out at exactly 320 by 400 dp, so the cell positions worked out below
		// match what the view has drawn.
		view.measure(View.MeasureSpec.makeMeasureSpec((int) (320 * density), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec((int) (400 * density), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, (int) (320 * density), (int) (400 * density));
		Calendar c = Calendar.getInstance();
		// When the day's month differs from today's, one touch is sent at (300, 10) dp near the
		// top right before the day cell is touched.
		if (c.get(Calendar.MONTH) != monthOf(day)) {
			touch(view, 300 * density, 10 * density);
		}
		c.setTime(day);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Zero-based cell index of the day: the weekday of the 1st (Sunday counts as 0) plus the
		// day minus one; a month starting on Wednesday gives offset 3, so day 10 is index 12.
		int index = c.get(Calendar.DAY_OF_WEEK) - 1 + dayOf(day) - 1;
		float cell = 320 * density / 7;
		// x is the centre of column index % 7, and y is 80 dp of header plus 44 dp per row plus 22
		// dp to the row's middle; index 12 gives column 5 and y = 80 + 44 + 22 = 146 dp.
		touch(view, cell * (index % 7) + cell / 2, (48 + 32) * density + 44 * density * (index / 7) + 22 * density);
	}

	private static int monthOf(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		return c.get(Calendar.MONTH);
	}

	private static int dayOf(Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	private static void touch(View view, float x, float y) {
		// A down and an up at the same point make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Adds whole days to the current moment, so the time of day is kept; callers format only the
	 * date part.
	 */
	public static Date daysFromNow(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	/** The texts of the list's rows that show a train code, in list order. */
	private static List<String> trains(Activity list) {
		List<String> codes = new ArrayList<String>();
		for (String text : AppHost.texts(list.getWindow().getDecorView())) {
			// Keeps texts that begin with a G, D, K, T or Z code followed by "("; "G101(1时27分)"
			// gives "G101", in the order the texts appear on screen.
			if (text.matches("[GDKTZ][0-9]+\\(.*")) {
				codes.add(text.substring(0, text.indexOf('(')));
			}
		}
		return codes;
	}

	private static TrainTicketListActivity search(TrainTicketActivity search, String from, String to) throws Exception {
		((AutoCompleteTextView) search.findViewById(R.id.fromStation)).setText(from);
		((AutoCompleteTextView) search.findViewById(R.id.toStation)).setText(to);
		AppHost.click(search, "查询车次");
		final TrainTicketListActivity list = AppHost.follow(search, TrainTicketListActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return trains(list).size() > 0;
			}
		}, 20000);
		return list;
	}

	@Test
	public void searchTrainsOnAPickedDayAndSortThem() throws Exception {
		TrainTicketActivity search = openTile("火车票", TrainTicketActivity.class);
		// Opening the train tile sent getproductdetail with PType 15.
		assertEquals("15", server.lastRequest("getproductdetail").get("PType"));
		suggest((AutoCompleteTextView) search.findViewById(R.id.fromStation), "jnx", "济南西");
		suggest((AutoCompleteTextView) search.findViewById(R.id.toStation), "beijingn", "北京南");
		AppHost.click(search, "⇄");
		assertEquals("北京南", ((TextView) search.findViewById(R.id.fromStation)).getText().toString());
		Date day = daysFromNow(3);
		search.findViewById(R.id.date).performClick();
		CalendarActivity calendar = AppHost.follow(search, CalendarActivity.class);
		pickDay(calendar, day);
		AppHost.returnResult(search, calendar);
		// Indexed by Date.getDay, where 0 is Sunday, to build the label the date field is expected
		// to show, such as "周三".
		String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		assertEquals(new SimpleDateFormat("MM月dd日").format(day) + "(" + weeks[day.getDay()] + ")",
				((TextView) search.findViewById(R.id.date)).getText().toString());

		AppHost.click(search, "查询车次");
		final TrainTicketListActivity list = AppHost.follow(search, TrainTicketListActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return trains(list).size() > 0;
			}
		}, 20000);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals(format.format(day), server.lastRequest("querytrainnums").get("time"));
		assertEquals("北京南", server.lastRequest("querytrainnums").get("DptStation"));
		// The list starts in G101, D311, K51 order; tapping 价格 below turns it to K51, D311, G101.
		assertEquals(java.util.Arrays.asList("G101", "D311", "K51"), trains(list));
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("G101(1时27分)"));
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("¥ 187.0"));

		// 后一天 queries the day after the picked one, so the request's time becomes daysFromNow(4).
		AppHost.click(list, "后一天");
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return trains(list).size() > 0;
			}
		}, 20000);
		assertEquals(format.format(daysFromNow(4)), server.lastRequest("querytrainnums").get("time"));
		AppHost.click(list, "价格");
		assertEquals(java.util.Arrays.asList("K51", "D311", "G101"), trains(list));
	}

	/** Taps 预订 on the train screen's row of the seat. */
	private static TrainTicketMakeOrderActivity reserve(TrainNumActivity detail, String seat) throws Exception {
		// Finds the row whose label equals the seat and clicks that row's R.id.reverse button
		// through the label's parent.
		for (TextView view : AppHost.views(detail.findViewById(R.id.seats), TextView.class)) {
			if (view.getText().toString().equals(seat)) {
				((View) view.getParent()).findViewById(R.id.reverse).performClick();
			}
		}
		return AppHost.follow(detail, TrainTicketMakeOrderActivity.class);
	}

	private static TrainNumActivity pickTrain(String train) throws Exception {
		// Always searches 北京南 to 济南西 from a fresh tile opening.
		TrainTicketListActivity list = search(openTile("火车票", TrainTicketActivity.class), "北京南", "济南西");
		AppHost.pick(list, train);
		final TrainNumActivity detail = AppHost.follow(list, TrainNumActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The stop list fills in after its request, so the helper waits until it holds
				// more than one child view.
				return ((ViewGroup) detail.findViewById(R.id.stations)).getChildCount() > 1;
			}
		}, 20000);
		return detail;
	}

	/** Adds a passenger through the chooser and the new-passenger form, and confirms the choice. */
	public static void addPassenger(Activity order, String name, String ids, boolean child, int idsType) throws Exception {
		order.findViewById(R.id.add_passenger).performClick();
		ChoicePassengerActivity choose = AppHost.follow(order, ChoicePassengerActivity.class);
		AppHost.click(choose, "+ 添加乘客");
		AddPassengerActivity add = AppHost.follow(choose, AddPassengerActivity.class);
		((EditText) add.findViewById(R.id.passenger_name)).setText(name);
		((EditText) add.findViewById(R.id.passenger_ids)).setText(ids);
		((Spinner) add.findViewById(R.id.passenger_idstype)).setSelection(idsType);
		if (child) {
			AppHost.click(add, "儿童");
		}
		AppHost.click(add, "保存");
		// Passes results back in two steps, from the form to the chooser and then from the chooser
		// to the order screen.
		AppHost.returnResult(choose, add);
		AppHost.click(choose, "确定");
		AppHost.returnResult(order, choose);
	}

	private static void fillContact(Activity order) {
		((EditText) order.findViewById(com.teltalio.fastpayment.R.id.name)).setText("李雷");
		((EditText) order.findViewById(com.teltalio.fastpayment.R.id.mobile)).setText("13900000009");
	}

	private static BigDecimal balance() {
		// optString reads money with no exception when the field is missing, so the result goes
		// straight to the BigDecimal constructor.
		return new BigDecimal(server.customers.customer("10000001").optString("money"));
	}

	@Test
	public void orderATrainTicketPayItAndFindItInTheOrderList() throws Exception {
		TrainNumActivity detail = pickTrain("G101(1时27分)");
		// Child 2 of the stop list is the 济南西 stop, with arrival 08:10 and departure 08:12.
		View stop = ((ViewGroup) detail.findViewById(R.id.stations)).getChildAt(2);
		assertEquals("济南西", ((TextView) stop.findViewById(R.id.name)).getText().toString());
		assertEquals("08:10", ((TextView) stop.findViewById(R.id.arriveTime)).getText().toString());
		assertEquals("08:12", ((TextView) stop.findViewById(R.id.startTime)).getText().toString());
		final String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(daysFromNow(1));
		AppHost.click(detail, "后一天");
		// 后一天 on the train screen requeries for tomorrow, and the wait holds until querytrainnum
		// carries that date.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tomorrow.equals(server.lastRequest("querytrainnum").get("time"));
			}
		}, 20000);
		// The seats left before ordering, keyed by train, date and "9"; no entry yet is read as 90
		// further down.
		Integer left = server.tickets.left.get("G101|" + tomorrow + "|9");
		TrainTicketMakeOrderActivity order = reserve(detail, "二等座");
		AppHost.click(order, "提交订单");
		assertEquals("请选择至少一位乘客", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastRequest("trainticketmakeorder"));

		addPassenger(order, "韩梅梅", "110105198001010016", false, 1);
		AppHost.click(order, "查看取票,退票,改签政策");
		assertEquals(View.VISIBLE, order.findViewById(R.id.policy).getVisibility());
		fillContact(order);
		AppHost.click(order, "提交订单");
		TrainTicketOrderActivity confirm = waitFor(order, TrainTicketOrderActivity.class);
		Map<String, String> made = server.lastRequest("trainticketmakeorder");
		// Passengers arrives URL-encoded, so it is decoded before being compared.
		assertEquals("0|1|韩梅梅|1|110105198001010016| ", java.net.URLDecoder.decode(made.get("Passengers"), "UTF-8"));
		final JSONObject kept = server.orders.of("10000001").get(0);
		assertEquals("192.00", kept.getString("money"));
		assertEquals(tomorrow, made.get("time"));
		// Ordering takes one seat off; with no earlier entry, 90 becomes 89.
		assertEquals((left == null ? 90 : left) - 1, (int) server.tickets.left.get("G101|" + tomorrow + "|9"));
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("订单金额: 192.00"));
		BigDecimal before = balance();

		AppHost.click(confirm, "立即支付");
		enterPayPassword("888888");
		SignActivity sign = waitFor(confirm, SignActivity.class);
		assertEquals(kept.getString("orderId"), sign.getIntent().getStringExtra("orderId"));
		assertEquals("1", kept.getString("state"));
		assertEquals(before.subtract(new BigDecimal("192.00")), balance());
		// Prepares the sign screen's drawing surfaces before any tap on it.
		AppHost.createSurfaces(sign);
		AppHost.click(sign, "确定");
		// Confirming with nothing drawn is refused with a toast.
		assertEquals("没有发现任何签名!", ShadowToast.getTextOfLatestToast());
		com.teltalio.customer.tools.CardPaymentTest.sign(sign);
		// The signature upload finishes later, so the test waits until server.cards.signs holds
		// this order's id.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.cards.signs.containsKey(kept.optString("orderId"));
			}
		}, 20000);

		TrainTicketActivity again = openTile("火车票", TrainTicketActivity.class);
		AppHost.click(again, "账单");
		final TicketOrderListActivity orders = AppHost.follow(again, TicketOrderListActivity.class);
		waitForRow(orders, "火车票 G101 北京南-济南西");
		assertEquals("15", server.lastRequest("orderquery").get("code"));
		AppHost.pick(orders, "火车票 G101 北京南-济南西");
		assertTrue(AppHost.texts(orders.getWindow().getDecorView()).contains("支付成功"));
		final TrainOrderActivity shown = AppHost.follow(orders, TrainOrderActivity.class);
		// The order screen fills in after its query, so the test waits for 已出票 before checking the
		// passenger.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.texts(shown.getWindow().getDecorView()).contains("出票状态: 已出票");
			}
		}, 20000);
		assertTrue(AppHost.texts(shown.getWindow().getDecorView()).contains("乘客姓名: 韩梅梅"));
	}

	@Test
	public void filterByTrainTypeAndSortByStartCostAndTicketsLeft() throws Exception {
		TrainTicketActivity search = openTile("火车票", TrainTicketActivity.class);
		AppHost.click(search, "全部车型");
		// The train-type popup opens from 全部车型, and choosing 动车(D) limits the search to D311.
		tapPopup(search, "动车(D)");
		assertEquals(java.util.Arrays.asList("D311"), trains(search(search, "北京南", "济南西")));
		AppHost.click(search, "动车(D)");
		// Sets the filter back to all types on the same search screen before the sort checks.
		tapPopup(search, "全部车型");
		TrainTicketListActivity list = search(search, "北京南", "济南西");
		AppHost.click(list, "发车时间");
		// Each sort header gives its own order: 发车时间 K51, G101, D311; 耗时 G101, D311, K51; 余票 D311,
		// G101, K51.
		assertEquals(java.util.Arrays.asList("K51", "G101", "D311"), trains(list));
		AppHost.click(list, "耗时");
		assertEquals(java.util.Arrays.asList("G101", "D311", "K51"), trains(list));
		AppHost.click(list, "余票");
		assertEquals(java.util.Arrays.asList("D311", "G101", "K51"), trains(list));
	}

	@Test
	public void unknownStationsAreRefused() throws Exception {
		final TrainTicketActivity search = openTile("火车票", TrainTicketActivity.class);
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((AutoCompleteTextView) search.findViewById(R.id.toStation)).getAdapter() != null;
			}
		}, 20000);
		((TextView) search.findViewById(R.id.fromStation)).setText("北京东");
		((TextView) search.findViewById(R.id.toStation)).setText("济南西");
		AppHost.click(search, "查询车次");
		assertEquals("请输入出发车站", ShadowToast.getTextOfLatestToast());
		((TextView) search.findViewById(R.id.fromStation)).setText("北京南");
		((TextView) search.findViewById(R.id.toStation)).setText("火星");
		AppHost.click(search, "查询车次");
		assertEquals("请输入到达车站", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		assertNull(server.lastRequest("querytrainnums"));
	}

	@Test
	public void passengerTypeAndIdTypeSurviveTheStoredPassengers() throws Exception {
		TrainTicketMakeOrderActivity order = reserve(pickTrain("D311(2时15分)"), "二等座");
		// A child passenger with ID type position 4 is shown as 儿童 and 护照.
		addPassenger(order, "李小明", "E12345678", true, 4);
		TextView passengers = (TextView) order.findViewById(R.id.passengeres);
		assertEquals("李小明 儿童 \n护照 E12345678", passengers.getText().toString());

		// Reopening the chooser and confirming must keep the same passenger type and ID type.
		passengers.performClick();
		ChoicePassengerActivity choose = AppHost.follow(order, ChoicePassengerActivity.class);
		AppHost.click(choose, "确定");
		AppHost.returnResult(order, choose);
		assertEquals("李小明 儿童 \n护照 E12345678", passengers.getText().toString());
		fillContact(order);
		AppHost.click(order, "提交订单");
		waitFor(order, TrainTicketOrderActivity.class);
		assertEquals("0|0|李小明|4|E12345678| ",
				java.net.URLDecoder.decode(server.lastRequest("trainticketmakeorder").get("Passengers"), "UTF-8"));
		// The ID type reaches the kept order as "4", the same value the request carried.
		assertEquals("4", server.orders.of("10000001").get(0).getJSONArray("passengers").getJSONObject(0).getString("idsType"));
	}

	@Test
	public void theOrderListLoadsTheNextPageOnPullUp() throws Exception {
		// Eleven train orders and one flight order are added so the train list needs more than one
		// page, and the flight order must stay out of the count.
		for (int i = 0; i < 11; i++) {
			server.orders.add("10000001", "15", "火车票 K51 北京南-济南西", "62.00", "1", "0", "待支付");
		}
		server.orders.add("10000001", "14", "机票 CA1501 首都机场-虹桥机场", "670.00", "1", "0", "待支付");
		int total = 0;
		// Counts the code-15 orders kept from every test so far, since the shared server keeps
		// earlier orders too.
		for (JSONObject order : server.orders.of("10000001")) {
			total += order.getString("code").equals("15") ? 1 : 0;
		}
		TrainTicketActivity search = openTile("火车票", TrainTicketActivity.class);
		AppHost.click(search, "账单");
		final TicketOrderListActivity list = AppHost.follow(search, TicketOrderListActivity.class);
		waitForText(list, "共(" + total + ")条");
		final com.teltalio.customer.utils.ui.RefreshListView rows = (com.teltalio.customer.utils.ui.RefreshListView) list
				.findViewById(R.id.payment_history_list);
		// With only the first page loaded, RefreshListView reports 10 + 1 for its count.
		assertEquals(10 + 1, rows.getCount());

		// Scrolls to the last row and lays the list out so the drag starts from its end.
		rows.setSelection(rows.getCount() - 1);
		AppHost.layout(list);
		float density = list.getResources().getDisplayMetrics().density;
		// A drag from 300 dp up to 200 dp, past the end of the list, asks for the next page.
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300 * density, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300 * density, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200 * density, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200 * density, 0));
		final int all = total;
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == all;
			}
		}, 20000);
		// The last list query asked for page 2 with code 15.
		assertEquals("2", server.lastRequest("orderquery").get("orderPage"));
		assertEquals("15", server.lastRequest("orderquery").get("code"));
	}

	@Test
	public void aTripOfMoreThanADayKeepsItsWholeDays() throws Exception {
		// "25:30" gives 25 * 60 + 30 = 1530 minutes, keeping the full day instead of wrapping past
		// 24 hours.
		assertEquals(25 * 60 + 30, new TrainNum(new JSONObject().put("CostTime", "25:30")).getCostTime());
	}

	private static boolean shows(Activity activity, String text) {
		// Lays the screen out first, so list rows beyond the decor view's current children are
		// counted.
		return AppHost.texts(AppHost.layout(activity)).contains(text);
	}

	/** Pulls the order list up past its end, as a finger does, until its footer shows the next page loading. */
	private static void pullUp(Activity orders, RefreshListView rows) {
		float density = orders.getResources().getDisplayMetrics().density;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 300, 300, 200, 200 };
		// Tries the drag at most five times, stopping as soon as the 正在加载... footer shows.
		for (int tries = 0; tries < 5 && !shows(orders, "正在加载..."); tries++) {
			rows.setSelection(rows.getCount() - 1);
			AppHost.layout(orders);
			for (int i = 0; i < actions.length; i++) {
				rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i] * density, 0));
			}
		}
	}

	private static void waitForAToast() throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Any toast counts, so the caller resets toasts before each wait.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		}, 20000);
	}

	@Test
	public void theOrderListRecoversOnPullUpAfterAFailedFirstLoad() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.orders.add("10000001", "15", "火车票 K51 北京南-济南西", "62.00", "1", "0", "待支付");
		}
		int total = 0;
		for (JSONObject order : server.orders.of("10000001")) {
			total += order.getString("code").equals("15") ? 1 : 0;
		}
		TrainTicketActivity search = openTile("火车票", TrainTicketActivity.class);
		final TicketOrderListActivity list;
		final RefreshListView rows;
		// While server.down is set, both the first load and the first pull-up end with a toast;
		// the finally block clears the flag even when an assertion fails.
		server.down = true;
		try {
			ShadowToast.reset();
			AppHost.click(search, "账单");
			list = AppHost.follow(search, TicketOrderListActivity.class);
			rows = (RefreshListView) list.findViewById(R.id.payment_history_list);
			waitForAToast();
			ShadowToast.reset();
			pullUp(list, rows);
			waitForAToast();
			// After the failed load, the footer must offer 上拉加载更多 again rather than stay on
			// loading.
			assertTrue(AppHost.texts(list.getWindow().getDecorView()).toString(), shows(list, "上拉加载更多"));
		} finally {
			server.down = false;
		}
		final int all = total;
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Pulls again only when rows are still missing and no load is running, until every
				// code-15 order is listed.
				if (rows.getCount() != all && !shows(list, "正在加载...")) {
					pullUp(list, rows);
				}
				return rows.getCount() == all;
			}
		}, 20000);
		assertEquals("15", server.lastRequest("orderquery").get("code"));
	}
}
