/*
 * Robolectric tests that drive the P2P screens against one StandInServer per class, checking both
 * what the screens show and which requests and data changes reach the server. Before each test the
 * server's request log and the recorded toasts are cleared, and after each test the login user is
 * removed. Nothing here resets server.p2p, so data that a buy changes stays for later tests in the
 * class. waitForText polls the main looper, laying the window out on each try, until a text
 * appears. pullUp fakes a finger pulling up at the end of the list, and P2PLoanTest and
 * P2PLoginTest reuse waitForText.
 */
package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.teltalio.customer.BaseApplication;
import com.teltalio.p2p.invest.ProductCertainBuyActivity;
import com.teltalio.p2p.invest.ProductDetailActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.P2PTabHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PTabHost.class)
public class P2PInvestTest {
	/**
	 * Started once for the class and shared by its tests, which read both its request log and its
	 * server.p2p data.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	/**
	 * Clearing the request log makes lastRequest see only this test's calls, and resetting toasts
	 * keeps an earlier test's toast from being read as this one's.
	 */
	@Before
	public void clock() {
		AppHost.useRealClock();
		server.requests.clear();
		ShadowToast.reset();
	}

	@After
	public void logOut() {
		BaseApplication.delLoginUser();
	}

	/** Runs the main looper until the screen shows the text. */
	static void waitForText(final Activity activity, final String text) throws Exception {
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A ListView creates row views only when it is laid out, so without this pass rows
				// that arrived since the last check would never show their text.
				layout(activity);
				return AppHost.texts(activity.getWindow().getDecorView()).contains(text);
			}
		}, 20000);
	}

	/** Lays the window out at the screen size, as the device does before it draws. */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY forces the root to the full display size, whatever size its children ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** Scrolls the list to its end and pulls the list up, as a finger does. */
	static void pullUp(Activity activity, AbPullToRefreshView pull) {
		ListView list = AppHost.views(pull, ListView.class).get(0);
		// Selecting the last row, e.g. position 9 of 10, makes that row the last visible one,
		// which the pull view needs before an upward drag counts as a pull.
		list.setSelection(list.getCount() - 1);
		// Lays out again so the selection is applied before the touch events read the row
		// positions.
		layout(activity);
		long t = SystemClock.uptimeMillis();
		float x = pull.getWidth() / 2, y = pull.getHeight() - 10;
		// The end point is 100 dp above the start, e.g. 150 px at density 1.5. That is more than
		// the pull view's 60 dp trigger distance, so the release starts a load.
		float to = y - 100 * activity.getResources().getDisplayMetrics().density;
		// DOWN, one MOVE straight to the end point, then UP there: the distance from DOWN to UP
		// decides the pull, so no intermediate moves are needed.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
		// Runs the work the gesture posted on the main looper before the caller checks its
		// effects.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeShowsTheStatisticsAndTheRecommendedProducts() throws Exception {
		MainActivity p2p = P2PEnterTest.enter("13800000001", null, "123456");
		List<String> texts = AppHost.texts(p2p.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("宝马X1车辆抵押借款", "朝阳区住房抵押借款", "40%")));
		assertFalse(texts.contains("大众帕萨特抵押借款"));
		// The count is the text right after the label 累计 in screen order, and it must equal the
		// server's investment count with 笔 appended, e.g. 7 investments give "7笔".
		int history = texts.indexOf("累计");
		assertEquals(server.p2p.investments.size() + "笔", texts.get(history + 1));
		assertEquals("1", server.lastRequest("loanlist_fb").get("IsTop"));
		final View ads = p2p.findViewById(R.id.vp_homepagefragment);
		// The ad pager fills only after its own request returns, so the test polls until the
		// adapter holds the 2 ads instead of asserting at once.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AppHost.views(ads, ViewPager.class).get(0).getAdapter().getCount() == 2;
			}
		}, 20000);
		assertEquals("2", server.lastRequest("GetADList").get("AdType"));

		AppHost.pick(p2p, "宝马X1车辆抵押借款");
		ProductDetailActivity detail = AppHost.follow(p2p, ProductDetailActivity.class);
		waitForText(detail, "立即投资");
		assertEquals("L0001", server.lastRequest("loandetail_fb").get("loanId"));
		// Each tab of the detail screen loads on demand: the borrower tab must show the borrower's
		// name, and the records tab sends investlist_loan with the same loan id.
		AppHost.click(detail, "借款人信息");
		waitForText(detail, "王芳");
		AppHost.click(detail, "投标记录");
		waitForText(detail, "2026-12-01 12:00:00");
		assertEquals("L0001", server.lastRequest("investlist_loan").get("loanId"));
	}

	@Test
	public void investPagesTheProductsAndABuyMovesTheMoney() throws Exception {
		final MainActivity p2p = P2PEnterTest.enter("13800000001", null, "123456");
		AppHost.click(p2p, "我要投资");
		waitForText(p2p, "日产天籁抵押借款");
		AbPullToRefreshView pull = (AbPullToRefreshView) p2p.findViewById(R.id.investPullRefreshView);
		pullUp(p2p, pull);
		// The second page counts as requested once the last loanlist_fb request carries pi 2;
		// settle then gives its rows time to show.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(server.lastRequest("loanlist_fb").get("pi"));
			}
		}, 20000);
		AppHost.settle(300);
		// Two pages together must give 12 rows.
		assertEquals(12, AppHost.views(pull, ListView.class).get(0).getCount());
		// A second pull after the last page must load nothing and only toast that the list is at
		// its end.
		pullUp(p2p, pull);
		assertEquals("已到底部了", P2PEnterTest.toast());

		JSONObject member = server.p2p.members.get("P2P00000001");
		// The balance is read before the buy so that the deduction can be checked at the end.
		BigDecimal balance = new BigDecimal(member.getString("Balance"));
		AppHost.pick(p2p, "朝阳区住房抵押借款");
		ProductDetailActivity detail = AppHost.follow(p2p, ProductDetailActivity.class);
		waitForText(detail, "立即投资");
		AppHost.click(detail, "立即投资");
		final ProductCertainBuyActivity buy = AppHost.follow(detail, ProductCertainBuyActivity.class);
		// The buy screen shows the balance with thousands separators and two decimals, e.g.
		// 12345.6 as 12,345.60元.
		waitForText(buy, new DecimalFormat("#,##0.00").format(balance) + "元");
		EditText money = (EditText) buy.findViewById(R.id.productCertainBuyInvestMoneyText);
		EditText password = (EditText) buy.findViewById(R.id.productCertainBuyPayPasswordText);
		// Three attempts walk the checks in order: no amount, then a wrong pay password, then the
		// right one. Toasts are reset each time so that each assertion reads only the latest
		// toast.
		password.setText("666666");
		ShadowToast.reset();
		AppHost.click(buy, "确认投资");
		assertEquals("投标金额不能为空", P2PEnterTest.toast());
		money.setText("1000");
		password.setText("123456");
		ShadowToast.reset();
		AppHost.click(buy, "确认投资");
		assertEquals("密码错误", P2PEnterTest.toast());
		password.setText("666666");
		ShadowToast.reset();
		AppHost.click(buy, "确认投资");
		assertEquals("投标成功", P2PEnterTest.toast());
		// A successful buy closes the buy screen.
		assertTrue(buy.isFinishing());
		// The server records the 1000 invested on the product the test opened.
		assertEquals("1000", server.p2p.products.get("L0002").getString("ArLoanMoney"));
		// BigDecimal.equals also compares scale, so the server's stored balance must keep the
		// scale of the one read before, e.g. 5000.00 less 1000 must be stored as 4000.00, not
		// 4000.
		assertEquals(balance.subtract(new BigDecimal("1000")), new BigDecimal(member.getString("Balance")));
	}
}
