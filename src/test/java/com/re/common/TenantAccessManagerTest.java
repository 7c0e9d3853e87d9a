/*
 * Checks that TenantAccessManager hands out per-tenant database connections and moves reads to a
 * backup while the master is marked not alive. LocalDatabases.start starts the manager once for
 * the JVM. probe runs a liveness query on a connection and returns the URL it is connected to,
 * which the tests match against database names.
 */
package com.re.common;

import static org.junit.Assert.*;

import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class TenantAccessManagerTest {

	@BeforeClass
	public static void startManager() throws Exception {
		LocalDatabases.start();
	}

	/**
	 * Expects the dbalive row for San Diego to hold alive = 1. The access is disconnected in
	 * finally, even when an assertion fails.
	 */
	private static String probe(long tenantId, int type) throws Exception {
		ODBCAccess access = TenantAccessManager.getInstance().getODBCAccess(tenantId, type);
		assertNotNull(access);
		try {
			access.CreatePrepareStatement("SELECT alive FROM dbalive where id = ?");
			access.SetField(1, "San Diego");
			ResultSet r = access.Select();
			assertTrue(r.next());
			assertEquals(1, r.getInt("alive"));
			return access.getConnectedTo();
		} finally {
			access.Disconnect();
		}
	}

	@Test
	public void tenantConnectionsReachItsDatabaseAndUnknownTenantHasNone() throws Exception {
		assertTrue(probe(7, TenantAccessManager.READ_CONNECTION).contains("/tenant_7?"));
		assertTrue(probe(7, TenantAccessManager.WRITE_CONNECTION).contains("/tenant_7?"));
		// Tenant -1 maps to the configuration database, and tenant 99, which has no pools, yields
		// null.
		assertTrue(probe(-1, TenantAccessManager.READ_CONNECTION).contains("/SCIM?"));
		assertNull(TenantAccessManager.getInstance().getODBCAccess(99, TenantAccessManager.READ_CONNECTION));
	}

	@Test
	public void readsMoveToTheBackupWhileTheMasterIsNotAliveAndBack() throws Exception {
		try {
			// Phoenix is the location start() configured, so clearing its flag on tenant 7's
			// master is what the manager checks. The 2.5 s sleeps give it time to notice each
			// change. The finally restores the flag even if the assert fails, so later tests see a
			// live master.
			LocalDatabases.execute("tenant_7", "UPDATE dbalive SET alive = 0 WHERE id = 'Phoenix'");
			Thread.sleep(2500);
			assertTrue(probe(7, TenantAccessManager.READ_CONNECTION).contains("/tenant_7_backup?"));
		} finally {
			LocalDatabases.execute("tenant_7", "UPDATE dbalive SET alive = 1 WHERE id = 'Phoenix'");
		}
		Thread.sleep(2500);
		assertTrue(probe(7, TenantAccessManager.READ_CONNECTION).contains("/tenant_7?"));
	}
}
