package org.braretro.kernel;

import org.apache.log4j.Logger;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.TextUtils;

/**
 * Provides access to the PubSub messaging scheme
 */
public final class PubSub {

	private static String className = PubSub.class.getSimpleName();
	private static Logger logger = Logger.getLogger(PubSub.class);
	private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";

	private ConnectionsTracker connsTracker = null;
	private ResourcesManager resourcesManager = null;
	private PropertiesCache propertiesCache = null;
	
	private Broadcast localBroadcast = null;
	
	/**
	 * Constructor
	 */
	protected PubSub(ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache) {
		
		connsTracker = cTracker;
		resourcesManager = rManager;
		propertiesCache = pCache;
	}
	
	/**
	 * @return the Broadcast() object for operation, created on first use 
	 */
	public Broadcast Broadcast() {
		
		// Lazy creation without synchronization: concurrent first calls may each create a separate
		// Broadcast.
		if (localBroadcast != null) {
			return localBroadcast;
		}
		localBroadcast = new Broadcast(connsTracker, resourcesManager, propertiesCache);
		return localBroadcast;
	}


	/**
	 * Defines an alternate exchange for the "master" one.
	 * @param masterExchange - name of the master exchange
	 * @param alterExchange - name of the alternate exchange. 
	 * @param typeOfMaster - type of the master exchange
	 * @param typeOfAlter - type of the alternate exchange
	 * @param durabilityOfMaster - durability of the master exchange: true, it's durable. 
	 * @param durabilityOfAlter - durability of the alternate exchange: true, it's durable.
	 * @return true, if it went ok. 
	 */
	public boolean defineAlterExchange(String masterExchange, String alterExchange, String typeOfMaster, String typeOfAlter, boolean durabilityOfMaster, boolean durabilityOfAlter) {
		
		// All four strings are checked for null before anything is called on them, because
		// toLowerCase() below would throw otherwise.
		if ((masterExchange == null) || (alterExchange == null) || (typeOfMaster == null) || (typeOfAlter == null)) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": sorry, we cannot operate with null parameters. We won't go ahead. ");
			return false;
		}
		// Only the exchange names are checked for blanks; a blank type is left for typesConversor
		// to reject.
		if ((masterExchange.trim().isEmpty()) || (alterExchange.trim().isEmpty())) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": sorry, we cannot operate with empty names for the exchanges. We won't go ahead. ");
			return false;
		}
		
		// Types are lowercased before conversion, so "Fanout" and "fanout" are handled the same
		// way.
		typeOfMaster = typeOfMaster.toLowerCase();
		typeOfAlter = typeOfAlter.toLowerCase();
		TextUtils tUtils = new TextUtils();
		typeOfMaster = tUtils.typesConversor(typeOfMaster);
		typeOfAlter = tUtils.typesConversor(typeOfAlter);
		// A null from typesConversor means the type was not recognised, and we return false
		// without logging here.
		if ((typeOfMaster == null) || (typeOfAlter == null)) {
			return false;
		}
		KernelAuxiliary kAux = new KernelAuxiliary();
		return kAux.defineAlterExchange(connsTracker, resourcesManager, masterExchange, alterExchange, typeOfMaster, typeOfAlter, durabilityOfMaster, durabilityOfAlter);
	}
	
}
