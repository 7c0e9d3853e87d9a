package org.braretro.kernel;

import org.braretro.exceptions.MessageBusDriverException;

/**
 * Facade for handling MessageBusDriver Exceptions (MessageBusDriverException). Its implementation stores a static volatile instance of itself.
 */
public abstract class MBDExceptionAccessor {

	
	  /** 
     * The system wide MBDExceptionAccessor instance. 
     */
	 private static volatile MBDExceptionAccessor DEFAULT;

	 /** 
  	  * @return the default MBDExceptionAccessor instance. 
  	  */
	 protected static MBDExceptionAccessor getDefault() {
		
		 // Fails fast when no implementation has called setDefault() yet, instead of handing a
		 // null to callers.
		 if (DEFAULT == null) {
			 throw new IllegalStateException("The default MBDExceptionAccessor is null. That shouldn't happen ever.");
		 }
		 return DEFAULT;
	 }

	 /** 
	  * We store the representing instance statically.
	  */ 
	 public static void setDefault(MBDExceptionAccessor instance) {
		 
		 // setDefault() may succeed only once per class loader; a second call throws even with the
		 // same instance, so the first registration stays in place.
		 if (DEFAULT != null) {
			 throw new IllegalStateException();
		 }
		 // A null argument is accepted here, which leaves the slot empty and lets a later call set
		 // it.
		 DEFAULT = instance;
	 }

	 // Protected Constructor
	 protected MBDExceptionAccessor() {
	 }

	// These are the methods that have to be implemented by the implementing class 
	
	/**
	 * Handles MessageBusDriverException()
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade();

	/**
	 * Handles MessageBusDriverException(String message)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message);

	/**
	 * Handles MessageBusDriverException(String message, String className, String methodName)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName);

	/**
	 * Handles MessageBusDriverException(Throwable cause)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(Throwable cause);

	/**
	 * Handles MessageBusDriverException(String message, Throwable cause)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable cause);

	/**
	 * Handles MessageBusDriverException(String message, String className, String methodName, Throwable cause)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName, Throwable cause);
	
	/**
	 * Handles MessageBusDriverException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace);
	
	/**
	 * Handles MessageBusDriverException(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace);

}
