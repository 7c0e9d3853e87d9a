package stubs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Twitter REST API's user look-up (GET /1.1/users/show.json?screen_name=...),
 * written from the calls twitter4j makes, not Twitter's code. Plain http on 127.0.0.1; twitter4j
 * is pointed at it with -Dtwitter4j.restBaseURL=http://127.0.0.1:PORT/1.1/. It answers with the
 * user of that screen name (any case) from the JSON array of user objects in the data file it is
 * given, and with Twitter's not-found error for any other name.
 * Usage: TwitterUsersStandIn DATA_FILE [PORT]   (default port 8089)
 */
public class TwitterUsersStandIn {

	public static void main(String[] args) throws Exception {
		JSONArray users = StandIn.readArray(args[0]);
		HttpServer server = StandIn.http("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8089);
		server.createContext("/1.1/users/show.json", exchange -> {
			// Only screen_name is read; Twitter's look-up also accepts user_id.
			String name = StandIn.query(exchange).get("screen_name");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (user.getString("screen_name").equalsIgnoreCase(name)) {
					StandIn.send(exchange, 200, user.toString());
					return;
				}
			}
			StandIn.send(exchange, 404, "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
		});
		StandIn.start(server, "Twitter users stand-in");
	}
}
