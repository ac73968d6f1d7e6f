/*
 * The orders of the stand-in server (part of StandInServer), shared by the desks that make orders
 * (card payments, other payments, tickets) and the account desk that lists and shows them.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Orders {
	public final List<JSONObject> all = Collections.synchronizedList(new ArrayList<JSONObject>());
	private int next = 1;

	/**
	 * Makes and keeps an order. Its fields: orderId (unique), customerID, code (the product code:
	 * "10"/"5" card recharge, "8" card balance, "2" withdraw, "4" phone, "3" game, "11" utilities,
	 * "17" fast recharge, "14" flight, "15" train, ...), orderName, money (yuan, two decimals), oType
	 * ("0" money the merchant received: 收款; "1" money the merchant spent: 消费), state and statusName
	 * (the creator's status code and its text), orderTime ("yyyy-MM-dd HH:mm:ss"). The creator adds
	 * the fields of its kind of order (cardNumber, target, fee, signUrl, the ticket details...).
	 */
	public synchronized JSONObject add(String customerID, String code, String orderName, String money, String oType,
			String state, String statusName) throws JSONException {
		JSONObject order = new JSONObject().put("orderId", new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%06d", next++)).put("customerID", customerID).put("code", code)
				.put("orderName", orderName).put("money", money).put("oType", oType).put("state", state)
				.put("statusName", statusName)
				.put("orderTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		all.add(order);
		return order;
	}

	/** The order with this id, or null. */
	public JSONObject find(String orderId) {
		synchronized (all) {
			for (JSONObject order : all) {
				if (order.optString("orderId").equals(orderId)) {
					return order;
				}
			}
		}
		return null;
	}

	/** The customer's orders, newest first. */
	public List<JSONObject> of(String customerID) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		synchronized (all) {
			for (JSONObject order : all) {
				if (order.optString("customerID").equals(customerID)) {
					found.add(0, order);
				}
			}
		}
		return found;
	}
}
