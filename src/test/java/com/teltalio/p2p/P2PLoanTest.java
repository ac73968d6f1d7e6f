/*
 * Robolectric test that fills the loan application form against a shared StandInServer. It picks a
 * loan scheme and a pledge type from drop-down popups, uploads two photos through
 * AppHost.takePhoto, and submits. A first submit with a month of 13 must be refused before any
 * RequestLoan call. The second submit must create the loan on the server with the chosen scheme,
 * buy date, brand and both images, and the new loan must then show in the record list. choose taps
 * popup rows by their text, and set fills an EditText by its id.
 */
package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.teltalio.customer.BaseApplication;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.P2PTabHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PTabHost.class)
public class P2PLoanTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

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

	/** Taps the row of the shown drop-down list that shows the text. */
	static void choose(String text) {
		// Takes the latest popup the application showed; its content view must be a ListView or
		// the cast fails.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		// Runs pending main-looper work first so that the list has its rows before they are
		// searched.
		ShadowLooper.idleMainLooper();
		// Only row views the list has already created are searched, so a row outside them is
		// reported as missing; the message gives the adapter's full count for comparison.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				// Position and id are both passed as i.
				list.performItemClick(list.getChildAt(i), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + list.getCount() + " rows");
	}

	private static void set(MainActivity p2p, int id, String text) {
		((EditText) p2p.findViewById(id)).setText(text);
	}

	@Test
	public void applyForALoanWithPhotosAndSeeItInTheRecords() throws Exception {
		final MainActivity p2p = P2PEnterTest.enter("13800000001", null, "123456");
		AppHost.click(p2p, "我要借款");
		p2p.findViewById(R.id.loanFragmentAppleFragmentWaySelectButton).performClick();
		// Tapping the way button must request the schemes; the test waits for that request, then
		// lets the reply settle before choosing a row.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastRequest("GetLoanScheme") != null;
			}
		}, 20000);
		AppHost.settle(300);
		choose("车辆抵押6个月");
		// Choosing the six-month car scheme must fill in the annual rate as 12.00%.
		assertEquals("12.00%", ((android.widget.TextView) p2p.findViewById(R.id.annualRateText)).getText().toString());
		p2p.findViewById(R.id.loanFragmentAppleFragmentArticleSelectButton).performClick();
		choose(p2p.getString(R.string.guaranty_car));

		// For each photo button in turn: take a photo, then wait until the server holds one more
		// image and the button is disabled. before is read per button, so the second wait counts
		// from after the first upload.
		for (final int photo : new int[] { R.id.loanFragmentAppleFragmentPhoto1, R.id.loanFragmentAppleFragmentPhoto2 }) {
			final int before = server.p2p.images.size();
			p2p.findViewById(photo).performClick();
			AppHost.takePhoto(p2p, Color.rgb(200, 80, 40));
			AppHost.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return server.p2p.images.size() == before + 1 && !p2p.findViewById(photo).isEnabled();
				}
			}, 20000);
		}
		set(p2p, R.id.loanFragmentAppleFragmentMoneyText, "20000");
		set(p2p, R.id.loanFragmentAppleFragmentDescribeText, "进货周转");
		set(p2p, R.id.loanFragmentAppleFragmentMatterNameText, "五菱宏光");
		set(p2p, R.id.loanFragmentAppleFragmentArticleNameText, "五菱");
		set(p2p, R.id.loanFragmentAppleFragmentCarXinhaoText, "宏光S");
		set(p2p, R.id.loanFragmentAppleFragmentCarLichengText, "30000");
		set(p2p, R.id.loanFragmentAppleFragmentBuyMoneyText, "60000");
		set(p2p, R.id.loanFragmentAppleFragmentBuyTimeText, "2022");
		set(p2p, R.id.loanFragmentAppleFragmentBuyTimeText2, "13");
		set(p2p, R.id.loanFragmentAppleFragmentPasswordText, "666666");
		AppHost.settle(200);
		ShadowToast.reset();
		AppHost.click(p2p, "提交申请");
		// A month of 13 is refused with a toast naming the purchase date, and no request is sent.
		assertEquals("购买日期: 13月？", P2PEnterTest.toast());
		assertNull(server.lastRequest("RequestLoan"));

		set(p2p, R.id.loanFragmentAppleFragmentBuyTimeText2, "6");
		ShadowToast.reset();
		AppHost.click(p2p, "提交申请");
		assertEquals("申请成功，等待审核", P2PEnterTest.toast());
		// The test expects the new loan under key L0013, with the member, scheme S01, and the two
		// buy-date fields joined by a hyphen with no leading zero.
		JSONObject loan = server.p2p.products.get("L0013");
		assertEquals("P2P00000001", loan.getString("MemberId"));
		assertEquals("S01", loan.getString("SchemeID"));
		assertEquals("2022-6", loan.getString("BuyDate"));
		assertEquals("五菱", loan.getString("Brand"));
		// MatterImg holds the uploaded images separated by commas, one per photo, so two photos
		// give two parts.
		assertEquals(2, loan.getString("MatterImg").split(",").length);
		// The new loan then appears in the records list next to an existing loan.
		P2PInvestTest.waitForText(p2p, "五菱宏光抵押借款");
		assertTrue(AppHost.texts(p2p.getWindow().getDecorView()).contains("陈东的门店周转借款"));
	}
}
