/*
 * The stand-in of the P2P lending server, P2PServiceHandel.ashx (part of StandInServer; issue 10).
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class P2PDesk {
	private final StandInServer server;

	P2PDesk(StandInServer server) {
		this.server = server;
	}

	/** The whole reply to a request of the P2P client. */
	JSONObject answer(Map<String, String> p) throws JSONException {
		return new JSONObject().put("flag", "9999").put("errorMessage", "不支持的操作");
	}
}
