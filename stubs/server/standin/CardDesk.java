/*
 * A desk of the stand-in server (part of StandInServer): card payments through the readers:
 * getproductdetail for the card products (PType 5, 10, "5,10", 8 and 1), recharge, reverse,
 * bankcardquery and uploadsigndata. The bank cards are seeded in stubs/server/carddesk.json.
 *
 * A card is known by its number (from track 2, or from tag 5A/57 of the IC data). Its PIN block is
 * decrypted with the customer's clear PIN key from the last signin (ISO 9564 format 0) and checked
 * against the card's PIN; an IC card's ARQC (9F26) is checked with the card's application cryptogram
 * key, and the reply carries tag 91 = ARPC (3DES of ARQC XOR ARC) + ARC "00" for the second issuance.
 * A recharge moves the amount from the card to the merchant's balance and makes an order (oType "0");
 * reverse gives it back. A bind-card recharge (PType 1 product) charges the customer's bound card (its
 * plain PIN is checked); customers without one get theirs from "boundCards". The seed's "customers" (a
 * merchant with an S506 reader) join the customer desk's.
 */
package standin;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardDesk {
	private final StandInServer server;
	private final JSONObject seed;
	/** Bank cards by card number: PAN, track2, PIN, balance, issuer and, for IC cards, aid and acKey. */
	public final Map<String, JSONObject> cards = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** Recharges by the flowId of their request: the order, the card and the amount, for reverse. */
	private final Map<String, JSONObject> recharges = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** Signatures by order id (PNG bytes). */
	public final Map<String, byte[]> signs = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private int serial = 1;

	CardDesk(StandInServer server) {
		this.server = server;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/carddesk.json")),
					StandardCharsets.UTF_8));
			JSONArray list = seed.getJSONArray("cards");
			for (int i = 0; i < list.length(); i++) {
				cards.put(list.getJSONObject(i).getString("PAN"), list.getJSONObject(i));
			}
			JSONArray customers = seed.getJSONArray("customers");
			for (int i = 0; i < customers.length(); i++) {
				JSONObject c = new JSONObject(customers.getJSONObject(i).toString());
				c.put("password", Customers.md5(c.getString("password")));
				c.put("payPassword", Customers.md5(c.getString("payPassword")));
				server.customers.customers.put(c.getString("CustomerID"), c);
			}
			JSONObject bound = seed.getJSONObject("boundCards");
			for (java.util.Iterator<String> it = bound.keys(); it.hasNext();) {
				String id = it.next();
				if (server.customers.customer(id) != null && server.customers.customer(id).optJSONObject("BankCard") == null) {
					server.customers.customer(id).put("BankCard", bound.getJSONObject(id));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad card desk seed", e);
		}
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		if ("getproductdetail".equals(action)) {
			return products(p.get("PType"));
		}
		if (!"recharge".equals(action) && !"reverse".equals(action) && !"bankcardquery".equals(action)
				&& !"uploadsigndata".equals(action)) {
			return null;
		}
		JSONObject c = server.customers.customer(p.get("CustomerID"));
		if (c == null) {
			return StandInServer.fail("1002", "商户不存在");
		} else if ("reverse".equals(action)) {
			return reverse(c, p.get("oldflowid"));
		} else if ("uploadsigndata".equals(action)) {
			JSONObject order = server.orders.find(p.get("orderId"));
			if (order == null || !c.getString("CustomerID").equals(order.getString("customerID"))) {
				return StandInServer.fail("1701", "订单不存在");
			} else if (p.get("data") == null || p.get("data").length() == 0) {
				return StandInServer.fail("1702", "签名为空");
			}
			signs.put(order.getString("orderId"), p.get("data").getBytes(StandardCharsets.ISO_8859_1));
			order.put("signUrl", "sign_" + order.getString("orderId") + ".png");
			return StandInServer.ok(new JSONObject());
		}
		JSONObject product = product(p.get("PID"), "bankcardquery".equals(action) ? "8" : null);
		if (product == null) {
			return StandInServer.fail("1501", "当前账户不支持该功能");
		}
		boolean bound = "1".equals(product.getString("code"));
		if (!bound && !c.optString("POSSerial").equals(p.get("POSSerial"))) {
			return StandInServer.fail("1502", "设备与商户注册的设备不一致");
		}
		Map<String, String> ic = "1".equals(p.get("ISIC")) ? tlv(p.get("ICData")) : null;
		String pan = bound ? c.optJSONObject("BankCard") == null ? "" : c.getJSONObject("BankCard").getString("CardNumber")
				: ic != null ? (ic.containsKey("5A") ? ic.get("5A") : String.valueOf(ic.get("57")).split("D")[0])
						.replace("F", "") : String.valueOf(p.get("T2")).split("=")[0];
		JSONObject card = cards.get(pan);
		if (card == null) {
			return StandInServer.fail("1503", "无效卡号");
		}
		String pin = bound ? p.get("password") : pin(c, pan, p.get("password"));
		if (!card.getString("PIN").equals(pin)) {
			return StandInServer.fail("1504", "密码错误");
		}
		String back = "";
		if (ic != null) {
			byte[] arqc = arqc(card, ic);
			if (arqc == null || !Arrays.equals(arqc, Customers.hex(String.valueOf(ic.get("9F26"))))) {
				return StandInServer.fail("1505", "IC卡密文校验失败");
			}
			byte[] block = Arrays.copyOf("00".getBytes(StandardCharsets.US_ASCII), 8);
			for (int i = 0; i < 8; i++) {
				block[i] ^= arqc[i];
			}
			back = "910A" + Customers.hex(Customers.des3(Customers.hex(card.getString("acKey")), block, Cipher.ENCRYPT_MODE))
					+ "3030";
		}
		if ("bankcardquery".equals(action)) {
			return StandInServer.ok(new JSONObject().put("money", card.getString("balance")).put("BackICData", back));
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(p.get("rechargeSum"));
		} catch (RuntimeException e) {
			return StandInServer.fail("1506", "充值金额错误");
		}
		synchronized (card) {
			BigDecimal balance = new BigDecimal(card.getString("balance"));
			if (amount.signum() <= 0 || balance.compareTo(amount) < 0) {
				return StandInServer.fail("1507", "余额不足");
			}
			card.put("balance", balance.subtract(amount).setScale(2).toPlainString());
		}
		server.customers.addMoney(c, amount);
		String money = amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		JSONObject order = server.orders.add(c.getString("CustomerID"), product.getString("code"),
				product.getString("paName"), money, "0", "1", "交易成功");
		String masked = pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
		order.put("cardNumber", masked);
		recharges.put(p.get("flowId"), new JSONObject().put("orderId", order.getString("orderId"))
				.put("PAN", pan).put("money", money));
		String number = String.format("%06d", serial++);
		return StandInServer.ok(new JSONObject().put("flowid", p.get("flowId")).put("orderId", order.getString("orderId"))
				.put("orderNum", number).put("customerID", c.getString("CustomerID"))
				.put("internalCustomerID", c.getString("CustomerID")).put("terminalID", String.valueOf(p.get("POSSerial")))
				.put("cardNo", masked).put("productContent", product.getString("paName"))
				.put("acquirer", seed.getString("acquirer")).put("cardIssuers", card.getString("issuer"))
				.put("date", order.getString("orderTime")).put("money", money).put("banNo", "000001")
				.put("assignNo", number).put("refNo", order.getString("orderId").substring(2))
				.put("customerName", c.getString("CustomerName")).put("BackICData", back));
	}

	/** Gives a recharge back: the card gets its money, the merchant's balance goes down, the order is reversed. */
	private JSONObject reverse(JSONObject c, String flowId) throws JSONException {
		JSONObject recharge = flowId == null ? null : recharges.remove(flowId);
		JSONObject order = recharge == null ? null : server.orders.find(recharge.getString("orderId"));
		if (order == null || !c.getString("CustomerID").equals(order.getString("customerID"))) {
			return StandInServer.fail("1601", "原交易不存在");
		}
		BigDecimal amount = new BigDecimal(recharge.getString("money"));
		if (!server.customers.addMoney(c, amount.negate())) {
			recharges.put(flowId, recharge);
			return StandInServer.fail("1602", "商户余额不足,无法冲正");
		}
		JSONObject card = cards.get(recharge.getString("PAN"));
		synchronized (card) {
			card.put("balance", new BigDecimal(card.getString("balance")).add(amount).setScale(2).toPlainString());
		}
		order.put("state", "3").put("statusName", "已冲正");
		return StandInServer.ok(new JSONObject());
	}

	/** The products of a PType ("5,10" lists both), with their code. */
	private JSONObject products(String type) throws JSONException {
		if (type == null || !type.matches("(5|10|8|1|5,10)")) {
			return null;
		}
		JSONArray list = new JSONArray();
		for (String code : type.split(",")) {
			JSONArray seeded = seed.getJSONObject("products").getJSONArray(code);
			for (int i = 0; i < seeded.length(); i++) {
				list.put(seeded.getJSONObject(i));
			}
		}
		return StandInServer.ok(new JSONObject().put("retLt", list));
	}

	/** The product with this PID and its code, of the given code or else of a recharge code. */
	private JSONObject product(String pid, String code) throws JSONException {
		String[] codes = code != null ? new String[] { code } : new String[] { "10", "5", "1" };
		for (String each : codes) {
			JSONArray seeded = seed.getJSONObject("products").getJSONArray(each);
			for (int i = 0; i < seeded.length(); i++) {
				if (seeded.getJSONObject(i).getString("PID").equals(pid)) {
					return new JSONObject(seeded.getJSONObject(i).toString()).put("code", each);
				}
			}
		}
		return null;
	}

	/** The PIN in an ISO 9564 format 0 block, encrypted under the customer's PIN key; null if it is no such block. */
	private static String pin(JSONObject c, String pan, String password) {
		try {
			byte[] block = Customers.des3(Customers.hex(c.getString("PinKey")), Customers.hex(password), Cipher.DECRYPT_MODE);
			String digits = pan.substring(0, pan.length() - 1);
			byte[] panBlock = Customers.hex("0000" + digits.substring(digits.length() - 12));
			for (int i = 0; i < 8; i++) {
				block[i] ^= panBlock[i];
			}
			String clear = Customers.hex(block);
			int length = Integer.parseInt(clear.substring(0, 2));
			return clear.substring(2, 2 + length);
		} catch (RuntimeException | JSONException e) {
			return null;
		}
	}

	/**
	 * The ARQC the card must have made: ISO 9797-1 MAC algorithm 3 (padding method 2) with its
	 * application cryptogram key over 9F02 9F03 9F1A 95 5F2A 9A 9C 9F37 82 9F36 and the CVR (9F10 bytes 4-7).
	 */
	private static byte[] arqc(JSONObject card, Map<String, String> ic) throws JSONException {
		StringBuilder data = new StringBuilder();
		for (String tag : new String[] { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36" }) {
			if (ic.get(tag) == null) {
				return null;
			}
			data.append(ic.get(tag));
		}
		String iad = ic.get("9F10");
		if (iad == null || iad.length() < 14) {
			return null;
		}
		data.append(iad.substring(6, 14)).append("80");
		while (data.length() % 16 != 0) {
			data.append("00");
		}
		byte[] key = Customers.hex(card.getString("acKey"));
		byte[] h = new byte[8];
		byte[] bytes = Customers.hex(data.toString());
		for (int n = 0; n < bytes.length; n += 8) {
			for (int i = 0; i < 8; i++) {
				h[i] ^= bytes[n + i];
			}
			h = des(key, 0, h, Cipher.ENCRYPT_MODE);
		}
		return des(key, 0, des(key, 8, h, Cipher.DECRYPT_MODE), Cipher.ENCRYPT_MODE);
	}

	private static byte[] des(byte[] key, int offset, byte[] block, int mode) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, offset, 8, "DES"));
			return cipher.doFinal(block);
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The tags of a TLV hex string (one-byte tags unless the low five bits are all set; lengths up to 81 xx). */
	private static Map<String, String> tlv(String data) {
		Map<String, String> tags = new HashMap<String, String>();
		String hex = data == null ? "" : data.toUpperCase();
		int i = 0;
		while (i + 4 <= hex.length()) {
			int tagLength = (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
			String tag = hex.substring(i, i + tagLength);
			i += tagLength;
			int length = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			if (length == 0x81) {
				length = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
			}
			tags.put(tag, hex.substring(i, Math.min(hex.length(), i + length * 2)));
			i += length * 2;
		}
		return tags;
	}
}
