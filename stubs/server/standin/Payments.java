/*
 * A desk of the stand-in server (part of StandInServer): the other payments (issue 8): getproductdetail, fastpaymentrecharge and the fast-payment channel
 * actions, face-to-face collection, productrecharge and the utility bills.
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Payments {
	private final StandInServer server;

	Payments(StandInServer server) {
		this.server = server;
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		return null;
	}
}
