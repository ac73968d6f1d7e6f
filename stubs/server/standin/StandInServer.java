/*
 * Stand-in for the app's servers (Deal.ashx, advertisementHandle.ashx, the version file and the ad
 * images), in plain Java on the JDK's com.sun.net.httpserver. It listens on 127.0.0.1 only, keeps its
 * state in memory, starts from the seed data in stubs/server/seed.json and computes every answer from
 * the request and that state. It speaks what the client parses (msgCode "1001" = success, failInfo =
 * error text). Customers, keys, bank cards and photos are kept by its customer desk (Customers).
 * Used by the tests and by the start command (README).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	/** System property the app reads its server address from (BaseApplication.serverIP). */
	public static final String ADDRESS_PROPERTY = "teltalio.server";
	private static StandInServer instance;

	private final HttpServer http;
	private final JSONObject seed;
	/** The version file: version, url (a path on this server) and content. */
	public final JSONObject version;
	/** While true, every request is answered with HTTP 503, as by a server that is down. */
	public volatile boolean down = false;
	/** Every request the server received: its path and its parameters. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Customers, keys, bank cards and uploaded photos. */
	public final Customers customers;
	/** The orders of every customer, made by the desks that sell and listed by the account desk. */
	public final Orders orders = new Orders();
	/** Account tab: balance, passwords, credit info, order lists and details, messages, withdraw. */
	public final Accounts accounts;
	/** Card payments through the readers: recharge, reverse, card balance, signatures. */
	public final CardDesk cards;
	/** Other payments: products, fast recharge and its channels, collection, phone, game and utilities. */
	public final Payments payments;
	/** Train and flight tickets. */
	public final Tickets tickets;
	/** The P2P lending server (P2PServiceHandel.ashx). */
	public final P2PDesk p2p;

	/**
	 * Starts the server once (per class loader) on a free port of 127.0.0.1 and points the app at
	 * it. Call before the app's Application is created.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			instance = new StandInServer();
			System.setProperty(ADDRESS_PROPERTY, instance.address());
		}
		return instance;
	}

	private StandInServer() throws IOException {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
			version = seed.getJSONObject("version");
			customers = new Customers(seed);
			accounts = new Accounts(this);
			cards = new CardDesk(this);
			payments = new Payments(this);
			tickets = new Tickets(this);
			p2p = new P2PDesk(this);
		} catch (JSONException e) {
			throw new IOException("bad seed data", e);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/Deal.ashx", handler(new Action() {
			public JSONObject answer(Map<String, String> p) throws JSONException {
				return deal(p);
			}
		}));
		http.createContext("/P2PServiceHandel.ashx", handler(new Action() {
			public JSONObject answer(Map<String, String> p) throws JSONException {
				return p2p.answer(p);
			}
		}));
		http.createContext("/advertisementHandle.ashx", handler(new Action() {
			public JSONObject answer(Map<String, String> p) throws JSONException {
				return advertisement(p);
			}
		}));
		http.createContext("/wangyin", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> params = params(ex);
				params.put("path", ex.getRequestURI().getPath());
				requests.add(params);
				send(ex, 200, "text/html; charset=utf-8", payments.wangyinPage(params).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/apk/sht.version", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (refused(ex)) {
					return;
				}
				try {
					JSONObject answer = new JSONObject(version.toString());
					answer.put("url", address() + version.getString("url"));
					send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				} catch (JSONException e) {
					send(ex, 500, "text/plain", new byte[0]);
				}
			}
		});
		http.createContext("/ad/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (refused(ex)) {
					return;
				}
				String name = ex.getRequestURI().getPath().substring("/ad/".length());
				String color = adColor(name);
				if (color == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "image/png", solidPng(640, 286, Integer.parseInt(color, 16)));
				}
			}
		});
		http.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (refused(ex)) {
					return;
				}
				byte[] file = customers.files.get(ex.getRequestURI().getPath().substring("/files/".length()));
				send(ex, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
			}
		});
		http.start();
	}

	public String address() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The ads GetADList lists for an AdType ("1" customer, "2" P2P), as kept: a test may remove some. */
	public JSONArray ads(String adType) {
		return seed.optJSONObject("ads").optJSONArray(adType);
	}

	public void stop() {
		http.stop(0);
	}

	/** Parameters of the last request carrying the given action (or path), or null. */
	public Map<String, String> lastRequest(String action) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (action.equals(requests.get(i).get("action")) || action.equals(requests.get(i).get("path"))) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- Deal.ashx

	private JSONObject deal(Map<String, String> p) throws JSONException {
		String action = p.get("action");
		if ("getSystemConfig".equals(action)) {
			JSONObject config = new JSONObject(seed.getJSONObject("systemConfig").toString());
			config.put("Android", address() + config.getString("Android"));
			return ok(config);
		}
		JSONObject answer = customers.answer(action, p);
		answer = answer != null ? answer : accounts.answer(action, p);
		answer = answer != null ? answer : cards.answer(action, p);
		answer = answer != null ? answer : payments.answer(action, p);
		answer = answer != null ? answer : tickets.answer(action, p);
		if (answer != null) {
			return answer;
		}
		return fail("9001", "不支持的操作:" + action);
	}

	// ---------------------------------------------------------------- advertisementHandle.ashx

	private JSONObject advertisement(Map<String, String> p) throws JSONException {
		if (!"GetADList".equals(p.get("action"))) {
			return fail("9001", "不支持的操作:" + p.get("action"));
		}
		JSONArray seeded = seed.getJSONObject("ads").optJSONArray(String.valueOf(p.get("AdType")));
		if (seeded == null) {
			return fail("9002", "广告类型不存在");
		}
		JSONArray ads = new JSONArray();
		for (int i = 0; i < seeded.length(); i++) {
			ads.put(new JSONObject().put("ADFileName", seeded.getJSONObject(i).getString("ADFileName")));
		}
		return ok(new JSONObject().put("ADFilePath", address() + "/ad/").put("ADs", ads));
	}

	private String adColor(String fileName) {
		JSONObject ads = seed.optJSONObject("ads");
		for (java.util.Iterator<String> it = ads.keys(); it.hasNext();) {
			JSONArray list = ads.optJSONArray(it.next());
			for (int i = 0; i < list.length(); i++) {
				if (fileName.equals(list.optJSONObject(i).optString("ADFileName"))) {
					return list.optJSONObject(i).optString("color");
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- protocol helpers

	static JSONObject ok(JSONObject fields) throws JSONException {
		return fields.put("msgCode", "1001").put("failInfo", "");
	}

	static JSONObject fail(String code, String info) throws JSONException {
		return new JSONObject().put("msgCode", code).put("failInfo", info);
	}

	private interface Action {
		JSONObject answer(Map<String, String> params) throws JSONException;
	}

	private HttpHandler handler(final Action action) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (refused(ex)) {
					return;
				}
				Map<String, String> params = params(ex);
				params.put("path", ex.getRequestURI().getPath());
				requests.add(params);
				byte[] body;
				try {
					body = action.answer(params).toString().getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					send(ex, 500, "text/plain", new byte[0]);
					return;
				}
				send(ex, 200, "application/json; charset=utf-8", body);
			}
		};
	}

	/** Records the request and, while the server is down, answers it with 503. */
	private boolean refused(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().endsWith(".ashx")) {
			Map<String, String> record = new HashMap<String, String>();
			record.put("path", ex.getRequestURI().getPath());
			requests.add(record);
		}
		if (down) {
			send(ex, 503, "text/plain", new byte[0]);
		}
		return down;
	}

	/**
	 * Query string, urlencoded body and the parts of a multipart body, merged; a file part's bytes
	 * are kept as ISO-8859-1 text.
	 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			boolean file = part.substring(0, headerEnd).contains("filename=");
			params.put(name, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] solidPng(int w, int h, int rgb) {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
