package org.braretro.kernel;

import java.util.concurrent.atomic.AtomicInteger;

import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.properties.PropertiesCache;
import org.braretro.threading.ThreadsDemiurge;

/**
 * This class provides the external access to working against the queuing system. 
 */
public final class MessageBusDriver {
	  
	private static AtomicInteger instancesCounter = new AtomicInteger(0);
	
	private String instanceId = null;
	private ConnectionsTracker connsTracker = null;
	private ResourcesManager resourcesManager = null;
	private PropertiesCache propertiesCache = null;
	private ThreadsDemiurge threadsGod = null;
	private PubSub localPubSub = null;
	private RoundRobin localRoundRobin = null;
	
	/**
	 * Constructor 
	 */
	public MessageBusDriver(String favPubBox, String favSubBox, String pubBoxesData, String subBoxesData) throws MessageBusDriverException {
		
		// Must run first: it is expected to register the accessor defaults that the next lines
		// read, and getDefault() throws IllegalStateException while they are unset.
		SingletonInitializer.initAll();
		propertiesCache = PCacheAccessor.getDefault().init(favPubBox, favSubBox, pubBoxesData, subBoxesData);
		// The counter is shared by all drivers in the JVM, so ids run 1, 2, 3 in creation order
		// and are never reused; a constructor that fails after this line still uses up its number.
		instanceId = String.valueOf(instancesCounter.addAndGet(1));
		propertiesCache.setInstanceId(instanceId);
		connsTracker = new ConnectionsTracker(propertiesCache);
		resourcesManager = new ResourcesManager(connsTracker, propertiesCache);
		// The tracker and resources manager must exist before this call, because both are passed
		// in.
		threadsGod = TDemiurgeAccessor.getDefault().ThreadsDemiurge(propertiesCache, resourcesManager, connsTracker);
	}
	
	/**
	 * @return the PubSub() object for operation, created on first use. 
	 */
	public PubSub PubSub() {
		
		// Lazy creation without synchronization: two threads calling at once may each build their
		// own PubSub.
		if (localPubSub != null) {
			return localPubSub;
		}
		localPubSub = new PubSub(connsTracker, resourcesManager, propertiesCache);
		return localPubSub;
	}
	
	/**
	 * @return the RoundRobin() object for operation, created on first use 
	 */
	public RoundRobin RoundRobin() {
		
		if (localRoundRobin != null) {
			return localRoundRobin;
		}
		localRoundRobin = new RoundRobin(connsTracker, resourcesManager, propertiesCache);
		return localRoundRobin;
	}

	/**
	 * @return the instance id for this MessageBusDriver instance 
	 */
	public String getInstanceId() {
		return instanceId;
	}
}
