/*
 * A desk of the stand-in server (part of StandInServer): card payments through the readers (issue 7): recharge, reverse, bankcardquery, uploadsigndata.
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDesk {
	private final StandInServer server;

	CardDesk(StandInServer server) {
		this.server = server;
	}

	/** The answer to one of this desk's actions, or null when the action is not one of them. */
	JSONObject answer(String action, Map<String, String> p) throws JSONException {
		return null;
	}
}
