/*
 * A desk of the stand-in server (part of StandInServer): train and flight tickets: the
 * ticket products (getproductdetail PType 14/15), querytrainnums, querytrainnum,
 * trainticketmakeorder, queryticketflights, ticketmakeorder, ticketpayorder (the account desk pays
 * train orders and lists and shows every order, tickets included). Trains, flights and products come from stubs/server/tickets.json. A train runs every day
 * along its stops; a segment's price is the seat's rate per km times the distance, to half a yuan
 * (sleepers: upper, middle, lower berth). Tickets left are kept per train or flight, day and seat,
 * and taken when an order is made; paying takes the order's money from the customer's balance.
 */
package standin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tickets {
	private static final String ACTIONS = ",querytrainnums,querytrainnum,trainticketmakeorder,"
			+ "queryticketflights,ticketmakeorder,ticketpayorder,";
	private final StandInServer server;
	private final JSONObject seed;
	/** Tickets left by "train or flight|yyyy-MM-dd|seat type or cabin"; absent means the seed's count. */
	public final Map<String, Integer> left = Collections.synchronizedMap(new HashMap<String, Integer>());

	Tickets(StandInServer server) throws IOException, JSONException {
		this.server = server;
		seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/tickets.json")), StandardCharsets.UTF_8));
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		if ("getproductdetail".equals(action) && seed.getJSONObject("products").has(String.valueOf(p.get("PType")))) {
			return StandInServer.ok(new JSONObject().put("retLt", seed.getJSONObject("products").getJSONArray(p.get("PType"))));
		}
		if (!ACTIONS.contains("," + action + ",")) {
			return null;
		}
		JSONObject c = server.customers.customer(p.get("CustomerID"));
		if (c == null) {
			return StandInServer.fail("9101", "账户不存在");
		}
		if (action.equals("querytrainnums") || action.equals("querytrainnum")) {
			return trains(p, action.equals("querytrainnum"));
		} else if (action.equals("trainticketmakeorder")) {
			return makeTrainOrder(c, p);
		} else if (action.equals("queryticketflights")) {
			return flights(p);
		} else if (action.equals("ticketmakeorder")) {
			return makeFlightOrder(c, p);
		}
		return pay(c, p, "14");
	}

	// ---------------------------------------------------------------- trains

	private JSONObject trains(Map<String, String> p, boolean one) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray trains = seed.getJSONArray("trains");
		for (int i = 0; i < trains.length(); i++) {
			JSONObject train = trains.getJSONObject(i);
			if (one && !train.getString("TrainCode").equals(p.get("TrainCode"))) {
				continue;
			}
			JSONObject segment = segment(train, p.get("DptStation"), p.get("ArrStation"), p.get("time"));
			if (segment != null && one) {
				return StandInServer.ok(segment.put("Stations", stops(train)));
			} else if (segment != null) {
				list.put(segment);
			}
		}
		return one ? StandInServer.fail("9201", "车次" + p.get("TrainCode") + "不经过所选车站")
				: StandInServer.ok(new JSONObject().put("retLt", list));
	}

	/** The train from one stop to a later one on that day, with its seats, or null if it does not go there. */
	private JSONObject segment(JSONObject train, String from, String to, String date) throws JSONException {
		JSONArray stops = train.getJSONArray("stops");
		int i = stop(stops, from);
		int j = stop(stops, to);
		if (i < 0 || j <= i) {
			return null;
		}
		int[] minutes = minutes(stops);
		int cost = minutes[2 * j] - minutes[2 * i + 1];
		JSONObject segment = new JSONObject().put("TrainCode", train.getString("TrainCode"))
				.put("StartStation", stops.getJSONArray(0).getString(0)).put("StartTime", stops.getJSONArray(0).getString(2))
				.put("EndStation", stops.getJSONArray(stops.length() - 1).getString(0))
				.put("EndTime", stops.getJSONArray(stops.length() - 1).getString(1))
				.put("DstStation", from).put("DstTime", stops.getJSONArray(i).getString(2))
				.put("ArriveStation", to).put("ArriveTime", stops.getJSONArray(j).getString(1))
				.put("CostTime", String.format("%02d:%02d", cost / 60, cost % 60));
		int km = stops.getJSONArray(j).getInt(3) - stops.getJSONArray(i).getInt(3);
		JSONArray seats = new JSONArray();
		JSONObject seeded = train.getJSONObject("seats");
		for (Iterator<String> it = seeded.keys(); it.hasNext();) {
			String type = it.next();
			JSONArray rates = seeded.getJSONArray(type).getJSONArray(1);
			JSONArray prices = new JSONArray();
			for (int r = 0; r < rates.length(); r++) {
				prices.put(Math.round(rates.getDouble(r) * km * 2) / 2.0);
			}
			seats.put(new JSONObject().put("SeatType", type).put("Prices", prices)
					.put("MoreTicket", left(train.getString("TrainCode") + "|" + date + "|" + type, seeded.getJSONArray(type).getInt(0))));
		}
		return segment.put("Seats", seats);
	}

	private static int stop(JSONArray stops, String name) throws JSONException {
		for (int i = 0; i < stops.length(); i++) {
			if (stops.getJSONArray(i).getString(0).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Minutes from the first day's midnight of each stop's arrival (2i) and departure (2i+1). */
	private static int[] minutes(JSONArray stops) throws JSONException {
		int[] minutes = new int[stops.length() * 2];
		int last = 0;
		for (int k = 0; k < minutes.length; k++) {
			String time = stops.getJSONArray(k / 2).getString(1 + k % 2);
			if (time.length() == 0) {
				minutes[k] = last;
				continue;
			}
			int m = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
			while (m < last) {
				m += 24 * 60;
			}
			minutes[k] = last = m;
		}
		return minutes;
	}

	/** The timetable: every stop with its arrival, departure, stop time, day and distance. */
	private static JSONArray stops(JSONObject train) throws JSONException {
		JSONArray stops = train.getJSONArray("stops");
		int[] minutes = minutes(stops);
		JSONArray table = new JSONArray();
		for (int k = 0; k < stops.length(); k++) {
			JSONArray stop = stops.getJSONArray(k);
			boolean through = k > 0 && k < stops.length() - 1;
			table.put(new JSONObject().put("No", String.valueOf(k + 1)).put("Name", stop.getString(0))
					.put("Arrtime", k == 0 ? "----" : stop.getString(1))
					.put("StartTime", k == stops.length() - 1 ? "----" : stop.getString(2))
					.put("Interval", through ? (minutes[2 * k + 1] - minutes[2 * k]) + "分钟" : "----")
					.put("CostTime", minutes[2 * k] >= 24 * 60 ? "次日" : "当日").put("Distance", String.valueOf(stop.getInt(3))));
		}
		return table;
	}

	private JSONObject makeTrainOrder(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject train = null;
		JSONArray trains = seed.getJSONArray("trains");
		for (int i = 0; i < trains.length(); i++) {
			train = trains.getJSONObject(i).getString("TrainCode").equals(p.get("TrainCode")) ? trains.getJSONObject(i) : train;
		}
		JSONObject segment = train == null ? null : segment(train, p.get("StartStation"), p.get("ArriveStation"), p.get("time"));
		if (segment == null) {
			return StandInServer.fail("9201", "车次" + p.get("TrainCode") + "不经过所选车站");
		}
		JSONObject seat = null;
		for (int i = 0; i < segment.getJSONArray("Seats").length(); i++) {
			JSONObject s = segment.getJSONArray("Seats").getJSONObject(i);
			seat = s.getString("SeatType").equals(p.get("SeatType")) ? s : seat;
		}
		JSONArray passengers = passengers(decode(p.get("Passengers")));
		if (seat == null) {
			return StandInServer.fail("9202", "该车次没有所选席别");
		}
		String ticket = train.getString("TrainCode") + "|" + p.get("time") + "|" + p.get("SeatType");
		JSONObject order = take(c, ticket, seat.getInt("MoreTicket"), passengers);
		if (order.has("msgCode")) {
			return order;
		}
		// the ticket price is the seat's highest (for sleepers the lower berth's) price
		BigDecimal price = BigDecimal.ZERO;
		for (int i = 0; i < seat.getJSONArray("Prices").length(); i++) {
			price = price.max(new BigDecimal(seat.getJSONArray("Prices").getString(i)));
		}
		BigDecimal count = new BigDecimal(passengers.length());
		BigDecimal fee = new BigDecimal(seed.getString("trainFee")).multiply(count);
		order = server.orders.add(c.getString("CustomerID"), "15", "火车票 " + train.getString("TrainCode") + " "
				+ p.get("StartStation") + "-" + p.get("ArriveStation"), yuan(price.multiply(count).add(fee)), "1", "0", "待支付");
		order.put("ticket", ticket).put("ticketStatus", "0").put("trainCode", train.getString("TrainCode"))
				.put("date", p.get("time")).put("seatType", p.get("SeatType")).put("dptStation", p.get("StartStation"))
				.put("arrStation", p.get("ArriveStation")).put("dptTime", segment.getString("DstTime"))
				.put("arrTime", segment.getString("ArriveTime")).put("contactName", p.get("ContactName"))
				.put("contactMobile", p.get("ContactMobile")).put("fee", yuan(fee)).put("passengers", passengers);
		return StandInServer.ok(made(c, order).put("fee", order.getString("fee")));
	}

	// ---------------------------------------------------------------- flights

	private JSONObject flights(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray flights = seed.getJSONArray("flights");
		for (int i = 0; i < flights.length(); i++) {
			JSONObject flight = new JSONObject(flights.getJSONObject(i).toString());
			if (!flight.getString("DptAirport").equals(p.get("DptAirport")) || !flight.getString("ArrAirport").equals(p.get("ArrAirport"))) {
				continue;
			}
			JSONArray cabins = new JSONArray();
			for (int k = 0; k < flight.getJSONArray("Cabins").length(); k++) {
				JSONObject cabin = flight.getJSONArray("Cabins").getJSONObject(k);
				if (cabin.getString("Class").equals(p.get("cabintype"))) {
					int n = left(flight.getString("Code") + "|" + p.get("time") + "|" + cabin.getString("Code"), cabin.getInt("Seats"));
					cabins.put(cabin.put("Status", n >= 10 ? "A" : String.valueOf(n)));
				}
			}
			if (cabins.length() > 0) {
				list.put(flight.put("Cabins", cabins));
			}
		}
		return StandInServer.ok(new JSONObject().put("retLt", list));
	}

	private JSONObject makeFlightOrder(JSONObject c, Map<String, String> p) throws JSONException {
		JSONObject flight = null;
		JSONObject cabin = null;
		JSONArray flights = seed.getJSONArray("flights");
		for (int i = 0; i < flights.length(); i++) {
			if (flights.getJSONObject(i).getString("Code").equals(p.get("flightno"))) {
				flight = flights.getJSONObject(i);
			}
		}
		for (int k = 0; flight != null && k < flight.getJSONArray("Cabins").length(); k++) {
			JSONObject seat = flight.getJSONArray("Cabins").getJSONObject(k);
			cabin = seat.getString("Code").equals(p.get("cabincode")) ? seat : cabin;
		}
		if (cabin == null) {
			return StandInServer.fail("9203", "航班" + p.get("flightno") + "没有所选舱位");
		}
		JSONArray passengers = passengers(p.get("passengers"));
		String ticket = flight.getString("Code") + "|" + p.get("date") + "|" + cabin.getString("Code");
		JSONObject order = take(c, ticket, left(ticket, cabin.getInt("Seats")), passengers);
		if (order.has("msgCode")) {
			return order;
		}
		BigDecimal count = new BigDecimal(passengers.length());
		BigDecimal each = new BigDecimal(cabin.getString("Price")).add(new BigDecimal(flight.getString("AirportFee")))
				.add(new BigDecimal(flight.getString("Oil")));
		order = server.orders.add(c.getString("CustomerID"), "14", "机票 " + flight.getString("Code") + " "
				+ flight.getString("DptAirportName") + "-" + flight.getString("ArrAirportName"), yuan(each.multiply(count)), "1", "0", "待支付");
		order.put("ticket", ticket).put("ticketStatus", "0").put("flightNo", flight.getString("Code"))
				.put("companyNameBref", flight.getString("CarrierName")).put("planeType", flight.getString("PlanType"))
				.put("dptAirport", flight.getString("DptAirportName")).put("dptTerm", flight.getString("DptTerm"))
				.put("dptTime", p.get("dpttime")).put("arrTime", p.get("arrtime")).put("contactMobile", p.get("osimobile"))
				.put("passengers", passengers);
		return StandInServer.ok(made(c, order).put("FanRun", yuan(new BigDecimal(cabin.getString("Rebate")).multiply(count))));
	}

	// ---------------------------------------------------------------- orders

	/**
	 * Takes the passengers' tickets if enough are left; answers a failure (with msgCode) if not.
	 */
	private JSONObject take(JSONObject c, String ticket, int tickets, JSONArray passengers) throws JSONException {
		if (passengers.length() == 0) {
			return StandInServer.fail("9204", "请选择乘客");
		}
		synchronized (left) {
			if (tickets < passengers.length()) {
				return StandInServer.fail("9205", "余票不足");
			}
			left.put(ticket, tickets - passengers.length());
		}
		return new JSONObject();
	}

	private int left(String ticket, int seeded) {
		Integer n = left.get(ticket);
		return n == null ? seeded : n;
	}

	/** "0|type|name|idsType|ids| $0|..." (the last $ cut off) as [{name, ids, type, idsType}]. */
	private static JSONArray passengers(String text) throws JSONException {
		JSONArray passengers = new JSONArray();
		for (String one : String.valueOf(text).split("\\$")) {
			String[] f = one.trim().split("\\|");
			if (f.length >= 5 && f[2].length() > 0 && f[4].length() > 0) {
				passengers.put(new JSONObject().put("type", f[1]).put("name", f[2]).put("idsType", f[3]).put("ids", f[4]));
			}
		}
		return passengers;
	}

	private static JSONObject made(JSONObject c, JSONObject order) throws JSONException {
		return new JSONObject().put("customerName", c.getString("CustomerName")).put("customerID", c.getString("CustomerID"))
				.put("orderTime", order.getString("orderTime")).put("orderNum", order.getString("orderId"))
				.put("orderName", order.getString("orderName")).put("money", order.getString("money"));
	}

	private JSONObject pay(JSONObject c, Map<String, String> p, String code) throws JSONException {
		JSONObject order = server.orders.find(p.get("orderId"));
		if (order == null || !order.getString("customerID").equals(c.getString("CustomerID")) || !order.getString("code").equals(code)) {
			return StandInServer.fail("9301", "订单不存在");
		}
		if (!"0".equals(order.getString("state"))) {
			return StandInServer.fail("9302", "订单已支付");
		}
		if (!server.customers.payPasswordOk(c, p.get("payPasswd"))) {
			return StandInServer.fail("9303", "支付密码错误");
		}
		if (!server.customers.addMoney(c, new BigDecimal(order.getString("money")).negate())) {
			return StandInServer.fail("9304", "余额不足");
		}
		order.put("state", "1").put("statusName", "支付成功").put("ticketStatus", "2");
		return StandInServer.ok(new JSONObject());
	}

	private static String yuan(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String decode(String text) {
		try {
			return text == null ? null : URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
