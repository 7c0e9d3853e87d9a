package stubs;

import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Graph API's user object and user picture (GET /v2.2/{id} and
 * /v2.2/{id}/picture), written from the calls restfb makes, not Facebook's code. HTTPS on
 * 127.0.0.1:443 with the key store of stubs/https-setup.sh, reached as graph.facebook.com through
 * its hosts file and trust store. It answers from the JSON array of user objects in the data file
 * it is given, matched by id or username; a user's picture is its "picture" entry
 * ({"data":{"url":...}}), sent as is with redirect=false, else as a redirect to that url. A request
 * without an access token, or for an unknown id, gets a Graph error.
 * Usage: FacebookGraphStandIn DATA_FILE KEYSTORE [PORT]   (key store password changeit)
 */
public class FacebookGraphStandIn {

	public static void main(String[] args) throws Exception {
		JSONArray users = StandIn.readArray(args[0]);
		HttpServer server = StandIn.https("127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 443, args[1], "changeit");
		server.createContext("/", exchange -> {
			Map<String, String> query = StandIn.query(exchange);
			// "/v2.2/4/picture" gives ["", "4", "picture"]
			String[] path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").split("/");
			// Any non-empty token passes here; the Graph API also rejects invalid or expired
			// tokens.
			if (query.get("access_token") == null || query.get("access_token").isEmpty()) {
				StandIn.send(exchange, 400, error(104, "An access token is required to request this resource."));
				return;
			}
			JSONObject user = null;
			for (int i = 0; path.length > 1 && i < users.length(); i++) {
				JSONObject candidate = users.getJSONObject(i);
				if (path[1].equals(candidate.optString("id")) || path[1].equals(candidate.optString("username"))) {
					user = candidate;
				}
			}
			if (user == null || path.length > 3 || (path.length == 3 && !"picture".equals(path[2]))) {
				StandIn.send(exchange, 404, error(803, "(#803) Some of the aliases you requested do not exist: " + exchange.getRequestURI().getPath()));
			} else if (path.length == 2) {
				// Every stored field is sent and a fields parameter is ignored, unlike the Graph
				// API, which returns only the fields asked for.
				StandIn.send(exchange, 200, user.toString());
			} else if ("false".equals(query.get("redirect")) || "0".equals(query.get("redirect"))) {
				StandIn.send(exchange, 200, user.getJSONObject("picture").toString());
			} else {
				exchange.getResponseHeaders().set("Location", user.getJSONObject("picture").getJSONObject("data").getString("url"));
				exchange.sendResponseHeaders(302, -1);
				exchange.close();
			}
		});
		StandIn.start(server, "Facebook Graph stand-in");
	}

	static String error(int code, String message) {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code)).toString();
	}
}
