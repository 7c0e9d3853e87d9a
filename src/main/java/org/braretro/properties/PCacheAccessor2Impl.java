package org.braretro.properties;

import java.util.Map;
import java.util.Set;

import org.braretro.pojos.BoxBean;
import org.braretro.threading.PCacheAccessor2;

/**
 * <p>
 * Implementation of PCacheAccessor2 that gives access to the publish and
 * consume boxes sets of a PropertiesCache.
 * </p>
 */
final class PCacheAccessor2Impl extends PCacheAccessor2 {
	
	/**
	 * Delegates to PropertiesCache so code in the threading package can reach the publish boxes
	 * set through this accessor.
	 */
	@Override
	protected Set<Map.Entry<String, BoxBean>> getPublishBoxesSet(PropertiesCache returnedPropertiesCacheToClient) {
			
		return returnedPropertiesCacheToClient.getPublishBoxesSet( );
		
	}
	
	
	/**
	 * Returns whatever set the cache exposes; entries map a box name to its BoxBean.
	 */
	@Override
	protected Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet(PropertiesCache returnedPropertiesCacheToClient) {
		
		return returnedPropertiesCacheToClient.getConsumeBoxesSet( );
		
	}
	
} //end class PCacheAccessor2Impl
