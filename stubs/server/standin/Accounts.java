/*
 * A desk of the stand-in server (part of StandInServer): the account tab (issue 6): validquery, activiecustomer, changepwd, changepaypwd, getcreditinfo,
 * updatecreditinfo, orderquery, tradeDetail, orderstatequery, messagequery, bankcard, deposit.
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Accounts {
	private final StandInServer server;

	Accounts(StandInServer server) {
		this.server = server;
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		return null;
	}
}
