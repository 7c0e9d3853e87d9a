package org.braretro.properties;

import java.util.Map;
import java.util.Set;

import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.kernel.PCacheAccessor;
import org.braretro.pojos.BoxBean;

/**
 * <p>
 * Implementation of PCacheAccessor that builds a PropertiesCache and gives
 * access to its publish and consume boxes sets.
 * </p>
 */
final class PCacheAccessorImpl extends PCacheAccessor {
	
	/**
	 * Construction goes through this accessor so kernel code can build a PropertiesCache in this
	 * package; any MessageBusDriverException from the constructor propagates unchanged.
	 */
	@Override
	protected PropertiesCache init(final String favouritePublishBox, final String favouriteConsumeBox, 
			                        final String publishBoxesData, final String consumeBoxesData) throws MessageBusDriverException 
	{		
			
		return new PropertiesCache(favouritePublishBox, favouriteConsumeBox, publishBoxesData, consumeBoxesData);
		
	}
	
	
	/**
	 * Straight delegation to the cache's own publish boxes set; nothing is copied or filtered
	 * here.
	 */
	@Override
	protected Set<Map.Entry<String, BoxBean>> getPublishBoxesSet(PropertiesCache returnedPropertiesCacheToClient) {
	
		return returnedPropertiesCacheToClient.getPublishBoxesSet( );
	
	}
	

	/**
	 * Straight delegation to the cache's consume boxes set, with the same box name to BoxBean
	 * entries.
	 */
	@Override
	protected Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet(PropertiesCache returnedPropertiesCacheToClient) {
	
		return returnedPropertiesCacheToClient.getConsumeBoxesSet( );
	
	}
	
} //end final class PCacheAccessorImpl
