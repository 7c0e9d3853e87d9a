package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the GNIP stream that the GNIP connector reads (com.syratec.gnipcn.Main), written from
 * the connector's calls through hbc, not GNIP's code. HTTPS on 127.0.0.2:443 with the key store of
 * stubs/https-setup.sh, reached as gnip-stream.twitter.com (or stream.gnip.com) through its hosts
 * file and trust store. A GET on the stream's path with the HTTP Basic credentials it was started
 * with gets an open-ended response: the lines of the activities file, one JSON activity each, from
 * the file's start and then as the file grows (each line once, to one client), and a blank
 * heartbeat line every 5 s while there are none. A request without those credentials gets 401 with
 * a Basic challenge, another path 404. Each request is printed with its status.
 * Usage: GnipStream ACTIVITIES_FILE KEYSTORE PATH USER PASSWORD [PORT]   (key store password changeit)
 */
public class GnipStream {

	private static final LinkedBlockingDeque<String> lines = new LinkedBlockingDeque<String>();

	public static void main(String[] args) throws Exception {
		String path = args[2];
		String credentials = "Basic " + Base64.getEncoder().encodeToString((args[3] + ":" + args[4]).getBytes(StandardCharsets.UTF_8));
		HttpServer server = StandIn.https("127.0.0.2", args.length > 5 ? Integer.parseInt(args[5]) : 443, args[1], "changeit");
		// one thread per request: a stream's response stays open
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"GNIP\"");
				answer(exchange, 401, request);
			} else if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals(path)) {
				answer(exchange, 404, request);
			} else {
				stream(exchange, request);
			}
		});
		StandIn.start(server, "GNIP stream stand-in");
		follow(args[0]);
	}

	private static void answer(HttpExchange exchange, int status, String request) throws IOException {
		System.out.println("GnipStream: " + status + " " + request);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/** Sends the file's lines as they come, a heartbeat while there are none, until the client goes. */
	private static void stream(HttpExchange exchange, String request) {
		System.out.println("GnipStream: 200 " + request);
		String line = null;
		try (OutputStream out = exchange.getResponseBody()) {
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, 0);
			while (true) {
				line = lines.poll(5, TimeUnit.SECONDS);
				out.write(((line == null ? "" : line) + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				line = null;
			}
		} catch (Exception e) {
			if (line != null) {
				lines.offerFirst(line);
			}
			System.out.println("GnipStream: closed " + request);
		}
	}

	/** Reads the file's lines from its start and goes on reading what is appended to it. */
	private static void follow(String file) throws Exception {
		try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
			StringBuilder partial = new StringBuilder();
			while (true) {
				int c = reader.read();
				if (c == -1) {
					Thread.sleep(200);
				} else if (c != '\n') {
					partial.append((char) c);
				} else {
					if (partial.toString().trim().length() > 0) {
						lines.add(partial.toString().trim());
					}
					partial.setLength(0);
				}
			}
		}
	}
}
