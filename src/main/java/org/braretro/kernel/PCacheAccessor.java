package org.braretro.kernel;

import java.util.Map;
import java.util.Set;

import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.BoxBean;
import org.braretro.properties.PropertiesCache;

/**
 * Facade for accessing the properties cache. Its implementation stores a static volatile instance of itself.
 */
public abstract class PCacheAccessor {
  
	  /** 
    * The system wide PCacheAccessor instance. 
    */
	 private static volatile PCacheAccessor DEFAULT;

	 /** 
 	  * @return the default PCacheAccessor instance. 
 	  */
	 protected static PCacheAccessor getDefault() {
		
		 // Fails fast when no implementation has called setDefault() yet; MessageBusDriver's
		 // constructor relies on this having been set.
		 if (DEFAULT == null) {
			 throw new IllegalStateException("The default PCacheAccessor is null. That shouldn't happen ever.");
		 }
		 return DEFAULT;
	 }

	 /** 
	  * We store the representing instance statically.
	  */ 
	 public static void setDefault(PCacheAccessor instance) {
		 
		 // setDefault() succeeds only once; a second registration throws, so the first
		 // implementation stays for the life of the JVM.
		 if (DEFAULT != null) {
			 throw new IllegalStateException();
		 }
		 DEFAULT = instance;
	 }

	 // Protected Constructor
	 protected PCacheAccessor() {
	 }

	// These are the methods that have to be implemented by the implementing class 
	
	/**
	 * Handles PropertiesCache init()
	 */
	protected abstract PropertiesCache init(String favPubBox, String favSubBox, String pubBoxesData, String subBoxesData) throws MessageBusDriverException;

	/**
	 * Handles getPublishBoxesSet()
	 */
	protected abstract Set<Map.Entry<String, BoxBean>> getPublishBoxesSet(PropertiesCache pCache);

	/**
	 * Handles getConsumeBoxesSet()
	 */
	protected abstract Set<Map.Entry<String, BoxBean>> getConsumeBoxesSet(PropertiesCache pCache);
}
