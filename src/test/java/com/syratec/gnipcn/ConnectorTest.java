/*
 * Runs the connector's Main in its own JVM and checks its jobs end to end: reading a file-fed
 * GnipStream process, storing items and authors per tenant, notifying RabbitMQ, and reacting to
 * tenant assignment and settings. start() launches both processes and waits for one successful
 * GET. Tests append JSON lines to the current feed file. They then poll databases, a queue, the
 * connector log and the captured stream output until a condition holds or a deadline fails. Names
 * sort job1 to job7, and static state such as feed, standIn and the id counter carries over
 * between them.
 */
package com.syratec.gnipcn;

import static com.re.common.LocalDatabases.value;
import static org.braretro.kernel.MessageBusDriverTest.rabbitmqctl;
import static org.junit.Assert.*;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The connector's jobs as a user meets them: Main in its own JVM, started from a working directory
 * holding the shipped settings file, against MariaDB (db/setup.sh), RabbitMQ and the GNIP stream
 * stand-in (stubs.GnipStream with the key material of stubs/https-setup.sh, as .ci/run builds
 * them). The jobs share one run, in order; the last one shuts it down.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectorTest {

	/**
	 * The path the connector must GET; it is passed to the stream process and matched in that
	 * process's output.
	 */
	private static final String PATH = "/stream/powertrack/accounts/local/publishers/twitter/dev.json";
	/**
	 * Holds the hosts file, trust store and key store used for HTTPS between the connector and the
	 * stream process.
	 */
	private static final File HTTPS = new File("stubs/target/https").getAbsoluteFile();
	/**
	 * Working directory of the connector JVM; its parent also receives the feed files.
	 */
	private static final File RUN = new File("target/connector-run/work").getAbsoluteFile();
	/**
	 * Seconds since the epoch, prefixed to activity ids and user names so rows left by earlier
	 * runs in the same databases don't match this run's queries.
	 */
	private static final String RUN_ID = String.valueOf(System.currentTimeMillis() / 1000);
	/**
	 * Every line the stream process prints, appended by a reader thread and read by the test
	 * thread, hence a StringBuffer.
	 */
	private static final StringBuffer standInOut = new StringBuffer();
	/**
	 * Kept across calls because basicGet with auto-ack removes each message from the queue once
	 * read.
	 */
	private static final StringBuffer received = new StringBuffer();
	/**
	 * Counter behind next(); it is never reset, so ids stay distinct across all jobs.
	 */
	private static int activities;
	private static Process standIn;
	private static Process connector;
	/**
	 * The file the current stream process reads; startStandIn swaps in a new one.
	 */
	private static File feed;
	private static File settings;
	private static File log;

	@BeforeClass
	public static void start() throws Exception {
		// Settings are copied into the run directory so job7 can edit the copy and leave the
		// shipped file alone.
		settings = new File(RUN, "resources/not-to-package/gnip-connector-config.properties");
		settings.getParentFile().mkdirs();
		Files.copy(new File("resources/not-to-package/gnip-connector-config.properties").toPath(), settings.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		startStandIn();
		log = new File(RUN, "connector.log");
		// The connector runs on the tests' classpath, with stdout and stderr merged into
		// connector.log, which the jobs search for messages.
		connector = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djdk.net.hosts.file=" + new File(HTTPS, "hosts"), "-Djavax.net.ssl.trustStore=" + new File(HTTPS, "truststore.p12"),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path"), Main.class.getName())
				.directory(RUN).redirectErrorStream(true).redirectOutput(log).start();
		// Returns only after exactly one successful GET of PATH, meaning the connector has
		// connected once.
		await("the connection to the stream", () -> count(standInOut, "200 GET " + PATH) == 1, 90);
	}

	@AfterClass
	public static void stop() throws Exception {
		// After killing both processes, current_server is put back to 1, the value the jobs
		// restore.
		connector.destroy();
		standIn.destroy();
		assign(1);
	}

	@Test
	public void job1_startsUpAndConnectsWithTheConfiguredStreamAndCredentials() throws Exception {
		// Each startup step must appear somewhere in the log; their order is not checked.
		String out = read(log);
		for (String step : new String[] { "configuration properties initialized", "connections pool initialized",
				"the new list of gnip profiles is non-empty", "database data cached", "worker tasks launched",
				"backup task for failed notifications, launched", "refresher task, scheduled", "PowerTrack Stream: connected" }) {
			assertTrue(step, out.contains(step));
		}
		assertTrue(standInOut.toString().contains("200 GET " + PATH + "\n"));
	}

	@Test
	public void job2_storesItemsAndAuthorsPerTenantAndDropsWhatNoProfileMatches() throws Exception {
		// first matches two tenants' rules and unknown matches only X.999.Y. second matches tenant
		// 7 again with the same user, to check that the author is reused.
		String user = "ann" + RUN_ID, first = next(), unknown = next(), second = next();
		feed(activity(first, user, "X.701.Y", "X.801.Y"), activity(unknown, user, "X.999.Y"));
		// The second activity is fed only once the first is stored, so it finds the author already
		// saved, which the personId comparison below relies on.
		await("the first activity's items", () -> stored(7, first) && stored(8, first), 60);
		feed(activity(second, user, "X.701.Y"));
		await("the second activity's item", () -> stored(7, second), 60);

		for (String tenant : new String[] { "tenant_7", "tenant_8" }) {
			// In each tenant the item has one data row, its personId is the author's id, and that
			// person has exactly one account named after the user.
			assertEquals("1", value(tenant, "SELECT COUNT(*) FROM socialitemsdata WHERE socialitemid = ?", first));
			String personId = value(tenant, "SELECT personId FROM socialitems WHERE socialItemId = ?", first);
			assertEquals(personId, value(tenant, "SELECT id FROM author WHERE name = ?", user));
			assertEquals("1", value(tenant, "SELECT COUNT(*) FROM authoraccounts WHERE personId = ? AND fullname = ?", personId, user));
		}
		// Both activities by the same user point to one person in tenant 7, and only one author
		// row exists for that name.
		assertEquals(value("tenant_7", "SELECT personId FROM socialitems WHERE socialItemId = ?", first),
				value("tenant_7", "SELECT personId FROM socialitems WHERE socialItemId = ?", second));
		assertEquals("1", value("tenant_7", "SELECT COUNT(*) FROM author WHERE name = ?", user));
		// This is checked only after second, fed later, is stored, so the absence of unknown shows
		// it was dropped, not merely late.
		assertFalse(stored(7, unknown) || stored(8, unknown));
	}

	@Test
	public void job2b_retriesATenantWhoseAuthorSaveTimesOutAndStoresTheOtherTenants() throws Exception {
		// timeouts counts earlier occurrences so the wait below reacts only to a new one.
		String user = "eve" + RUN_ID, id = next(), timeout = "lock wait timeout exceeded while waiting to save the new author in 'author'";
		int timeouts = count(read(log), timeout);
		// This separate transaction locks every author row in tenant 7 with FOR UPDATE and holds
		// the lock until the try block closes the connection. Tenant 7's author save therefore has
		// to wait.
		try (Connection lock = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/tenant_7?useSSL=false", "gnip", "gnip")) {
			lock.setAutoCommit(false);
			lock.createStatement().executeQuery("SELECT id FROM author FOR UPDATE");
			feed(activity(id, user, "X.701.Y", "X.801.Y"));
			// Up to 180 s, since the connector must first reach the database's lock wait timeout.
			// Closing the connection afterwards frees the rows for the retry.
			await("tenant 7's author save to time out", () -> count(read(log), timeout) > timeouts, 180);
		}
		// Both tenants end with the item, tenant 7 through the retry, and each item points to its
		// tenant's author for the user.
		await("both tenants' items", () -> stored(7, id) && stored(8, id), 60);
		for (String tenant : new String[] { "tenant_7", "tenant_8" }) {
			assertEquals(value(tenant, "SELECT id FROM author WHERE name = ?", user),
					value(tenant, "SELECT personId FROM socialitems WHERE socialItemId = ?", id));
		}
	}

	@Test
	public void job3_notifiesEachTenantAndDeliversWhatFailedOnceTheBrokerIsBack() throws Exception {
		// The queue is bound before feeding, because a fanout exchange drops messages published
		// while no queue is bound.
		Channel channel = subscribe();
		String id = next();
		feed(activity(id, "bob" + RUN_ID, "X.701.Y", "X.801.Y"));
		// Each tenant's notification is expected to contain that tenant's database id for the
		// item.
		await("both notifications", () -> stored(7, id) && stored(8, id) && messages(channel).contains(itemId(7, id))
				&& messages(channel).contains(itemId(8, id)), 60);
		channel.getConnection().close();

		String later = next();
		// With the broker app stopped the item must still be saved; the extra 3 s keeps the broker
		// down while the connector tries to notify.
		rabbitmqctl("stop_app");
		try {
			feed(activity(later, "bob" + RUN_ID, "X.801.Y"));
			await("the item saved while the broker is down", () -> stored(8, later), 60);
			Thread.sleep(3000);
		} finally {
			rabbitmqctl("start_app");
		}
		Channel again = subscribe();
		// Up to 90 s for the notification that failed during the outage to arrive once the broker
		// is back.
		await("the queued notification", () -> messages(again).contains(itemId(8, later)), 90);
		again.getConnection().close();
	}

	@Test
	public void job4_logsAndSkipsSystemMessagesAndLinesThatAreNotJson() throws Exception {
		String id = next();
		// An error message, an info message and a non-JSON line come before a normal activity.
		// Once that activity is stored, those lines have been read without halting the reader, and
		// the log must mention each.
		feed("{\"error\":{\"message\":\"Forced Disconnect " + RUN_ID + "\"}}", "{\"info\":{\"message\":\"Replay done " + RUN_ID + "\"}}",
				"not json " + RUN_ID, activity(id, "cid" + RUN_ID, "X.701.Y"));
		await("the activity after them", () -> stored(7, id), 60);
		String out = read(log);
		assertTrue(out.contains("ERROR SYSTEM MESSAGE"));
		assertTrue(out.contains("INFO SYSTEM MESSAGE"));
		assertTrue(out.contains("Replay done " + RUN_ID));
		assertTrue(out.contains("not json " + RUN_ID));
	}

	@Test
	public void job5_staysIdleWithoutTenantsAndConnectsOnceOneIsAssigned() throws Exception {
		// Counts taken before the change, so only new GETs and new idle messages count.
		int connections = count(standInOut, "200 GET");
		int idle = count(read(log), "MUST NOT CONNECT YET");
		// Moving resource type 1 to server 0 leaves this instance without tenants.
		assign(0);
		try {
			await("the idle state", () -> count(read(log), "MUST NOT CONNECT YET") > idle, 60);
			// Twenty seconds with no new GET shows the idle connector does not reconnect. The
			// finally restores server 1 even if this check fails.
			Thread.sleep(20000);
			assertEquals(connections, count(standInOut, "200 GET"));
		} finally {
			assign(1);
		}
		await("the new connection", () -> count(standInOut, "200 GET") > connections, 60);
	}

	@Test
	public void job6_reconnectsAfterADropAndAsksForABackfillAfterAGap() throws Exception {
		// Killing and restarting the stream process drops the connection. The new process reads a
		// new empty feed file, to which later feed() calls write.
		standIn.destroy();
		standIn.waitFor();
		startStandIn();
		String id = next();
		feed(activity(id, "dan" + RUN_ID, "X.701.Y"));
		await("ingestion through the restarted stream", () -> stored(7, id), 90);

		// mark is the output length at this point, so the searches below only see GETs made after
		// it.
		int idle = count(read(log), "MUST NOT CONNECT YET"), mark = standInOut.length();
		assign(0);
		try {
			await("the idle state", () -> count(read(log), "MUST NOT CONNECT YET") > idle, 60);
			// 61 s of idleness leaves a gap of over a minute since the last connection, after
			// which the reconnect is expected to carry backfillMinutes.
			Thread.sleep(61000);
		} finally {
			assign(1);
		}
		await("the new connection", () -> standInOut.indexOf("200 GET " + PATH + "?backfillMinutes=", mark) >= 0, 60);
		// Parses the number between backfillMinutes= and the end of that output line. For example,
		// backfillMinutes=2 gives 2, which must lie between 1 and 5.
		int at = standInOut.indexOf("backfillMinutes=", mark) + "backfillMinutes=".length();
		int minutes = Integer.parseInt(standInOut.substring(at, standInOut.indexOf("\n", at)));
		assertTrue(minutes >= 1 && minutes <= 5);
	}

	@Test
	public void job7_shutsDownWhenTheSettingsSaySoAndSaysBye() throws Exception {
		// Turning shutdown=false into shutdown=true in the run copy must stop the connector within
		// 120 s with exit code 0 and the three closing lines in its log.
		String text = read(settings).replace("shutdown=false", "shutdown=true");
		Files.write(settings.toPath(), text.getBytes(StandardCharsets.UTF_8));
		assertTrue(connector.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, connector.exitValue());
		String out = read(log);
		assertTrue(out.contains("Hosebird client:stopped"));
		assertTrue(out.contains("Executor stopped"));
		assertTrue(out.contains("BYE!"));
	}

	/** A fresh stand-in process on a fresh, empty activities file. */
	private static void startStandIn() throws Exception {
		// A new file name per start, so a restarted process never sees lines fed to the previous
		// one.
		feed = new File(RUN.getParentFile(), "activities-" + System.nanoTime() + ".json");
		feed.createNewFile();
		// The stream process gets the feed file, key store and PATH on its command line, with
		// stdout and stderr merged.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "stubs/target/classes",
				"stubs.GnipStream", feed.getPath(), new File(HTTPS, "keystore.p12").getPath(), PATH, "gnip", "gnip")
				.redirectErrorStream(true).start();
		standIn = process;
		// Copies every output line into standInOut until the process ends; a read error just stops
		// the copying.
		new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = out.readLine()) != null;) {
					standInOut.append(line).append('\n');
				}
			} catch (Exception e) {
			}
		}).start();
	}

	/**
	 * With RUN_ID 1700000000, the first two ids are 17000000001 and 17000000002.
	 */
	private static String next() {
		return RUN_ID + (++activities);
	}

	/**
	 * Builds one activity line with the posted time set to now in GMT and a fixed .000
	 * milliseconds. Each tag becomes one matching rule, comma-joined, so tags A and B give two
	 * rules.
	 */
	private static String activity(String id, String user, String... tags) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder rules = new StringBuilder();
		for (String tag : tags) {
			rules.append(rules.length() == 0 ? "" : ",").append("{\"value\":\"hello\",\"tag\":\"").append(tag).append("\"}");
		}
		return "{\"id\":\"tag:search.twitter.com,2005:" + id + "\",\"verb\":\"post\",\"postedTime\":\"" + format.format(new Date())
				+ "\",\"body\":\"Hello from " + user + "\",\"provider\":{\"displayName\":\"Twitter\"},\"actor\":{\"id\":\"id:twitter.com:"
				+ user + "\",\"link\":\"http://www.twitter.com/" + user + "\",\"displayName\":\"Jo " + user + "\"},"
				+ "\"gnip\":{\"matching_rules\":[" + rules + "]}}";
	}

	private static void feed(String... lines) throws Exception {
		// Appends the lines, each ending in a newline, to the current feed file, which the stream
		// process is expected to pick up.
		Files.write(feed.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/**
	 * An item counts as stored once the tenant's socialitems table has a row with that
	 * socialItemId.
	 */
	private static boolean stored(int tenant, String id) throws Exception {
		return itemId(tenant, id) != null;
	}

	private static String itemId(int tenant, String id) throws Exception {
		return value("tenant_" + tenant, "SELECT id FROM socialitems WHERE socialItemId = ?", id);
	}

	/**
	 * Updates every resource-type-1 row in the configuration database; value sees no result set
	 * and returns null.
	 */
	private static void assign(int server) throws Exception {
		value("SCIM", "UPDATE tenant_resources SET current_server = ? WHERE resource_type = 1", server);
	}

	/** A queue bound to the exchanges the connector notifies tenant 7 (ordinary) and 8 (freedom) on. */
	private static Channel subscribe() throws Exception {
		// One fixed queue is bound to both tenants' fanout exchanges, so a notification for either
		// shows up here. Declaring the exchanges lets the bindings exist before the connector
		// publishes.
		ConnectionFactory factory = new ConnectionFactory();
		factory.setHost("127.0.0.1");
		Channel channel = factory.newConnection().createChannel();
		channel.queueDeclare("connector-test", false, false, true, null);
		for (String exchange : new String[] { "five9.AgentRequests_7", "five9.AgentRequests.8" }) {
			channel.exchangeDeclare(exchange, "fanout");
			channel.queueBind("connector-test", exchange, "");
		}
		return channel;
	}

	/** Every message the test's queue has received so far. */
	private static String messages(Channel channel) throws Exception {
		// Drains the queue with auto-ack and appends each body to received, so the result holds
		// everything seen so far, across calls.
		for (GetResponse r; (r = channel.basicGet("connector-test", true)) != null;) {
			received.append(new String(r.getBody(), StandardCharsets.UTF_8));
		}
		return received.toString();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static int count(CharSequence text, String part) {
		int n = 0;
		// The search resumes one character after each match, so overlapping matches count: aa in
		// aaa counts 2.
		for (int at = text.toString().indexOf(part); at >= 0; at = text.toString().indexOf(part, at + 1)) {
			n++;
		}
		return n;
	}

	private static void await(String what, Callable<Boolean> condition, int seconds) throws Exception {
		// Checks every 500 ms. Once the deadline passes with the condition still false, the assert
		// fails naming what was awaited; a condition that throws fails at once.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.call();) {
			assertTrue("waited " + seconds + " s for " + what, System.currentTimeMillis() < end);
			Thread.sleep(500);
		}
	}
}
