package org.braretro.kernel;

import org.braretro.properties.PropertiesCache;

/**
 * Provides access to the Load Balance (RoundRobin) messaging scheme
 */
public final class LoadBalance {

	private RRNonDurables localNonDurables = null;
	private ConnectionsTracker connsTracker = null;
	private ResourcesManager resourcesManager = null;
	private PropertiesCache propertiesCache = null;
	private Boolean autoAck = null;
	
	/**
	 * Constructor
	 */
	protected LoadBalance(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache, boolean autoAcknowledgement) {
		
		connsTracker = cTracker;
		resourcesManager = rManager;
		propertiesCache = pCache;
		autoAck = new Boolean(autoAcknowledgement);
	}
	
	/**
	 * To set the automatic acknowledgement behavior right when we get the LoadBalance() object.
	 */
	protected void setAutoAck(boolean autoAck) {
		this.autoAck = autoAck;
	}
	
	/**
	 * @return the NonDurables() object for operation, created on first use. 
	 */
	public RRNonDurables NonDurables() {
		
		if (localNonDurables != null) {
			// The cached instance gets the current autoAck on every call, so a setAutoAck() made
			// after the first call still reaches it.
			localNonDurables.setAutoAck(autoAck);
			return localNonDurables;
		}
		// The final true is passed on every construction; its meaning lies in RRNonDurables.
		localNonDurables = new RRNonDurables(connsTracker, resourcesManager, propertiesCache, autoAck, true);
		return localNonDurables;
	}
}
