/*
 * A desk of the stand-in server (part of StandInServer): the other payments: getproductdetail, fastpaymentrecharge and the fast-payment channel
 * actions, face-to-face collection, productrecharge and the utility bills. Its seed (products with
 * prices and fast-recharge channels, the banks of the fast payment, bound cards, cities, utility
 * companies and bills) is stubs/server/payments.json; the Wangyin page is served at /wangyin.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * answer routes each action: getproductdetail needs no customer, every other action of this desk
 * needs a CustomerID that server.customers knows, and any action outside the desk gets null. A
 * fast recharge runs fastpaymentrecharge to open an unpaid order, fastpaymentchannelmakeorder to
 * put a card on it, fastpaymentsendsms to store a six-digit code, then fastPaymentpayorder, which
 * checks that code, binds a new card and credits the order's money. A bill is paid by
 * publicservicequerybills, which makes or reuses its order, then publicservicepayorder, which
 * charges the balance and marks the bill paid.
 */
public class Payments {
	private final StandInServer server;
	private final JSONObject seed;
	/** Fast-payment bank cards bound to customers: CustomerID, ID, BankName, BankCode, CardNumber. */
	public final List<JSONObject> boundCards = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Utility bills: companyCode, target, RechargeTargetName, BillDate, BillMoney, paid, orderId. */
	public final List<JSONObject> bills = Collections.synchronizedList(new ArrayList<JSONObject>());
	private final Random random = new Random();
	private int nextCard = 2;

	Payments(StandInServer server) throws JSONException {
		this.server = server;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/payments.json")), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new JSONException("payments.json: " + e.getMessage());
		}
		for (int i = 0; i < seed.getJSONArray("boundCards").length(); i++) {
			boundCards.add(new JSONObject(seed.getJSONArray("boundCards").getJSONObject(i).toString()));
		}
		for (int i = 0; i < seed.getJSONArray("bills").length(); i++) {
			bills.add(new JSONObject(seed.getJSONArray("bills").getJSONObject(i).toString()).put("paid", false));
		}
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		if ("getproductdetail".equals(action)) {
			return products(p.get("PType"), p.get("MenuCode"));
		}
		boolean ours = action != null && (action.startsWith("fastpayment") || action.equals("fastPaymentpayorder")
				|| action.startsWith("joinmemberconsume") || action.equals("queryjoinmemberconsumeorder")
				|| action.equals("productrecharge") || action.startsWith("publicservice"));
		if (!ours) {
			return null;
		}
		JSONObject c = server.customers.customer(p.get("CustomerID"));
		if (c == null) {
			return StandInServer.fail("2001", "账户不存在");
		}
		if ("fastpaymentrecharge".equals(action)) {
			return fastRecharge(c, p);
		} else if ("productrecharge".equals(action)) {
			return buyProduct(c, p);
		} else if ("publicservicequerycitys".equals(action)) {
			return StandInServer.ok(new JSONObject().put("reLt", seed.getJSONArray("areas")));
		} else if ("publicservicequerycompanys".equals(action)) {
			return companys(decode(p.get("province")), decode(p.get("city")));
		} else if ("publicservicequerybills".equals(action)) {
			return queryBill(c, p.get("companyCode"), decode(p.get("target")), p.get("pid"));
		} else if ("publicservicepayorder".equals(action)) {
			return payBill(c, p);
		} else if ("joinmemberconsumemakeorder".equals(action)) {
			BigDecimal money = money(p.get("money"));
			if (money == null) {
				return StandInServer.fail("3001", "金额不正确");
			}
			JSONObject order = server.orders.add(c.getString("CustomerID"), "19", "当面收", money.toPlainString(), "0", "0", "待付款");
			return collection(order.put("paid", "0.00"));
		}
		JSONObject order = server.orders.find(p.get("OrderID"));
		if (order == null || !order.getString("customerID").equals(c.getString("CustomerID"))) {
			return StandInServer.fail("3002", "订单不存在");
		}
		if ("queryjoinmemberconsumeorder".equals(action)) {
			return collection(order);
		} else if ("joinmemberconsumeupdatestatus".equals(action)) {
			if (!server.customers.payPasswordOk(c, p.get("Status"))) {
				return StandInServer.fail("3003", "支付密码错误");
			}
			if ("0".equals(order.getString("state"))) {
				order.put("state", "1").put("statusName", "已付款").put("paid", order.getString("money"));
				server.customers.addMoney(c, new BigDecimal(order.getString("money")));
			}
			return collection(order);
		}
		return fastPayment(c, order, action, p);
	}

	// ---------------------------------------------------------------- products

	private JSONObject products(String types, String menuCode) throws JSONException {
		JSONArray list = new JSONArray();
		boolean known = false;
		for (String type : String.valueOf(types).split(",")) {
			JSONArray seeded = seed.getJSONObject("products").optJSONArray(type);
			known |= seeded != null;
			for (int i = 0; seeded != null && i < seeded.length(); i++) {
				JSONObject product = seeded.getJSONObject(i);
				if (menuCode == null || menuCode.length() == 0 || menuCode.equals(product.optString("MenuCode"))) {
					list.put(new JSONObject().put("PID", product.getString("PID")).put("paName", product.getString("paName"))
							.put("Price", product.optDouble("Price", 0)));
				}
			}
		}
		return known ? StandInServer.ok(new JSONObject().put("retLt", list)) : null;
	}

	/** The product with this id and its product code (PType), or null. */
	private JSONObject product(String pid) throws JSONException {
		JSONObject all = seed.getJSONObject("products");
		for (java.util.Iterator<String> it = all.keys(); it.hasNext();) {
			String type = it.next();
			for (int i = 0; i < all.getJSONArray(type).length(); i++) {
				JSONObject product = all.getJSONArray(type).getJSONObject(i);
				if (product.getString("PID").equals(pid)) {
					return new JSONObject(product.toString()).put("PType", type);
				}
			}
		}
		return null;
	}

	private static BigDecimal money(String text) {
		try {
			BigDecimal money = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
			return money.signum() > 0 ? money : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Takes the money from the customer's balance after the pay password; null when both hold. */
	private JSONObject charge(JSONObject c, String payPassword, BigDecimal money) throws JSONException {
		if (!server.customers.payPasswordOk(c, payPassword)) {
			return StandInServer.fail("3003", "支付密码错误");
		}
		if (!server.customers.addMoney(c, money.negate())) {
			return StandInServer.fail("3004", "账户余额不足");
		}
		return null;
	}

	/** productrecharge: phone (PType 4) and game (PType 3) products, amount pieces at the product's price. */
	private JSONObject buyProduct(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject product = product(p.get("PID"));
		if (product == null || !(product.getString("PType").equals("4") || product.getString("PType").equals("3"))) {
			return StandInServer.fail("3005", "产品不存在");
		}
		int amount;
		try {
			amount = Integer.parseInt(p.get("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		String target = p.get("Target");
		if (amount <= 0 || target == null || target.length() == 0) {
			return StandInServer.fail("3006", "充值号码或数量不正确");
		}
		BigDecimal money = new BigDecimal(product.getString("Price")).multiply(new BigDecimal(amount)).setScale(2, RoundingMode.HALF_UP);
		JSONObject refused = charge(c, p.get("payPassword"), money);
		if (refused != null) {
			return refused;
		}
		JSONObject order = server.orders.add(c.getString("CustomerID"), product.getString("PType"), product.getString("paName"),
				money.toPlainString(), "1", "1", "充值成功").put("target", target);
		return StandInServer.ok(new JSONObject().put("customerID", c.getString("CustomerID"))
				.put("customerName", c.getString("CustomerName")).put("consumeType", "消费")
				.put("orderNum", order.getString("orderId")).put("date", order.getString("orderTime"))
				.put("realMoney", money.toPlainString()).put("target", target));
	}

	// ---------------------------------------------------------------- utility bills

	/** province, city and target come URL-encoded once more by the client. */
	private static String decode(String value) {
		try {
			return value == null ? null : URLDecoder.decode(value, "UTF-8");
		} catch (IOException e) {
			return value;
		}
	}

	private JSONObject companys(String province, String city) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray all = seed.getJSONArray("companys");
		for (int i = 0; i < all.length(); i++) {
			JSONObject company = all.getJSONObject(i);
			if (company.getString("province").equals(province) && company.getString("city").equals(city)) {
				list.put(new JSONObject().put("code", company.getString("code")).put("name", company.getString("name")));
			}
		}
		return StandInServer.ok(new JSONObject().put("reLt", list));
	}

	/** The company's unpaid bill for the account number, with an order to pay it by. */
	private JSONObject queryBill(JSONObject c, String companyCode, String target, String pid) throws JSONException {
		synchronized (bills) {
			for (JSONObject bill : bills) {
				if (bill.getString("companyCode").equals(companyCode) && bill.getString("target").equals(target)
						&& !bill.getBoolean("paid")) {
					JSONObject order = server.orders.find(bill.optString("orderId"));
					if (order == null || !order.getString("customerID").equals(c.getString("CustomerID"))) {
						order = server.orders.add(c.getString("CustomerID"), "11", "水电煤缴费", bill.getString("BillMoney"), "1", "0",
								"待缴费").put("target", target).put("pid", pid);
						bill.put("orderId", order.getString("orderId"));
					}
					return StandInServer.ok(new JSONObject().put("orderId", order.getString("orderId"))
							.put("RechargeTargetName", bill.getString("RechargeTargetName"))
							.put("BillDate", bill.getString("BillDate")).put("BillMoney", bill.getString("BillMoney")));
				}
			}
		}
		return StandInServer.fail("3007", "没有查询到欠费账单");
	}

	private JSONObject payBill(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject order = server.orders.find(p.get("orderId"));
		if (order == null || !order.getString("customerID").equals(c.getString("CustomerID")) || !"11".equals(order.getString("code"))) {
			return StandInServer.fail("3002", "订单不存在");
		}
		if (!"0".equals(order.getString("state"))) {
			return StandInServer.fail("3008", "账单已缴费");
		}
		BigDecimal money = new BigDecimal(order.getString("money"));
		if (money(p.get("money")) == null || money(p.get("money")).compareTo(money) != 0) {
			return StandInServer.fail("3009", "缴费金额与账单不符");
		}
		JSONObject refused = charge(c, p.get("payPasswd"), money);
		if (refused != null) {
			return refused;
		}
		order.put("state", "1").put("statusName", "缴费成功");
		synchronized (bills) {
			for (JSONObject bill : bills) {
				if (order.getString("orderId").equals(bill.optString("orderId"))) {
					bill.put("paid", true);
				}
			}
		}
		return StandInServer.ok(new JSONObject());
	}

	// ---------------------------------------------------------------- face-to-face collection

	private static JSONObject collection(JSONObject order) throws JSONException {
		return StandInServer.ok(new JSONObject().put("OrderID", order.getString("orderId")).put("DueMoney", order.getString("money"))
				.put("PaidMoney", order.getString("paid")).put("Status", order.getString("statusName"))
				.put("EntryTime", order.getString("orderTime")));
	}

	// ---------------------------------------------------------------- fast recharge

	/** fastpaymentrecharge: an unpaid order of the fast-recharge product, paid through the product's channel. */
	private JSONObject fastRecharge(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject product = product(p.get("pid"));
		if (product == null || !product.getString("PType").equals("17")) {
			return StandInServer.fail("3005", "产品不存在");
		}
		BigDecimal money = money(p.get("money"));
		if (money == null) {
			return StandInServer.fail("3001", "金额不正确");
		}
		JSONObject order = server.orders.add(c.getString("CustomerID"), "17", product.getString("paName"), money.toPlainString(), "0",
				"0", "待支付").put("channel", product.getString("channel"));
		String verify = Customers.md5(order.getString("orderId") + money.toPlainString() + product.getString("channel"));
		return orderDetail(order).put("channelName", product.getString("channel")).put("angencyId", "AG" + product.getString("PID"))
				.put("angencyName", product.getString("agency")).put("backUrl", server.address() + "/fastpay/notify")
				.put("verify", verify).put("backOrderId", "B" + order.getString("orderId")).put("platId", "P01")
				.put("PostUrl", server.address() + "/wangyin")
				.put("PostData", "orderId=" + order.getString("orderId") + "&money=" + money.toPlainString() + "&sign=" + verify);
	}

	/** The order-detail keys the client reads (parseOrderDetailResponse). */
	private static JSONObject orderDetail(JSONObject order) throws JSONException {
		return StandInServer.ok(new JSONObject().put("paName", order.getString("orderName")).put("orderNum", order.getString("orderId"))
				.put("orderTime", order.getString("orderTime")).put("money", order.getString("money"))
				.put("State", order.getString("state")).put("orderState", order.getString("state"))
				.put("statusName", order.getString("statusName")).put("pCode", order.getString("code")));
	}

	private String plain(String encrypted) {
		if (encrypted == null || encrypted.length() == 0) {
			return "";
		}
		try {
			return server.customers.decrypt(encrypted);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/** The channel actions of a fast-recharge order: banks, bound cards, the card's order, SMS code, pay, query. */
	private JSONObject fastPayment(JSONObject c, JSONObject order, String action, Map<String, String> p) throws JSONException {
		String customerID = c.getString("CustomerID");
		if ("fastpaymentquerysupportbanks".equals(action)) {
			return StandInServer.ok(new JSONObject().put("retLt", seed.getJSONArray("fastBanks")));
		} else if ("fastpaymentqueryuserbindbanks".equals(action)) {
			JSONArray list = new JSONArray();
			synchronized (boundCards) {
				for (JSONObject card : boundCards) {
					if (card.getString("CustomerID").equals(customerID)) {
						String number = card.getString("CardNumber");
						list.put(new JSONObject().put("ID", card.getString("ID")).put("BankName", card.getString("BankName"))
								.put("CardNumber", number.substring(0, 6) + "******" + number.substring(number.length() - 4)));
					}
				}
			}
			return StandInServer.ok(new JSONObject().put("retLt", list));
		} else if ("fastpaymentunbindbankcard".equals(action)) {
			JSONObject card = boundCard(customerID, p.get("bindId"));
			if (card == null) {
				return StandInServer.fail("3010", "银行卡未绑定");
			}
			boundCards.remove(card);
			return StandInServer.ok(new JSONObject());
		} else if ("fastpaymentqueryorder".equals(action)) {
			return orderDetail(order);
		}
		if (!"0".equals(order.getString("state"))) {
			return StandInServer.fail("3008", "订单已支付");
		}
		if ("fastpaymentchannelmakeorder".equals(action)) {
			JSONObject card = card(customerID, p);
			if (card.has("error")) {
				return StandInServer.fail("3011", card.getString("error"));
			}
			order.put("card", card);
			return StandInServer.ok(new JSONObject());
		} else if ("fastpaymentsendsms".equals(action)) {
			if (!order.has("card")) {
				return StandInServer.fail("3012", "请先提交银行卡信息");
			}
			order.put("smsCode", String.format("%06d", random.nextInt(1000000)));
			return StandInServer.ok(new JSONObject());
		} else if ("fastPaymentpayorder".equals(action)) {
			if (!order.has("card") || !order.has("smsCode")) {
				return StandInServer.fail("3012", "请先获取短信验证码");
			}
			if (!order.getString("smsCode").equals(plain(p.get("VerifyCode")))) {
				return StandInServer.fail("3013", "短信验证码错误");
			}
			JSONObject card = order.getJSONObject("card");
			if (!card.has("ID")) {
				card.put("ID", "B" + nextCard++);
				boundCards.add(card);
			}
			order.put("state", "1").put("statusName", "充值成功");
			server.customers.addMoney(c, new BigDecimal(order.getString("money")));
			return orderDetail(order);
		}
		return null;
	}

	private JSONObject boundCard(String customerID, String id) throws JSONException {
		synchronized (boundCards) {
			for (JSONObject card : boundCards) {
				if (card.getString("CustomerID").equals(customerID) && card.getString("ID").equals(id)) {
					return card;
				}
			}
		}
		return null;
	}

	/** The card of a channel order: a bound one by BindID, else the new card's fields (with "error" when wrong). */
	private JSONObject card(String customerID, Map<String, String> p) throws JSONException {
		String bindId = plain(p.get("BindID"));
		if (bindId != null && bindId.length() > 0) {
			JSONObject card = boundCard(customerID, bindId);
			return card != null ? card : new JSONObject().put("error", "银行卡未绑定");
		}
		String bankName = null;
		JSONArray banks = seed.getJSONArray("fastBanks");
		for (int i = 0; i < banks.length(); i++) {
			if (banks.getJSONObject(i).getString("Code").equals(p.get("BankCode"))
					&& banks.getJSONObject(i).getString("Type").equals(p.get("CardType"))) {
				bankName = banks.getJSONObject(i).getString("Name");
			}
		}
		String number = plain(p.get("CardNumber"));
		if (bankName == null) {
			return new JSONObject().put("error", "不支持该银行卡");
		}
		if (number == null || number.length() < 12 || empty(plain(p.get("CardHolder"))) || empty(plain(p.get("IDs")))
				|| empty(plain(p.get("Mobile")))) {
			return new JSONObject().put("error", "银行卡信息不全");
		}
		return new JSONObject().put("CustomerID", customerID).put("BankName", bankName).put("BankCode", p.get("BankCode"))
				.put("CardNumber", number).put("CardHolder", plain(p.get("CardHolder"))).put("Mobile", plain(p.get("Mobile")));
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	/** The Wangyin payment page: the order that the posted form names, to pay on the bank's side. */
	String wangyinPage(Map<String, String> p) {
		JSONObject order = server.orders.find(p.get("orderId"));
		String body = order == null || !Customers.md5(order.optString("orderId") + order.optString("money") + order.optString("channel"))
				.equals(p.get("sign")) ? "<p>订单不存在</p>"
						: "<p>网银+支付</p><p>订单号:" + order.optString("orderId") + "</p><p>金额:" + order.optString("money") + "元</p>";
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}
}
