/*
 * Hands out one LoadBalance and one WorkBalance per RoundRobin instance, each created on first
 * request from the shared tracker, manager and cache and reused on every later call.
 */
package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;

public final class RoundRobin {

	private ConnectionsTracker connsTracker	= null;
	private ResourcesManager   resourcesManager	= null; 
	private PropertiesCache    propertiesCache	= null; 

	private LoadBalance localLoadBalance = null;
	private WorkBalance localWorkBalance = null;
	
	
	/** 
	 * Creates the RoundRobin container.
	 */
	protected RoundRobin(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {

		this.connsTracker     = cTracker;
		this.resourcesManager = rManager;
		this.propertiesCache  = pCache;
	}//constructor()

	public LoadBalance LoadBalance(boolean autoAck) {
	
		// On reuse only the acknowledgment mode is updated, so the autoAck of the latest call
		// applies to the shared instance from then on.
		if (localLoadBalance != null) {
		
			localLoadBalance.setAutoAck(autoAck);
			return localLoadBalance;
		}
		
		localLoadBalance = new LoadBalance(this.connsTracker, this.resourcesManager, this.propertiesCache, autoAck);
		
		return localLoadBalance;
	}
	
	public WorkBalance WorkBalance() {
		
		// WorkBalance takes no flags, so the cached instance is returned unchanged.
		if (localWorkBalance != null) return localWorkBalance;
		
		localWorkBalance = new WorkBalance(this.connsTracker, this.resourcesManager, this.propertiesCache);
		
		return localWorkBalance;
	}
}//class
