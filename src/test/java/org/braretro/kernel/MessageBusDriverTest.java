/*
 * Runs MessageBusDriver against a local RabbitMQ in its own virtual host, created through the
 * rabbitmqctl helper before any test. The shared driver is built while a temporary
 * mbdGeneral.properties sets half-second watcher periods, and the file is deleted right after, so
 * later drivers get the defaults. Every exchange and queue name carries the RUN suffix, which
 * keeps runs against the same broker apart. The tests cover broadcast, one-shot receives,
 * round-robin load and work balance, acks, alternate exchanges, recovery after the broker drops
 * connections, and constructor errors. Some cases run Child in a separate JVM through child() and
 * judge it only by its output or by whether it ends.
 */
package org.braretro.kernel;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.braretro.exceptions.ExceptionsPackageRegister;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.utils.NetworkUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The driver's jobs against the local RabbitMQ (127.0.0.1:5672, guest/guest), in a virtual host of
 * their own, so that dropping its connections touches no one else's.
 */
public class MessageBusDriverTest {

    /**
     * A box in host-port form; BOXES maps a box name to its connection settings.
     */
    static final String BOX = "127.0.0.1-5672";
    static final String BOXES = "{\"local\":{\"host\":\"127.0.0.1\",\"port\":5672,\"username\":\"guest\",\"password\":\"guest\",\"virtualHost\":\"braretro-test\"}}";
    /**
     * The current time in base 36; for example, Long.toString(36, 36) gives "10".
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static MessageBusDriver driver;

    @BeforeClass
    public static void driver() throws Exception {
        rabbitmqctl("add_vhost", "braretro-test");
        rabbitmqctl("set_permissions", "-p", "braretro-test", "guest", ".*", ".*", ".*");
        // The watchers look at the connections every half second instead of every 47 s.
        File settings = new File("mbdGeneral.properties");
        // Written before the constructor runs, because the driver reads these settings when it is
        // built.
        Files.write(settings.toPath(), "connectionThreadsInitialDelay=500\nconnectionThreadsExecutionLapse=500\n".getBytes());
        try {
            driver = new MessageBusDriver(BOX, BOX, BOXES, BOXES);
        } finally {
            // Deleted in finally even if the constructor throws, so the driver built later in
            // roundRobinMessageSentBeforeAnySubscriberWaitsForTheFirst gets the defaults.
            settings.delete();
        }
    }

    /**
     * Runs rabbitmqctl quietly with stderr merged into stdout. It reads all the output before
     * waitFor, so a full pipe cannot stall the process, fails the test on any non-zero exit with
     * the output as the message, and returns that output.
     */
    public static String rabbitmqctl(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("rabbitmqctl", "-q"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    static String body(LinkedBlockingQueue<MessageBean> q) throws InterruptedException {
        // Waits at most 5 s and returns null if nothing arrives; the body is decoded with the
        // platform charset.
        MessageBean m = q.poll(5, SECONDS);
        return m == null ? null : new String(m.getBody());
    }

    @Test
    public void broadcastReachesEverySubscriberUntilItStops() throws Exception {
        BrCastNonDurables bc = driver.PubSub().Broadcast().NonDurables();
        String exchange = "broadcast-" + RUN;
        LinkedBlockingQueue<MessageBean> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>();
        String tagA = bc.startPush(exchange, a);
        bc.startPush(exchange, b);
        assertTrue(bc.extendedSend(exchange, "one".getBytes()));
        assertEquals("one", body(a));
        assertEquals("one", body(b));
        bc.stopPush(tagA);
        assertTrue(bc.extendedSend(exchange, "two".getBytes()));
        assertEquals("two", body(b));
        // Once its tag is stopped, a must get nothing for a second, while b still gets the
        // message.
        assertNull(a.poll(1, SECONDS));
    }

    @Test
    public void singlePushReturnsOneMessageOrNullOnItsTimeout() throws Exception {
        BrCastNonDurables bc = driver.PubSub().Broadcast().NonDurables();
        String exchange = "single-" + RUN;
        // With no sender, the call gives up after its 300 ms timeout and returns null.
        assertNull(bc.singlePush(exchange, 300L));
        // Run on another thread because the call blocks until a message arrives or its 10 s
        // timeout ends.
        Future<byte[]> got = Executors.newSingleThreadExecutor().submit(() -> bc.singlePush(exchange, 10000L));
        // Only what is sent after its queue is bound reaches it, so send until it returns.
        while (!got.isDone()) {
            bc.extendedSend(exchange, "hi".getBytes());
            Thread.sleep(100);
        }
        assertEquals("hi", new String(got.get()));
    }

    @Test
    public void singlePushCutShortLeavesNoQueueBoundToTheExchange() throws Exception {
        BrCastNonDurables bc = driver.PubSub().Broadcast().NonDurables();
        String exchange = "cut-" + RUN;
        ExecutorService waiter = Executors.newSingleThreadExecutor();
        Future<byte[]> got = waiter.submit(() -> bc.singlePush(exchange, 60000L));
        // Waits up to 20 × 250 ms = 5 s for the one-shot queue's binding to appear.
        for (int i = 0; i < 20 && bindings(exchange) == 0; i++) {
            Thread.sleep(250);
        }
        assertEquals(1, bindings(exchange));
        Thread.sleep(500);
        // the wait for the delivery is interrupted
        got.cancel(true);
        // Gives the binding up to 5 s to go away.
        for (int i = 0; i < 20 && bindings(exchange) > 0; i++) {
            Thread.sleep(250);
        }
        waiter.shutdown();
        assertEquals(0, bindings(exchange));
    }

    static long bindings(String exchange) throws Exception {
        // source_name prints one line per binding, so the count of lines equal to the exchange is
        // its number of bindings; two bound queues give 2.
        return rabbitmqctl("list_bindings", "--no-table-headers", "-p", "braretro-test", "source_name").lines().filter(exchange::equals).count();
    }

    @Test
    public void roundRobinDealsTheMessagesOfAQueueInTurn() throws Exception {
        RRNonDurables rr = driver.RoundRobin().LoadBalance(true).NonDurables();
        String queue = "turns-" + RUN;
        LinkedBlockingQueue<MessageBean> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>();
        rr.startPush(queue, a);
        rr.startPush(queue, b);
        for (int i = 0; i < 4; i++) {
            assertTrue(rr.extendedSend(queue, ("m" + i).getBytes()));
        }
        List<String> got = Arrays.asList(body(a), body(a), body(b), body(b));
        // Either subscriber may get the first turn, so a holding m0 and m2 with b holding m1 and
        // m3 passes, and so does the reverse.
        assertTrue(got.toString(), got.equals(Arrays.asList("m0", "m2", "m1", "m3")) || got.equals(Arrays.asList("m1", "m3", "m0", "m2")));
    }

    @Test
    public void manualAckAcknowledgesTheReceivedMessageOnly() throws Exception {
        RRNonDurables rr = driver.RoundRobin().LoadBalance(false).NonDurables();
        String queue = "acks-" + RUN;
        LinkedBlockingQueue<MessageBean> c = new LinkedBlockingQueue<>();
        String tag = rr.startPush(queue, c);
        rr.extendedSend(queue, "x".getBytes());
        rr.extendedSend(queue, "y".getBytes());
        MessageBean x = c.poll(5, SECONDS), y = c.poll(5, SECONDS);
        assertNotNull(y);
        // The right subscription tag acks x. An unknown tag returns false and leaves y
        // unacknowledged, which the broker should then report as one unacknowledged message.
        assertTrue(rr.ackMessageProcessing(tag, x.getDeliveryTag()));
        assertFalse(rr.ackMessageProcessing("no-such-subscription", y.getDeliveryTag()));
        String unacked = null;
        // Polls the broker up to 20 times, 250 ms apart (the sleep sits in the loop's update),
        // until the queue's line reads name, tab, 1.
        for (int i = 0; i < 20 && !(queue + "\t1").equals(unacked); i++, Thread.sleep(250)) {
            unacked = rabbitmqctl("list_queues", "--no-table-headers", "-p", "braretro-test", "name", "messages_unacknowledged")
                    .lines().filter(l -> l.startsWith(queue + "\t")).findFirst().orElse(null);
        }
        assertEquals(queue + "\t1", unacked);
    }

    @Test
    public void workBalanceGivesEachConsumerOneUnacknowledgedMessageAtATime() throws Exception {
        RRNonDurables rr = driver.RoundRobin().WorkBalance().NonDurables(false);
        String queue = "work-" + RUN;
        LinkedBlockingQueue<MessageBean> a = new LinkedBlockingQueue<>(), b = new LinkedBlockingQueue<>();
        String tagA = rr.startPush(queue, a);
        rr.startPush(queue, b);
        for (String m : new String[] {"w0", "w1", "w2"}) {
            assertTrue(rr.extendedSend(queue, m.getBytes()));
        }
        MessageBean first = a.poll(5, SECONDS);
        assertNotNull(first);
        assertNotNull(b.poll(5, SECONDS));
        // With a and b each holding one unacknowledged message, neither gets the third. After a
        // full second of waiting on a, b is checked without waiting.
        assertNull(a.poll(1, SECONDS));
        assertNull(b.poll(0, SECONDS));
        assertTrue(rr.ackMessageProcessing(tagA, first.getDeliveryTag()));
        // Acking a's message frees a to receive w2.
        assertEquals("w2", body(a));
    }

    @Test
    public void roundRobinMessageSentBeforeAnySubscriberWaitsForTheFirst() throws Exception {
        // No mbdGeneral.properties: the defaults apply, with no message or queue TTL.
        RRNonDurables rr = new MessageBusDriver(BOX, BOX, BOXES, BOXES).RoundRobin().LoadBalance(true).NonDurables();
        String queue = "early-" + RUN;
        // Sent before any subscriber exists; the message must be kept in the queue until the first
        // subscriber comes.
        assertTrue(rr.extendedSend(queue, "early".getBytes()));
        Thread.sleep(300);
        LinkedBlockingQueue<MessageBean> c = new LinkedBlockingQueue<>();
        rr.startPush(queue, c);
        assertEquals("early", body(c));
    }

    @Test
    public void alternateExchangeGetsWhatTheMasterCannotRoute() throws Exception {
        String master = "master-" + RUN, alter = "alter-" + RUN;
        assertTrue(driver.PubSub().defineAlterExchange(master, alter, "Routing", "broadcast", false, false));
        // Both exist now: the driver does not declare them again.
        assertFalse(driver.PubSub().defineAlterExchange(master, alter, "direct", "fanout", false, false));
        assertFalse(driver.PubSub().defineAlterExchange("master2-" + RUN, "alter2-" + RUN, "direct", "nonsense", false, false));
        BrCastNonDurables bc = driver.PubSub().Broadcast().NonDurables();
        LinkedBlockingQueue<MessageBean> c = new LinkedBlockingQueue<>();
        bc.startPush(alter, c);
        // Nothing is bound to the master, so the message cannot be routed and goes to the
        // alternate exchange, where c listens.
        assertTrue(bc.extendedSend(master, "unroutable".getBytes()));
        assertEquals("unroutable", body(c));
    }

    @Test(timeout = 60000)
    public void subscriptionsReceiveAgainAfterTheBrokerDropsTheConnections() throws Exception {
        BrCastNonDurables bc = driver.PubSub().Broadcast().NonDurables();
        RRNonDurables rr = driver.RoundRobin().LoadBalance(true).NonDurables();
        String name = "reconnect-" + RUN;
        LinkedBlockingQueue<MessageBean> fromExchange = new LinkedBlockingQueue<>(), fromQueue = new LinkedBlockingQueue<>();
        String tag = bc.startPush(name, fromExchange);
        rr.startPush(name, fromQueue);
        // more subscriptions to move over, in the same repository
        for (int i = 0; i < 6; i++) {
            bc.startPush(name, new LinkedBlockingQueue<>());
        }
        int closed = 0;
        // Lists every connection with its pid and virtual host, and closes only those in this
        // test's virtual host.
        for (String line : rabbitmqctl("list_connections", "--no-table-headers", "pid", "vhost").split("\n")) {
            if (line.endsWith("\tbraretro-test")) {
                rabbitmqctl("close_connection", line.split("\t")[0], "test drop");
                closed++;
            }
        }
        assertTrue(closed >= 2);
        // The watchers reopen both connections and move the subscriptions over.
        long end = System.currentTimeMillis() + 30000;
        boolean both = false;
        while (!both && System.currentTimeMillis() < end) {
            bc.extendedSend(name, "again".getBytes());
            rr.extendedSend(name, "again".getBytes());
            Thread.sleep(500);
            both = !fromExchange.isEmpty() && !fromQueue.isEmpty();
        }
        assertEquals("again", body(fromExchange));
        assertEquals("again", body(fromQueue));
        // the moved subscription still stops
        bc.stopPush(tag);
        fromExchange.clear();
        bc.extendedSend(name, "after".getBytes());
        assertNull(fromExchange.poll(1, SECONDS));
    }

    /** What the cases below run in a JVM of their own. */
    public static class Child {
        public static void main(String[] args) throws Exception {
            // "ip" prints the host IP found by NetworkUtils; any other argument starts a driver
            // whose boxes cannot be reached.
            if (args[0].equals("ip")) {
                ExceptionsPackageRegister.registerPackageAccessorsImpls();
                System.out.println("IP " + new NetworkUtils().gimmeThisHostIP());
            } else {
                // a driver on a box where nothing listens: its watchers keep trying to connect
                int port;
                // The socket is closed as soon as its port is read, so nothing listens on that
                // port.
                try (ServerSocket free = new ServerSocket(0)) {
                    port = free.getLocalPort();
                }
                // Every 5672 in BOXES becomes the free port, so the JSON points at it.
                String boxes = BOXES.replace("5672", "" + port);
                // main returns right after this line, so the JVM can end only if the driver's
                // watchers do not keep it alive.
                new MessageBusDriver("127.0.0.1-" + port, "127.0.0.1-" + port, boxes, boxes);
            }
        }
    }

    /** Child's output, or null if it has not ended within 30 s. */
    static String child(String... args) throws Exception {
        // The child runs the same java binary with the same class path as this JVM.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        File out = File.createTempFile("child", ".log");
        // Output goes to a file, so no pipe has to be drained while waiting.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        try {
            // Returns null if the child is still running after 30 s; destroyForcibly in finally
            // then kills it.
            return p.waitFor(30, SECONDS) ? new String(Files.readAllBytes(out.toPath())) : null;
        } finally {
            p.destroyForcibly();
            out.delete();
        }
    }

    @Test
    public void aProgramEndsWhenItsMainReturnsWhileTheDriverStillTriesItsBoxes() throws Exception {
        // A non-null result means the child JVM ended within 30 s.
        assertNotNull(child(Child.class.getName(), "driver"));
    }

    @Test
    public void thisHostsIpMayBeAShortTenDotAddress() throws Exception {
        String host = new String(new ProcessBuilder("hostname").start().getInputStream().readAllBytes()).trim();
        File hosts = File.createTempFile("hosts", null);
        try {
            Files.write(hosts.toPath(), ("10.1.2.3 " + host + "\n").getBytes());
            String out = child("-Djdk.net.hosts.file=" + hosts, Child.class.getName(), "ip");
            assertTrue(out, out.contains("IP 10.1.2.3\n"));
        } finally {
            hosts.delete();
        }
    }

    @Test
    public void badBoxDataFailsTheConstructor() {
        // Each row holds the expected error code, followed by the four constructor arguments.
        String[][] cases = {
            // the favourite boxes are compared with the boxes' addresses, not with host names
            { "1406", "localhost-5672", BOX, BOXES, BOXES },
            { "1402", BOX, BOX, BOXES.replace(":5672", ":"), BOXES },
        };
        for (String[] c : cases) {
            try {
                new MessageBusDriver(c[1], c[2], c[3], c[4]);
                fail("no exception for " + Arrays.toString(c));
            } catch (MessageBusDriverException e) {
                // The code is carried in the exception's CODE field.
                assertEquals(Integer.parseInt(c[0]), e.CODE);
            }
        }
    }
}
