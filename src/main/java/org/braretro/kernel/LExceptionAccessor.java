package org.braretro.kernel;

import org.braretro.exceptions.LoggingException;

/**
 * Abstract accessor class. Through the package *static* getter, the 
 * kernel would be able to call properly the corresponding
 * implementation of LExceptionAccessor and use the 
 * facade factory methods to throw the most appropriate
 * LoggingException if necessary. </br>
 * Non-API. */

public abstract class LExceptionAccessor {
	
	private static volatile LExceptionAccessor DEFAULT;
	
	/* RETURNS THE REGISTERED IMPLEMENTATION. IT FAILS IF NONE HAS
	 * BEEN SET YET. */
	protected static LExceptionAccessor getDefault() {
		
		// DEFAULT is read once into a local, so the value checked is the value returned.
		LExceptionAccessor accessor = DEFAULT;
		if( accessor == null ) {
            throw new IllegalStateException("The default LExceptionAccessor is null. That shouldn't happen ever.");
		}
		return accessor;
	}
	
	/**
	 * A setter that can be invoked only once.
	 * 
	 * @param accessor the instance accessor that must be
	 * 	set as default.
	 */
	public static void setDefault(LExceptionAccessor accessor) {
        // The check and the assignment are not atomic. Two threads calling this at the same moment
        // could both pass the check.
        if (DEFAULT != null) {
            throw new IllegalStateException();
        }
        
        DEFAULT = accessor;
    }
	
	protected LExceptionAccessor() { /* NOTHING TO DO AT THIS PROTECTED CONSTR. */ }
	
    /**
     * The overloads follow the LoggingException constructors: the message first, then the class
     * and method names where they are given.
     */
    protected abstract LoggingException LoggingExceptionFacade();
    protected abstract LoggingException LoggingExceptionFacade(String message);
    protected abstract LoggingException LoggingExceptionFacade(String message, String className, String methodName);
    protected abstract LoggingException LoggingExceptionFacade(Throwable cause);
    protected abstract LoggingException LoggingExceptionFacade(String message, Throwable cause);
    protected abstract LoggingException LoggingExceptionFacade(String message, String className, String methodName, Throwable cause);
    protected abstract LoggingException LoggingExceptionFacade(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace);
    protected abstract LoggingException LoggingExceptionFacade(String message, String className, String methodName, 
    		Throwable cause, boolean enableSuppression, boolean writableStackTrace);

}
