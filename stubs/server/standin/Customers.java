/*
 * The customer desk of the stand-in server (part of StandInServer): customers, their passwords,
 * working keys and bank cards, the uploaded photos, the banks and the IC parameters, all in memory
 * from the seed data. Actions: getcustomers, login, signin, iccarddatadownload, getbanks,
 * searchbank, uploadphoto, regist and bindbankcard.
 *
 * Keys: each signin makes fresh working keys; the PIN, MAC and track keys are sent 3DES-encrypted
 * under the readers' main key (seed "mainKey") with their check values (3DES of eight zero bytes).
 * DataKey is the public half, as .NET XML, of an RSA key pair made at start; bindbankcard decrypts
 * its fields with the private half.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customers {
	private final JSONObject seed;
	private final KeyPair dataKey;
	private final SecureRandom random = new SecureRandom();
	/** Customers by CustomerID; each holds its fields as the replies name them, plus password (MD5). */
	public final Map<String, JSONObject> customers = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
	/** Uploaded photos by the name the server gave them. */
	public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	private int nextCustomer = 20000001;

	Customers(JSONObject seed) throws JSONException {
		this.seed = seed;
		JSONArray list = seed.getJSONArray("customers");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = new JSONObject(list.getJSONObject(i).toString());
			c.put("password", md5(c.getString("password")));
			c.put("payPassword", md5(c.getString("payPassword")));
			customers.put(c.getString("CustomerID"), c);
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			dataKey = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The customer with this id, or null. */
	public JSONObject customer(String customerID) {
		return customerID == null ? null : customers.get(customerID);
	}

	/**
	 * Checks a pay password as the client sends it: Base64 of the RSA-encrypted MD5 of the digits,
	 * under the DataKey. A customer's pay password starts as its login password.
	 */
	public boolean payPasswordOk(JSONObject c, String encrypted) {
		try {
			return encrypted != null && c.getString("payPassword").equals(decrypt(encrypted));
		} catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
			return false;
		}
	}

	/** Adds the amount (negative: takes it) to the customer's balance; false, and no change, if it would go below 0. */
	public boolean addMoney(JSONObject c, BigDecimal amount) throws JSONException {
		synchronized (c) {
			BigDecimal money = new BigDecimal(c.getString("money")).add(amount);
			if (money.signum() < 0) {
				return false;
			}
			c.put("money", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
			return true;
		}
	}

	/** The main key of the readers the server gives out (a reader is plugged in with it). */
	public String mainKey() {
		return seed.optString("mainKey");
	}

	/** The answer to a customer action, or null when the action is not one of this desk's. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		if ("getcustomers".equals(action)) {
			JSONArray list = new JSONArray();
			synchronized (customers) {
				for (JSONObject c : customers.values()) {
					if (c.getString("MobilePhone").equals(p.get("MobilePhone"))) {
						list.put(new JSONObject().put("CustomerID", c.get("CustomerID")).put("CustomerName", c.get("CustomerName")));
					}
				}
			}
			return StandInServer.ok(new JSONObject().put("retLt", list));
		} else if ("getbanks".equals(action)) {
			return StandInServer.ok(new JSONObject().put("retLt", seed.getJSONArray("banks")));
		} else if ("searchbank".equals(action)) {
			JSONArray found = new JSONArray();
			JSONArray branches = seed.getJSONArray("bankBranches");
			for (int i = 0; i < branches.length(); i++) {
				if (branches.getJSONObject(i).getString("BankName").contains(String.valueOf(p.get("bankName")))) {
					found.put(branches.getJSONObject(i));
				}
			}
			return StandInServer.ok(new JSONObject().put("retLt", found));
		} else if ("uploadphoto".equals(action)) {
			String data = p.get("data");
			if (data == null || data.length() == 0) {
				return StandInServer.fail("1101", "上传的文件为空");
			}
			String name = p.get("type") + "_" + (files.size() + 1) + ".png";
			files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
			return StandInServer.ok(new JSONObject().put("name", name));
		} else if ("regist".equals(action)) {
			return regist(p);
		}
		JSONObject c = customers.get(p.get("CustomerID"));
		if (!"login".equals(action) && !"signin".equals(action) && !"iccarddatadownload".equals(action)
				&& !"bindbankcard".equals(action)) {
			return null;
		} else if (c == null) {
			return StandInServer.fail("1002", "商户不存在");
		} else if ("login".equals(action)) {
			if (!c.getString("password").equals(p.get("password"))) {
				return StandInServer.fail("1003", "登录密码错误");
			}
			return StandInServer.ok(new JSONObject().put("money", c.get("money")).put("userId", c.get("CustomerID"))
					.put("userName", c.get("CustomerName")).put("userNum", c.get("MobilePhone"))
					.put("userStatus", Integer.parseInt(c.getString("Status"))).put("DeviceModel", c.get("DeviceModel"))
					.put("Email", c.optString("Email")).put("IsPromotion", c.optString("IsPromotion", "0"))
					.put("P2PAccountID", c.optString("P2PAccountID")).put("PromotionID", c.optString("PromotionID"))
					.put("SNID", c.get("POSSerial")).put("Type", c.get("Type")));
		} else if ("signin".equals(action)) {
			return signin(c);
		} else if ("iccarddatadownload".equals(action)) {
			return icData(c, p);
		}
		return bindBankCard(c, p);
	}

	private JSONObject signin(JSONObject c) throws JSONException {
		JSONObject reply = new JSONObject();
		String[][] keys = { { "PinKey", "PKCV" }, { "MacKey", "MKCV" }, { "EncKey", "EKCV" } };
		byte[] mainKey = hex(seed.getString("mainKey"));
		for (String[] key : keys) {
			byte[] clear = new byte[16];
			random.nextBytes(clear);
			c.put(key[0], hex(clear));
			reply.put(key[0], hex(des3(mainKey, clear, Cipher.ENCRYPT_MODE)));
			reply.put(key[1], hex(des3(clear, new byte[8], Cipher.ENCRYPT_MODE)));
		}
		byte[] payKey = new byte[16];
		random.nextBytes(payKey);
		c.put("PayKey", hex(payKey));
		RSAPublicKey publicKey = (RSAPublicKey) dataKey.getPublic();
		return StandInServer.ok(reply.put("PayKey", hex(payKey))
				.put("DataKey", "<RSAKeyValue><Modulus>" + base64(publicKey.getModulus().toByteArray())
						+ "</Modulus><Exponent>" + base64(publicKey.getPublicExponent().toByteArray())
						+ "</Exponent></RSAKeyValue>")
				.put("NeedSynICData", c.optBoolean("icSynced") ? "0" : "1"));
	}

	/**
	 * The IC parameter download: requestType 0 lists the keys (dataType 0: RID and index of each CA
	 * public key, 1: each AID), 1 gives one of them in full, 2 ends the list; ending the AIDs marks
	 * the customer's parameters as up to date.
	 */
	private JSONObject icData(JSONObject c, Map<String, String> p) throws JSONException {
		JSONArray entries = seed.getJSONObject("ic").getJSONArray("1".equals(p.get("dataType")) ? "aids" : "capks");
		String requestType = p.get("requestType");
		if ("2".equals(requestType)) {
			if ("1".equals(p.get("dataType"))) {
				c.put("icSynced", true);
			}
			return StandInServer.ok(new JSONObject());
		}
		StringBuilder backData = new StringBuilder();
		for (int i = 0; i < entries.length(); i++) {
			JSONArray entry = entries.getJSONArray(i);
			StringBuilder all = new StringBuilder();
			String id = "";
			for (int t = 0; t < entry.length(); t++) {
				String tag = entry.getJSONArray(t).getString(0);
				String value = entry.getJSONArray(t).getString(1);
				all.append(tlv(tag, value));
				if (tag.equals("9F06") || tag.equals("9F22")) {
					id = id.length() == 0 ? value : id + "|" + value;
				}
			}
			if ("0".equals(requestType)) {
				String[] parts = id.split("\\|");
				backData.append(tlv("9F06", parts[0])).append(parts.length > 1 ? tlv("9F22", parts[1]) : "");
			} else if (id.equals(p.get("content"))) {
				if (!"1".equals(p.get("dataType"))) {
					all.append(tlv("DF03", checkSum(entry)));
				}
				return StandInServer.ok(new JSONObject().put("backData", all.toString()));
			}
		}
		if (!"0".equals(requestType)) {
			return StandInServer.fail("1201", "IC参数不存在:" + p.get("content"));
		}
		return StandInServer.ok(new JSONObject().put("backData", backData.toString()));
	}

	/** SHA-1 over RID, index, modulus and exponent: the CA public key's check value (DF03). */
	private static String checkSum(JSONArray capk) throws JSONException {
		Map<String, String> tags = new LinkedHashMap<String, String>();
		for (int t = 0; t < capk.length(); t++) {
			tags.put(capk.getJSONArray(t).getString(0), capk.getJSONArray(t).getString(1));
		}
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(
					hex(tags.get("9F06") + tags.get("9F22") + tags.get("DF02") + tags.get("DF04"))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String tlv(String tag, String value) {
		int length = value.length() / 2;
		return tag + (length > 127 ? "81" : "") + String.format("%02X", length) + value;
	}

	private JSONObject regist(Map<String, String> p) throws JSONException {
		String[] photos = { p.get("holdCardPhoto"), p.get("idFontPhoto"), p.get("idBackPhoto") };
		for (String photo : photos) {
			if (photo == null || !files.containsKey(photo)) {
				return StandInServer.fail("1301", "请上传身份证照片");
			}
		}
		String serial = p.get("POSSerial");
		String model = "";
		if (serial != null && serial.length() > 0) {
			JSONArray devices = seed.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				if (serial.equals(devices.getJSONObject(i).getString("SN"))) {
					model = devices.getJSONObject(i).getString("Model");
				}
			}
			if (model.length() == 0) {
				return StandInServer.fail("1302", "设备不存在:" + serial);
			}
			synchronized (customers) {
				for (JSONObject other : customers.values()) {
					if (serial.equals(other.optString("POSSerial"))) {
						return StandInServer.fail("1303", "该设备已被注册");
					}
				}
			}
		}
		JSONObject c = new JSONObject().put("CustomerID", String.valueOf(nextCustomer++))
				.put("CustomerName", p.get("customerName")).put("MobilePhone", p.get("contactPhone"))
				.put("password", p.get("loginPasswd")).put("payPassword", p.get("loginPasswd")).put("IDs", p.get("ids")).put("Status", "1")
				.put("HoldIDsPhoto", photos[0]).put("IDsFontPhoto", photos[1]).put("IDsBackPhoto", photos[2])
				.put("PromotionMobilePhone", p.get("promotionMobilePhone")).put("money", "0.00")
				.put("POSSerial", serial == null ? "" : serial).put("DeviceModel", model).put("Type", "1");
		customers.put(c.getString("CustomerID"), c);
		JSONObject reply = new JSONObject();
		for (String key : new String[] { "CustomerID", "CustomerName", "MobilePhone", "IDs", "Status", "HoldIDsPhoto",
				"IDsFontPhoto", "IDsBackPhoto" }) {
			reply.put(key, c.get(key));
		}
		return StandInServer.ok(reply);
	}

	private JSONObject bindBankCard(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject card = new JSONObject();
		try {
			card.put("CardNumber", decrypt(p.get("BankCardNumber"))).put("HolderName", decrypt(p.get("CardHolderName")))
					.put("HolderIDs", decrypt(p.get("CardHolderIDs")))
					.put("HolderMobilePhone", decrypt(p.get("CardHolderMobilePhone")));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return StandInServer.fail("1401", "银行卡信息解密失败");
		}
		if (empty(p.get("BankName")) || empty(p.get("Province")) || empty(p.get("City"))) {
			return StandInServer.fail("1402", "请选择开户银行和开户地区");
		}
		String[][] fields = { { "Province", "Province" }, { "City", "City" }, { "BankName", "BankName" },
				{ "BankAllName", "BankAllName" }, { "FenBankName", "FenHangName" }, { "ZhiBankName", "ZhiHangName" },
				{ "AccountType", "AccountType" }, { "TogetherLineNumber", "TogetherLineNumber" },
				{ "BankCardFontPhoto", "BankCardFontPhoto" }, { "BankCardBackPhoto", "BankCardBackPhoto" } };
		for (String[] field : fields) {
			card.put(field[0], p.get(field[1]) == null ? "" : p.get(field[1]));
		}
		c.put("BankCard", card);
		return StandInServer.ok(new JSONObject());
	}

	/** Base64 (with line breaks) of RSA blocks of 128 bytes, each PKCS#1 padded: the client's encoding. */
	public String decrypt(String data) throws GeneralSecurityException {
		byte[] all = Base64.getMimeDecoder().decode(data);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, dataKey.getPrivate());
		StringBuilder plain = new StringBuilder();
		for (int offset = 0; offset < all.length; offset += 128) {
			plain.append(new String(cipher.doFinal(all, offset, 128), StandardCharsets.UTF_8));
		}
		return plain.toString();
	}

	private static boolean empty(String value) {
		return value == null || value.length() == 0;
	}

	/** Two-key triple DES in ECB mode (K1 K2 K1). */
	static byte[] des3(byte[] key, byte[] data, int mode) {
		try {
			byte[] k = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The client's MD5: each character as one byte, upper-case hex. */
	static String md5(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) text.charAt(i);
		}
		try {
			return hex(MessageDigest.getInstance("MD5").digest(bytes));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(byte[] unsigned) {
		int skip = unsigned.length > 1 && unsigned[0] == 0 ? 1 : 0;
		return Base64.getEncoder().encodeToString(Arrays.copyOfRange(unsigned, skip, unsigned.length));
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] hex(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
