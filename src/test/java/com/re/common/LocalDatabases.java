package com.re.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** The databases that db/setup.sh loads on this machine, shared by every test in the JVM. */
public class LocalDatabases {
	public static final String CONFIG_URI = "jdbc:mysql://127.0.0.1:3306/SCIM?useSSL=false";

	/** Starts the access manager once per JVM and waits until tenant 7 has its pools. */
	public static synchronized void start() throws Exception {
		TenantAccessManager manager = TenantAccessManager.getInstance();
		// The manager is a thread that can be started only once, so only a NEW one is configured
		// and started; synchronized keeps two test classes from racing here.
		if (manager.getState() == Thread.State.NEW) {
			manager.setLocation("Phoenix");
			manager.setConfigDataSourceInformation(CONFIG_URI,
					"jdbc:mysql://127.0.0.1:3306/SCIM_backup?useSSL=false", "gnip", "gnip");
			// A daemon thread, so the JVM can exit without stopping it.
			manager.setDaemon(true);
			manager.start();
		}
		// Polls up to 100 × 100 ms = 10 s for tenant 7's write pool, then returns whether or not
		// it appeared.
		for (int i = 0; i < 100 && manager.getODBCAccess(7, TenantAccessManager.WRITE_CONNECTION) == null; i++) {
			Thread.sleep(100);
		}
	}

	/** Runs statements straight on a database, outside the pools. */
	public static void execute(String database, String... sql) throws Exception {
		// A new connection per call, closed by try-with-resources.
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false", "gnip", "gnip");
				Statement s = c.createStatement()) {
			for (String q : sql) {
				s.execute(q);
			}
		}
	}

	/** The first column of the first row, or null; runs an update when the statement is not a query. */
	public static String value(String database, String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + database + "?useSSL=false", "gnip", "gnip");
				PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters are 1-based.
				s.setObject(i + 1, params[i]);
			}
			// false means an update count, not a result set.
			if (!s.execute()) {
				return null;
			}
			ResultSet r = s.getResultSet();
			return r.next() ? r.getString(1) : null;
		}
	}
}
