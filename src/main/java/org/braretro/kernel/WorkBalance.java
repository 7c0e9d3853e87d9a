package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;

/**
 * Provides access to the Work Balance (RoundRobin) messaging scheme
 */
public final class WorkBalance {

	private ConnectionsTracker connsTracker = null;
	private ResourcesManager resourcesManager = null;
	private PropertiesCache propertiesCache = null;

	protected WorkBalance(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {

		connsTracker = cTracker;
		resourcesManager = rManager;
		propertiesCache = pCache;
	}
}
