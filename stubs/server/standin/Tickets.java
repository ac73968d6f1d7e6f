/*
 * A desk of the stand-in server (part of StandInServer): train and flight tickets (issue 9): querytrainnums, querytrainnum, trainticketmakeorder,
 * trainticketpayorder, refundorder, queryticketflights, ticketmakeorder, ticketpayorder.
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tickets {
	private final StandInServer server;

	Tickets(StandInServer server) {
		this.server = server;
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		return null;
	}
}
