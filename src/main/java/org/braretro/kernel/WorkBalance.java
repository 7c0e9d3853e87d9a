package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;

/**
 * Provides access to the Work Balance (RoundRobin) messaging scheme
 */
public final class WorkBalance {

	private RRNonDurables localNonDurables = null;
	private ConnectionsTracker connsTracker = null;
	private ResourcesManager resourcesManager = null;
	private PropertiesCache propertiesCache = null;

	protected WorkBalance(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {

		connsTracker = cTracker;
		resourcesManager = rManager;
		propertiesCache = pCache;
	}

	/**
	 * @return the NonDurables() object for operation, created on first use and reused, each call
	 * setting its autoAck as LoadBalance does.
	 */
	public RRNonDurables NonDurables(boolean autoAck) {

		// The reused instance is shared, so a later call with a different autoAck changes it for
		// every holder of the returned object.
		if (localNonDurables != null) {
			localNonDurables.setAutoAck(autoAck);
			return localNonDurables;
		}
		// loadBalancing false: RoundRobinAuxiliary gives each consumer one unacknowledged message at a time.
		localNonDurables = new RRNonDurables(connsTracker, resourcesManager, propertiesCache, autoAck, false);
		return localNonDurables;
	}
}
