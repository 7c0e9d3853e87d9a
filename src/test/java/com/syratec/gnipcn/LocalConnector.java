package com.syratec.gnipcn;

import com.re.common.LocalDatabases;
import com.syratec.gnipcn.caching.SingletonDataCache;

import org.braretro.kernel.MessageBusDriver;

/**
 * The connector's cached data loaded as its refresher loads it, from the tenant pools and the tests'
 * settings: profile 601 of tenant 61 (a freedom tenant, group 6101) and profile 602 of tenant 62
 * (group 6201), both served by this instance.
 */
public class LocalConnector {
	/**
	 * Set only after every step succeeds, so a start that threw is tried again by the next caller,
	 * and later calls return at once.
	 */
	private static boolean loaded = false;

	public static synchronized void start() throws Exception {
		if (loaded) {
			return;
		}
		LocalDatabases.start();
		// Deleting before inserting lets these rows be written again over whatever an earlier run
		// left.
		LocalDatabases.execute("SCIM", "DELETE FROM gnipprofiles WHERE id IN (601, 602)",
				"DELETE FROM profiles WHERE id IN (601, 602)", "DELETE FROM tenant_resources WHERE tenantid IN (61, 62)",
				"INSERT INTO gnipprofiles (id, tenantId, five9domainId4tenant, agentStickiness, freedomTenant, active) "
						+ "VALUES (601, 61, 'd61', '0', '1', 1), (602, 62, 'd62', '0', '0', 1)",
				"INSERT INTO profiles VALUES (601, 6101), (602, 6201)", "INSERT INTO tenant_resources VALUES (61, 66, 6), (62, 66, 6)");
		SingletonDataCache.getUniqueInstance().run();
		// Runs after the data load and before loaded is set, so driver() finds both in the cache.
		SingletonDataCache.getUniqueInstance().loadAMQPProperties();
		loaded = true;
	}

	/** A driver built as the workers build it. */
	public static MessageBusDriver driver() throws Exception {
		SingletonDataCache cache = SingletonDataCache.getUniqueInstance();
		return new MessageBusDriver(cache.getFavPubBox(), cache.getFavSubBox(), cache.getPubBoxesData(), cache.getSubBoxesData());
	}
}
