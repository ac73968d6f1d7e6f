/*
 * A desk of the stand-in server (part of StandInServer): the account tab: validquery, activiecustomer, changepwd, changepaypwd, getcreditinfo,
 * updatecreditinfo, orderquery, tradeDetail, orderstatequery, messagequery, bankcard, deposit,
 * trainticketpayorder, refundorder, and getproductdetail for the withdraw products. Its seed (stubs/server/accounts.json) holds the seed
 * customers' bank cards, a few orders of several kinds and the messages.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the seeded messages and withdraw products: every action reads
 * and changes the customer JSON objects from server.customers and the orders in server.orders in
 * place, so a change made here is seen by the other desks of the same server.
 */
public class Accounts {
	private final StandInServer server;
	/** The messages (title, content, releaseTime) by pType: "3" messages, "1" Q&A, "2" activities. */
	public final JSONArray messages;
	/** The withdraw products (getproductdetail PType "2"). */
	private final JSONArray withdraw;

	/**
	 * Must run after server.customers holds the seed customers: each key under bankCards is looked
	 * up with customer(id) and used at once, so a key naming no customer ends in a
	 * NullPointerException.
	 */
	Accounts(StandInServer server) throws JSONException {
		this.server = server;
		JSONObject seed;
		try {
			// The path is relative, so the seed is found only when the process runs from the
			// folder that holds stubs/.
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/accounts.json")), StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			// Turning the IOException into a JSONException lets the constructor declare just one
			// checked exception, but the cause is not kept.
			throw new JSONException("no accounts.json");
		}
		JSONObject cards = seed.getJSONObject("bankCards");
		for (Iterator<String> it = cards.keys(); it.hasNext();) {
			String id = it.next();
			server.customers.customer(id).put("BankCard", cards.getJSONObject(id));
		}
		JSONArray orders = seed.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			// A seed order without "copies" is added once; "copies": 3 adds three separate orders,
			// and "copies": 0 adds none.
			for (int n = 0; n < o.optInt("copies", 1); n++) {
				JSONObject order = server.orders.add(o.getString("customerID"), o.getString("code"), o.getString("orderName"),
						o.getString("money"), o.getString("oType"), o.getString("state"), o.getString("statusName"));
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					// Seed fields fill in what orders.add did not set, except that a seed
					// orderTime always replaces the one add gave; "copies" and "sign" steer
					// seeding only and are never stored on the order.
					if ((!order.has(key) || key.equals("orderTime")) && !key.equals("copies") && !key.equals("sign")) {
						order.put(key, o.get(key));
					}
				}
				// A signed order gets a generated 120 by 60 plain image stored under
				// Sign_<orderId>.png, and a signUrl relative to this server that orderstatequery
				// later turns into a full address.
				if (o.optBoolean("sign")) {
					String name = "Sign_" + order.getString("orderId") + ".png";
					server.customers.files.put(name, StandInServer.solidPng(120, 60, 0x3366cc));
					order.put("signUrl", "/files/" + name);
				}
			}
		}
		messages = seed.getJSONArray("messages");
		withdraw = seed.getJSONArray("withdrawProducts");
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		// Returning null for any other action lets another desk answer it; getproductdetail is
		// answered here only for PType "2", and it needs no customer.
		String[] actions = { "validquery", "activiecustomer", "changepwd", "changepaypwd", "getcreditinfo",
				"updatecreditinfo", "orderquery", "tradeDetail", "orderstatequery", "messagequery", "bankcard", "deposit",
				"trainticketpayorder", "refundorder" };
		if ("getproductdetail".equals(action) && "2".equals(p.get("PType"))) {
			return StandInServer.ok(new JSONObject().put("retLt", withdraw));
		} else if (!java.util.Arrays.asList(actions).contains(action)) {
			return null;
		}
		// From here every action needs a known CustomerID; an unknown or absent one gives 1002
		// whatever the action.
		JSONObject c = server.customers.customer(p.get("CustomerID"));
		if (c == null) {
			return StandInServer.fail("1002", "商户不存在");
		} else if ("validquery".equals(action)) {
			return StandInServer.ok(new JSONObject().put("money", c.get("money")));
		} else if ("activiecustomer".equals(action)) {
			// Only a customer in Status "20" can be activated; activation sets Status to "3", so a
			// second call gets 1501.
			if (!"20".equals(c.getString("Status"))) {
				return StandInServer.fail("1501", "商户无需激活");
			}
			c.put("Status", "3");
			JSONObject reply = new JSONObject();
			for (String key : new String[] { "CustomerID", "CustomerName", "MobilePhone", "IDs", "Status" }) {
				reply.put(key, c.get(key));
			}
			return StandInServer.ok(reply);
		} else if ("changepwd".equals(action) || "changepaypwd".equals(action)) {
			// Both actions read the same two parameters; only the pay password arrives encrypted
			// and is decrypted first, any decryption failure giving 1502. The stored value is
			// compared as plain text and replaced only when the old one matches.
			String key = "changepwd".equals(action) ? "password" : "payPassword";
			String old = p.get("oldLoginPassword");
			String now = p.get("loginPassword");
			if (key.equals("payPassword")) {
				try {
					old = server.customers.decrypt(old);
					now = server.customers.decrypt(now);
				} catch (GeneralSecurityException | RuntimeException e) {
					return StandInServer.fail("1502", "密码解密失败");
				}
			}
			if (!c.getString(key).equals(old)) {
				return StandInServer.fail("1503", "原密码错误");
			}
			c.put(key, now);
			return StandInServer.ok(new JSONObject());
		} else if ("getcreditinfo".equals(action)) {
			JSONObject customer = new JSONObject();
			for (String key : new String[] { "CustomerName", "MobilePhone", "IDs", "CustomerID", "Status" }) {
				customer.put(key, c.get(key));
			}
			for (String key : new String[] { "HoldIDsPhoto", "IDsFontPhoto", "IDsBackPhoto", "PromotionMobilePhone" }) {
				// photo() builds an address only for keys ending in "Photo", so
				// PromotionMobilePhone, which ends in "Phone", is passed back unchanged.
				customer.put(key, photo(key, c.optString(key)));
			}
			// The card is copied through its JSON text so that turning photo names into addresses
			// for the reply leaves the stored BankCard holding bare file names.
			JSONObject card = new JSONObject(c.optJSONObject("BankCard") == null ? "{}" : c.getJSONObject("BankCard").toString());
			card.put("BankCardFontPhoto", photo("Photo", card.optString("BankCardFontPhoto")));
			card.put("BankCardBackPhoto", photo("Photo", card.optString("BankCardBackPhoto")));
			return StandInServer.ok(new JSONObject().put("Customer", customer).put("BankCard", card));
		} else if ("updatecreditinfo".equals(action)) {
			return updateCreditInfo(c, p);
		} else if ("orderquery".equals(action) || "tradeDetail".equals(action)) {
			return orderList(c, action, p);
		} else if ("orderstatequery".equals(action)) {
			JSONObject order = server.orders.find(p.get("orderId"));
			// An order of another customer is answered exactly like a missing one, with 1601.
			if (order == null || !order.getString("customerID").equals(c.getString("CustomerID"))) {
				return StandInServer.fail("1601", "订单不存在");
			}
			// The reply is a copy; the stored order keeps its relative signUrl and only the copy
			// gets the server address in front.
			JSONObject reply = new JSONObject(order.toString()).put("orderState", order.get("state"));
			if (reply.optString("signUrl").startsWith("/")) {
				reply.put("signUrl", server.address() + reply.getString("signUrl"));
			}
			return StandInServer.ok(wire(reply, order));
		} else if ("messagequery".equals(action)) {
			JSONArray list = new JSONArray();
			// Without lastMessageTime every message of the asked pType whose releaseTime is not
			// empty is returned; otherwise only those whose releaseTime sorts strictly after it as
			// a string. A missing pType matches nothing.
			String last = p.get("lastMessageTime") == null ? "" : p.get("lastMessageTime");
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				if (m.getString("pType").equals(p.get("pType")) && m.getString("releaseTime").compareTo(last) > 0) {
					list.put(m);
				}
			}
			return StandInServer.ok(new JSONObject().put("total", list.length()).put("retLt", list));
		} else if ("bankcard".equals(action)) {
			if (c.optJSONObject("BankCard") == null) {
				return StandInServer.fail("1701", "未绑定银行卡");
			}
			return StandInServer.ok(new JSONObject().put("bankcard1", masked(c.getJSONObject("BankCard").getString("CardNumber"))));
		} else if ("deposit".equals(action)) {
			return deposit(c, p);
		}
		// Only trainticketpayorder and refundorder reach this point, since every other listed
		// action has returned above.
		return ticket(c, action, p);
	}

	/** A photo's address on this server, or "" when there is none. */
	private String photo(String key, String name) {
		// An empty name stays "", and a key not ending in "Photo" keeps its value as given.
		return key.endsWith("Photo") && name.length() > 0 ? server.address() + "/files/" + name : name;
	}

	private static String masked(String card) {
		// For example, "6222021234567890123" becomes "6222****0123"; a number shorter than 8
		// characters comes back whole.
		return card.length() < 8 ? card : card.substring(0, 4) + "****" + card.substring(card.length() - 4);
	}

	/**
	 * All four card fields are decrypted and every named photo is checked before anything is
	 * written, so a 1401 or 1301 leaves the customer and card as they were.
	 */
	private JSONObject updateCreditInfo(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject card = c.optJSONObject("BankCard") == null ? new JSONObject() : c.getJSONObject("BankCard");
		String[][] secret = { { "CardNumber", "BankCardNumber" }, { "HolderName", "CardHolderName" },
				{ "HolderIDs", "CardHolderIDs" }, { "HolderMobilePhone", "CardHolderMobilePhone" } };
		JSONObject decrypted = new JSONObject();
		try {
			for (String[] field : secret) {
				decrypted.put(field[0], server.customers.decrypt(p.get(field[1])));
			}
		} catch (GeneralSecurityException | RuntimeException e) {
			return StandInServer.fail("1401", "银行卡信息解密失败");
		}
		String[][] photos = { { "HoldIDsPhoto", "holdCardPhoto" }, { "IDsFontPhoto", "idFontPhoto" },
				{ "IDsBackPhoto", "idBackPhoto" }, { "BankCardFontPhoto", "BankCardFontPhoto" },
				{ "BankCardBackPhoto", "BankCardBackPhoto" } };
		for (String[] photo : photos) {
			String name = p.get(photo[1]);
			// A photo parameter must name a file already held in customers.files; an absent or
			// empty one is allowed and keeps the earlier photo.
			if (name != null && name.length() > 0 && !server.customers.files.containsKey(name)) {
				return StandInServer.fail("1301", "照片不存在:" + name);
			}
		}
		c.put("CustomerName", p.get("customerName")).put("IDs", p.get("ids"));
		for (Iterator<String> it = decrypted.keys(); it.hasNext();) {
			String key = it.next();
			card.put(key, decrypted.get(key));
		}
		String[][] fields = { { "Province", "Province" }, { "City", "City" }, { "BankName", "BankName" },
				{ "BankAllName", "BankAllName" }, { "FenBankName", "FenHangName" }, { "ZhiBankName", "ZhiHangName" },
				{ "AccountType", "AccountType" }, { "TogetherLineNumber", "TogetherLineNumber" } };
		for (String[] field : fields) {
			// Absent bank fields are stored as "", so an update clears any that it does not send.
			card.put(field[0], p.get(field[1]) == null ? "" : p.get(field[1]));
		}
		for (String[] photo : photos) {
			if (p.get(photo[1]) != null && p.get(photo[1]).length() > 0) {
				(photo[0].startsWith("Bank") ? card : c).put(photo[0], p.get(photo[1]));
			}
		}
		// Needed when the customer had no card yet and a new object was built above.
		c.put("BankCard", card);
		return StandInServer.ok(new JSONObject());
	}

	/**
	 * orderquery: the orders of one oType (and product code, if given) within startTime..endTime,
	 * one page; tradeDetail: the money in (oType "1": the orders of oType "0") and out (oType "2":
	 * oType "1"), or both (oType "0").
	 */
	private JSONObject orderList(JSONObject c, String action, Map<String, String> p) throws JSONException {
		boolean flow = "tradeDetail".equals(action);
		String start = p.get("startTime") == null ? "" : p.get("startTime");
		String end = p.get("endTime") == null || p.get("endTime").length() == 0 ? "9999" : p.get("endTime");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : server.orders.of(c.getString("CustomerID"))) {
			String oType = order.getString("oType");
			// For tradeDetail, oType "0" takes every order, "1" takes orders of oType "0" and any
			// other value takes orders of oType "1"; orderquery takes only orders whose oType
			// equals the parameter.
			boolean kind = flow ? "0".equals(p.get("oType")) || ("1".equals(p.get("oType")) ? "0" : "1").equals(oType)
					: oType.equals(p.get("oType"));
			String time = order.getString("orderTime");
			// Both time bounds are inclusive and compared as strings; a given code must equal the
			// order's code.
			if (kind && (p.get("code") == null || p.get("code").equals(order.getString("code")))
					&& time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
				found.add(order);
			}
		}
		// Both paging parameters must be present and numeric, else Integer.parseInt throws; for
		// tradeDetail pageCount must also be above zero, as it divides the total.
		int page = Integer.parseInt(p.get("orderPage"));
		int count = Integer.parseInt(p.get("pageCount"));
		JSONArray list = new JSONArray();
		// Pages count from 1: page 2 with pageCount 10 covers matches 10 to 19. The i >= 0 test
		// makes page 0 or a negative page return an empty list.
		for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
			JSONObject order = found.get(i);
			if (flow) {
				// A flow row carries the amount under "receive" for orders of oType "0" and under
				// "due" for all others.
				list.put(new JSONObject().put("OrderID", order.get("orderId")).put("paName", order.get("orderName"))
						.put("orderTime", order.get("orderTime"))
						.put("0".equals(order.getString("oType")) ? "receive" : "due", order.get("money")));
			} else {
				list.put(wire(new JSONObject(), order).put("customerName", c.get("CustomerName")));
			}
		}
		// The flow screen reads its total as the number of pages, the history screens as the number of rows.
		int total = flow ? (found.size() + count - 1) / count : found.size();
		// With 23 matches and pageCount 10, total is (23 + 9) / 10 = 3 for tradeDetail and 23 for
		// orderquery.
		return StandInServer.ok(new JSONObject().put("total", total).put("retLt", list));
	}

	/** The order's fields under the names the client reads. */
	private static JSONObject wire(JSONObject reply, JSONObject order) throws JSONException {
		// cardNumber and target become "" when the order lacks them, while the other fields must
		// exist or get throws; signUrl is taken from reply, so a caller wanting a full address
		// sets it on reply first.
		return reply.put("customerId", order.get("customerID")).put("orderNum", order.get("orderId"))
				.put("statusName", order.get("statusName")).put("State", order.get("state"))
				.put("ToCardNumber", order.optString("cardNumber")).put("Target", order.optString("target"))
				.put("pCode", order.get("code")).put("paName", order.get("orderName")).put("money", order.get("money"))
				.put("orderTime", order.get("orderTime")).put("signUrl", reply.optString("signUrl"));
	}

	private JSONObject deposit(JSONObject c, Map<String, String> p) throws JSONException {
		// The checks run in this order and the balance is reduced only once the password, amount
		// and bound card have passed; addMoney with the negated amount answers false when the
		// balance is too low.
		if (!server.customers.payPasswordOk(c, p.get("password"))) {
			return StandInServer.fail("1801", "支付密码错误");
		}
		BigDecimal money;
		try {
			// An absent amount throws a NullPointerException and one like "abc" a
			// NumberFormatException; both are caught and answered with 1802.
			money = new BigDecimal(p.get("money"));
		} catch (RuntimeException e) {
			return StandInServer.fail("1802", "金额不正确");
		}
		if (money.signum() <= 0) {
			return StandInServer.fail("1802", "金额不正确");
		} else if (c.optJSONObject("BankCard") == null) {
			return StandInServer.fail("1701", "未绑定银行卡");
		} else if (!server.customers.addMoney(c, money.negate())) {
			return StandInServer.fail("1803", "余额不足");
		}
		String card = masked(c.getJSONObject("BankCard").getString("CardNumber"));
		// The withdrawal is kept as an order of oType "1", so tradeDetail lists it as money out;
		// an amount of "50" is stored as "50.00".
		JSONObject order = server.orders.add(c.getString("CustomerID"), "2", "余额退款", money.setScale(2).toPlainString(),
				"1", "1", "交易成功").put("cardNumber", card).put("fee", "0.00").put("credit", "0");
		return StandInServer.ok(new JSONObject().put("customerID", c.get("CustomerID"))
				.put("customerName", c.get("CustomerName")).put("consumeType", "余额退款")
				.put("orderNums", order.get("orderId")).put("date", order.get("orderTime"))
				.put("realMoney", order.get("money")).put("ShouXu", "0.00").put("ToCardNumber", card));
	}

	/** trainticketpayorder pays an unpaid train order (its ticket is then issued); refundorder asks to refund an issued one. */
	private JSONObject ticket(JSONObject c, String action, Map<String, String> p) throws JSONException {
		JSONObject order = server.orders.find(p.get("orderId"));
		// Paying needs an order in state "0", refunding one with ticketStatus "2"; both take the
		// pay password from payPasswd, unlike deposit, which reads password.
		boolean pay = "trainticketpayorder".equals(action);
		if (order == null || !order.getString("customerID").equals(c.getString("CustomerID"))) {
			return StandInServer.fail("1601", "订单不存在");
		} else if (pay ? !"0".equals(order.optString("state")) : !"2".equals(order.optString("ticketStatus"))) {
			return StandInServer.fail("1602", pay ? "订单已支付" : "该订单不能退票");
		} else if (!server.customers.payPasswordOk(c, p.get("payPasswd"))) {
			return StandInServer.fail("1801", "支付密码错误");
		} else if (pay && !server.customers.addMoney(c, new BigDecimal(order.getString("money")).negate())) {
			return StandInServer.fail("1803", "余额不足");
		}
		if (pay) {
			// Setting ticketStatus "2" makes the paid order refundable; a refund sets "3", so a
			// second refund gets 1602, and no money is given back here.
			order.put("state", "1").put("statusName", "支付成功").put("ticketStatus", "2");
		} else {
			order.put("ticketStatus", "3").put("statusName", "退票中");
		}
		// orderTime in the reply is the time of this call, not the order's stored orderTime.
		return StandInServer.ok(new JSONObject().put("orderNum", order.get("orderId")).put("money", order.get("money"))
				.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
	}
}
