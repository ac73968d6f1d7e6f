package com.teltalio.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.teltalio.application.P2PApplication;
import com.teltalio.customer.BaseApplication;
import com.teltalio.p2p.accont.AccountAllNotesListActivity;
import com.teltalio.p2p.accont.AccountAutomaticPidActivity;
import com.teltalio.p2p.accont.AccountCashActivity;
import com.teltalio.p2p.accont.AccountMyInvestActivity;
import com.teltalio.p2p.accont.AccountMypurseActivity;
import com.teltalio.p2p.accont.AccountMypurseDeoInActivity;
import com.teltalio.p2p.accont.AccountMypurseOutActivity;
import com.teltalio.p2p.accont.AccountMypurseReceivedActivity;
import com.teltalio.p2p.accont.AccountSetActivity;
import com.teltalio.p2p.accont.AccountSetPasswordChangeActivity;
import com.teltalio.p2p.accont.AccountEditOneselfInformationActivity;
import com.teltalio.p2p.accont.AccountMypurseInActivity;
import com.teltalio.p2p.accont.AccountOneselfInformationActivity;
import com.teltalio.p2p.accont.AccountTopupActivity;
import com.teltalio.p2p.yjfastpayment.YJBankCardInfoActivity;
import com.teltalio.p2p.accont.AccountMypurseRepaymentActivity;
import com.teltalio.p2p.login_register.Login;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;
import standin.P2PTabHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PTabHost.class)
public class P2PAccountTest {
	/**
	 * Shared by every test in the class, so changes one test makes to its data are seen by the
	 * tests that run after it.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@Before
	public void clock() {
		AppHost.useRealClock();
		// Clearing the request log lets assertNull(server.lastRequest(...)) prove that a rejected
		// form sent nothing during this test.
		server.requests.clear();
		// toast() waits for any latest toast, so a toast left over from an earlier test would be
		// returned at once.
		ShadowToast.reset();
	}

	@After
	public void logOut() {
		// Without this the next test would start already logged in and skip the login screen that
		// enter expects.
		BaseApplication.delLoginUser();
	}

	/** Enters P2P as the seed member's customer and opens the account tab. */
	private static MainActivity account() throws Exception {
		MainActivity p2p = P2PEnterTest.enter("13800000001", null, "123456");
		AppHost.click(p2p, "我的账户");
		// Once the member's name shows, the account data has arrived from the server.
		P2PInvestTest.waitForText(p2p, server.p2p.members.get("P2P00000001").getString("MemberName"));
		return p2p;
	}

	private static String money(String amount) {
		// Formats amounts the way the screens show them, so texts can be matched exactly; for
		// example "1234.5" becomes "1,234.50".
		return new DecimalFormat("#,##0.00").format(new BigDecimal(amount));
	}

	private static void set(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void transferInMovesMoneyFromTheMerchantAccount() throws Exception {
		JSONObject member = server.p2p.members.get("P2P00000001");
		JSONObject customer = server.customers.customer("10000001");
		// Both balances are read before the transfer because earlier tests may have changed them.
		BigDecimal balance = new BigDecimal(member.getString("Balance"));
		BigDecimal merchant = new BigDecimal(customer.getString("money"));
		MainActivity p2p = account();
		assertTrue(AppHost.texts(p2p.getWindow().getDecorView()).contains(money(member.getString("Balance"))));
		AppHost.click(p2p, "转入");
		AccountMypurseInActivity in = AppHost.follow(p2p, AccountMypurseInActivity.class);
		P2PInvestTest.waitForText(in, money(customer.getString("money")));

		// Clicking with no amount must be refused before the password is ever checked.
		AppHost.click(in, "确定");
		assertEquals("转入金额不能为空", P2PEnterTest.toast());
		set(in, R.id.accountMypurseInOutMoneyText, "100");
		set(in, R.id.accountMypurseInOutPayPasswordText, "666666");
		// Resetting before each click that should toast makes toast() wait for the new message
		// instead of returning the previous one.
		ShadowToast.reset();
		AppHost.click(in, "确定");
		assertEquals("密码错误", P2PEnterTest.toast());
		set(in, R.id.accountMypurseInOutPayPasswordText, "888888");
		ShadowToast.reset();
		AppHost.click(in, "确定");
		assertEquals("转入成功", P2PEnterTest.toast());
		assertTrue(in.isFinishing());
		// The 100 moves both ways: it is added to the P2P balance and taken from the customer's
		// money.
		assertEquals(balance.add(new BigDecimal("100")), new BigDecimal(member.getString("Balance")));
		assertEquals(merchant.subtract(new BigDecimal("100")), new BigDecimal(customer.getString("money")));
	}

	@Test
	public void repayATermOfTheMembersLoan() throws Exception {
		JSONObject member = server.p2p.members.get("P2P00000001");
		MainActivity p2p = account();
		AppHost.click(p2p, "我的借款");
		AccountMypurseRepaymentActivity plan = AppHost.follow(p2p, AccountMypurseRepaymentActivity.class);
		// Waits until the plan lists the second of three terms; the third term must be listed
		// alongside it.
		P2PInvestTest.waitForText(plan, "第2/3期");
		assertTrue(AppHost.texts(plan.getWindow().getDecorView()).contains("第3/3期"));
		AppHost.click(plan, "还款");
		repayWith("123456");
		assertEquals("密码错误", P2PEnterTest.toast());

		// Read after the failed attempt, which must not have changed the balance.
		BigDecimal balance = new BigDecimal(member.getString("Balance"));
		ShadowToast.reset();
		AppHost.click(plan, "还款");
		repayWith("666666");
		assertEquals("还款成功", P2PEnterTest.toast());
		// Index 1 is the second stage, which is the term shown as 第2/3期.
		JSONObject stage = server.p2p.products.get("L0012").getJSONArray("Stages").getJSONObject(1);
		assertTrue(stage.getBoolean("Paid"));
		// Paying this one term takes 10300.00 from the member's balance.
		assertEquals(balance.subtract(new BigDecimal("10300.00")), new BigDecimal(member.getString("Balance")));
		AppHost.settle(300);
		// After the list refreshes, the paid term leaves the unpaid list and shows under 已还款
		// together with the first term.
		assertFalse(AppHost.texts(plan.getWindow().getDecorView()).contains("第2/3期"));
		AppHost.click(plan, "已还款");
		P2PInvestTest.waitForText(plan, "第2/3期");
		assertTrue(AppHost.texts(plan.getWindow().getDecorView()).contains("第1/3期"));
	}

	@Test
	public void personalInfoIsShownAndEdited() throws Exception {
		MainActivity p2p = account();
		AppHost.click(p2p, "个人信息");
		AccountOneselfInformationActivity info = AppHost.follow(p2p, AccountOneselfInformationActivity.class);
		P2PInvestTest.waitForText(info, "110105198001010016");
		assertTrue(AppHost.texts(info.getWindow().getDecorView()).contains("北京市 北京市"));
		AppHost.click(info, "修改");
		AccountEditOneselfInformationActivity edit = AppHost.follow(info, AccountEditOneselfInformationActivity.class);
		assertEquals("陈东", ((EditText) edit.findViewById(R.id.accountEditOneselfInformationNameText)).getText().toString());
		set(edit, R.id.accountEditOneselfInformationNameText, "");
		AppHost.click(edit, "确定");
		assertEquals("姓名不能为空", P2PEnterTest.toast());
		// The empty name is refused on the device, so no ModifyMember request reaches the server.
		assertNull(server.lastRequest("ModifyMember"));

		set(edit, R.id.accountEditOneselfInformationNameText, "陈小东");
		ShadowToast.reset();
		AppHost.click(edit, "确定");
		assertEquals("修改成功", P2PEnterTest.toast());
		assertTrue(edit.isFinishing());
		JSONObject member = server.p2p.members.get("P2P00000001");
		// Fields the test never touched are still sent and stored with their old values.
		assertEquals("1980-01-01", member.getString("Birthday"));
		assertEquals("1", member.getString("IsMarried"));

		// A fresh login reads the member back, proving the new name reaches the current user and
		// not only the server record.
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		set(login, R.id.loginAccountText, "chendong");
		set(login, R.id.loginPasswordText, "666666");
		AppHost.click(login, "登录");
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}, 20000);
		assertEquals("陈小东", P2PApplication.getCurrentUser().getName());
	}

	@Test
	public void topUpFromTheBoundCardWithTheSmsCode() throws Exception {
		JSONObject member = server.p2p.members.get("P2P00000001");
		MainActivity p2p = account();
		AppHost.click(p2p, "充值");
		AccountTopupActivity topUp = AppHost.follow(p2p, AccountTopupActivity.class);
		// The bound card's bank name shows once the screen has loaded.
		P2PInvestTest.waitForText(topUp, "中国工商银行");
		AppHost.click(topUp, "下一步");
		assertEquals("金额不能为空", P2PEnterTest.toast());
		// An empty amount is refused before any recharge request is made.
		assertNull(server.lastRequest("AccountRecharge"));

		set(topUp, R.id.accountTopupMoneyText, "500");
		ShadowToast.reset();
		AppHost.click(topUp, "下一步");
		// Waits for the dialog with exactly the two fields that payWith fills: the SMS code first,
		// then the pay password.
		AppHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && AppHost.views(dialog.getWindow().getDecorView(), EditText.class).size() == 2;
			}
		}, 20000);
		// The server keeps the code it issued under this order ID, which is how the right code is
		// looked up below.
		String orderId = server.lastRequest("SendOrderVerfiCode").get("OrderID");
		BigDecimal balance = new BigDecimal(member.getString("Balance"));
		payWith("000000", "666666");
		assertEquals("验证码错误", P2PEnterTest.toast());
		// A wrong code leaves the balance exactly as it was.
		assertEquals(balance, new BigDecimal(member.getString("Balance")));

		ShadowToast.reset();
		payWith(server.p2p.codes.get(orderId), "666666");
		assertEquals("充值成功", P2PEnterTest.toast());
		assertTrue(topUp.isFinishing());
		assertEquals(balance.add(new BigDecimal("500")), new BigDecimal(member.getString("Balance")));
		// The recharge is charged to the bound card with ID C00001.
		assertEquals("C00001", server.lastRequest("AccountRecharge").get("BankCardID"));
	}

	@Test
	public void automaticBiddingShowsTheSavedSettingsAndSavesThem() throws Exception {
		MainActivity p2p = account();
		AppHost.click(p2p, "自动投标");
		AccountAutomaticPidActivity bid = AppHost.follow(p2p, AccountAutomaticPidActivity.class);
		P2PInvestTest.waitForText(bid, "5000");
		// The saved settings fill the form when it opens.
		assertEquals("1000", ((EditText) bid.findViewById(R.id.accountAutomaticPidBalanceSetText)).getText().toString());
		set(bid, R.id.accountAutomaticPidSmallMoney, "8000");
		AppHost.click(bid, "确定");
		// A minimum of 8000 is refused against the maximum, and no insertAutoBid request is sent.
		assertEquals("最大投标金额不能小于最小投标金额", P2PEnterTest.toast());
		assertNull(server.lastRequest("insertAutoBid"));

		set(bid, R.id.accountAutomaticPidSmallMoney, "200");
		ShadowToast.reset();
		AppHost.click(bid, "确定");
		assertEquals("保存成功", P2PEnterTest.toast());
		// The server stores the saved settings under the member ID; the untouched account amount
		// is stored with them.
		JSONObject saved = server.p2p.autoBids.get("P2P00000001");
		assertEquals("200", saved.getString("Minlimit"));
		assertEquals("1000", saved.getString("account"));
	}

	@Test
	public void bankCardsAreBoundChangedAndUnbound() throws Exception {
		MainActivity p2p = account();
		AppHost.click(p2p, "我的银行卡");
		YJBankCardInfoActivity bank = AppHost.follow(p2p, YJBankCardInfoActivity.class);
		P2PInvestTest.waitForText(bank, "中国工商银行 尾号3445");
		AppHost.click(bank, "请选择");
		// Picks the fifth entry of the bank chooser; the bound card is later expected to carry
		// bank code 308.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		// values and ids are parallel arrays of eight; the empty city at index 5 is what the first
		// 确定 must refuse.
		String[] values = { "6225880112345678", "陈东", "110105198001010016", "13800000001", "北京市", "", "北京分行", "西单支行" };
		int[] ids = { R.id.cardnumber, R.id.cardHolder, R.id.ids, R.id.mobile, R.id.province, R.id.city, R.id.bankSubName,
				R.id.bankFenName };
		for (int i = 0; i < ids.length; i++) {
			set(bank, ids[i], values[i]);
		}
		AppHost.click(bank, "确定");
		assertEquals("开户支行所在市不能为空", P2PEnterTest.toast());
		set(bank, R.id.city, "北京市");
		ShadowToast.reset();
		AppHost.click(bank, "确定");
		assertEquals("绑定成功", P2PEnterTest.toast());
		P2PInvestTest.waitForText(bank, "招商银行 尾号5678");
		// The newly bound card is the last one in the server's list.
		JSONObject card = server.p2p.cards.get(server.p2p.cards.size() - 1);
		assertEquals("308", card.getString("BankCode"));
		assertEquals("北京分行", card.getString("BankSubName"));
		assertEquals("西单支行", card.getString("BankFenName"));

		// Choosing an existing card fills the form with its stored fields, so 确定 now edits that
		// card instead of binding a new one.
		AppHost.pick(bank, "招商银行 尾号5678");
		assertEquals("6225880112345678", ((EditText) bank.findViewById(R.id.cardnumber)).getText().toString());
		set(bank, R.id.mobile, "13900000009");
		ShadowToast.reset();
		AppHost.click(bank, "确定");
		assertEquals("修改成功", P2PEnterTest.toast());
		// The edit changes the very card object held in card and keeps the fields that were not
		// edited.
		assertEquals("13900000009", card.getString("MobileNumber"));
		assertEquals("西单支行", card.getString("BankFenName"));

		// Settling and laying out gives the ListView real child rows; its last row is the card
		// just bound and edited.
		AppHost.settle(300);
		P2PInvestTest.layout(bank);
		ListView list = (ListView) bank.findViewById(R.id.p2pBankCardList);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.p2pBankCardItemDelete).performClick();
		// Confirms the unbind in the dialog that the row's delete button opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowToast.reset();
		assertEquals("解绑成功", P2PEnterTest.toast());
		assertFalse(server.p2p.cards.contains(card));
	}

	@Test
	public void purseAndMyInvestmentsShowWhatTheMemberLent() throws Exception {
		MainActivity p2p = account();
		AppHost.click(p2p, "我的钱包");
		AccountMypurseActivity purse = AppHost.follow(p2p, AccountMypurseActivity.class);
		BigDecimal lent = BigDecimal.ZERO;
		// Sums what this member invested in loans whose status is not "9"; that total is what the
		// purse shows, followed by 元.
		for (JSONObject bid : server.p2p.investments) {
			String status = server.p2p.products.get(bid.getString("LoanID")).getString("Status");
			if (bid.getString("MemberId").equals("P2P00000001") && !"9".equals(status)) {
				lent = lent.add(new BigDecimal(bid.getString("InvestMoney")));
			}
		}
		P2PInvestTest.waitForText(purse, money(lent.toPlainString()) + "元");
		AppHost.click(purse, "待收明细");
		AccountMypurseReceivedActivity due = AppHost.follow(purse, AccountMypurseReceivedActivity.class);
		P2PInvestTest.waitForText(due, "大众帕萨特抵押借款");
		// Both detail screens are opened from the purse screen, not from the detail screen opened
		// before.
		AppHost.click(purse, "已收明细");
		AccountMypurseDeoInActivity received = AppHost.follow(purse, AccountMypurseDeoInActivity.class);
		P2PInvestTest.waitForText(received, "海淀区商铺抵押借款");
		// The last flow request the screens made asked for type 1.
		assertEquals("1", server.lastRequest("flow").get("type"));

		AppHost.click(p2p, "我的投资");
		AccountMyInvestActivity mine = AppHost.follow(p2p, AccountMyInvestActivity.class);
		P2PInvestTest.waitForText(mine, "海淀区商铺抵押借款");
		assertTrue(AppHost.texts(mine.getWindow().getDecorView()).contains("大众帕萨特抵押借款"));
		// Only loans this member invested in are listed.
		assertFalse(AppHost.texts(mine.getWindow().getDecorView()).contains("宝马X1车辆抵押借款"));
		assertEquals("P2P00000001", server.lastRequest("loanlist_fb").get("P2PMemberID"));
	}

	@Test
	public void passwordChangeChecksTheNewPasswordTwiceAndTheOldOne() throws Exception {
		MainActivity p2p = account();
		AppHost.click(p2p, "设置");
		Activity settings = AppHost.follow(p2p, AccountSetActivity.class);
		settings.findViewById(R.id.accountSetAlterPassword).performClick();
		AccountSetPasswordChangeActivity change = AppHost.follow(settings, AccountSetPasswordChangeActivity.class);
		set(change, R.id.accounySetPasswordChangeOldPasswordText, "666666");
		set(change, R.id.accounySetPasswordChangeNewPasswordText, "abc123");
		set(change, R.id.accounySetPasswordChangeAgainNewPasswordText, "abc124");
		AppHost.click(change, "确定");
		assertEquals("两次密码输入不一致", P2PEnterTest.toast());
		assertNull(server.lastRequest("ModifyPassword"));

		set(change, R.id.accounySetPasswordChangeOldPasswordText, "123456");
		set(change, R.id.accounySetPasswordChangeAgainNewPasswordText, "abc123");
		ShadowToast.reset();
		AppHost.click(change, "确定");
		assertEquals("密码错误", P2PEnterTest.toast());

		set(change, R.id.accounySetPasswordChangeOldPasswordText, "666666");
		ShadowToast.reset();
		AppHost.click(change, "确定");
		assertEquals("修改成功", P2PEnterTest.toast());
		assertTrue(change.isFinishing());
		// The server stores the new password that was sent as the member's password.
		assertEquals(server.lastRequest("ModifyPassword").get("newPassword"),
				server.p2p.members.get("P2P00000001").getString("Password"));
		// Puts the old password back, because the shared server's member is used by later tests
		// that type 666666.
		server.p2p.members.get("P2P00000001").put("Password", server.lastRequest("ModifyPassword").get("oldPassword"));
	}

	@Test
	public void cashAndTransferOutShowInAllNotes() throws Exception {
		JSONObject member = server.p2p.members.get("P2P00000001");
		MainActivity p2p = account();
		AppHost.click(p2p, "提现");
		AccountCashActivity cash = AppHost.follow(p2p, AccountCashActivity.class);
		P2PInvestTest.waitForText(cash, "中国工商银行");
		set(cash, R.id.accountCashMoneyText, "300");
		AppHost.click(cash, "确定");
		// An amount alone is not enough; the password is required too.
		assertEquals("密码不能为空", P2PEnterTest.toast());
		BigDecimal balance = new BigDecimal(member.getString("Balance"));
		set(cash, R.id.accountCashPasswordText, "666666");
		ShadowToast.reset();
		AppHost.click(cash, "确定");
		// Success shows 302.00元, and the balance falls by 302.00, which is more than the 300
		// typed.
		P2PInvestTest.waitForText(cash, "302.00元");
		assertEquals(balance.subtract(new BigDecimal("302.00")), new BigDecimal(member.getString("Balance")));

		AppHost.click(p2p, "转出");
		AccountMypurseOutActivity out = AppHost.follow(p2p, AccountMypurseOutActivity.class);
		set(out, R.id.accountMypurseInOutMoneyText, "50");
		set(out, R.id.accountMypurseInOutPayPasswordText, "666666");
		ShadowToast.reset();
		AppHost.click(out, "确定");
		assertEquals("转出成功", P2PEnterTest.toast());

		AppHost.click(p2p, "全部账单");
		AccountAllNotesListActivity notes = AppHost.follow(p2p, AccountAllNotesListActivity.class);
		P2PInvestTest.waitForText(notes, "提现");
		// Both the withdrawal and the transfer out appear in the full list.
		assertTrue(AppHost.texts(notes.getWindow().getDecorView()).contains("转出"));
	}

	/** Types the SMS code and the pay password into the top-up dialog and confirms it. */
	private static void payWith(String code, String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(code);
		AppHost.views(dialog.getWindow().getDecorView(), EditText.class).get(1).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread before the caller waits for the toast.
		ShadowLooper.idleMainLooper();
	}

	/** Types the pay password into the repay dialog and confirms it. */
	private static void repayWith(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		AppHost.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// As in payWith, drains the main looper so the click's result is processed.
		ShadowLooper.idleMainLooper();
	}
}
