/*
 * Registers a single factory object, once, whose subclasses create PropertiesReaderException
 * instances, and hands it out through getDefault. Because the static field is volatile, a
 * registration made on one thread is visible to reads on other threads. Calling getDefault before
 * any registration throws IllegalStateException. After a non-null factory is stored, setDefault
 * throws on every later call.
 */
package org.braretro.properties;

import org.braretro.exceptions.PropertiesReaderException;

public abstract class PRExceptionAccessor {

	
	private static volatile PRExceptionAccessor DEFAULT;
	
	
	protected static PRExceptionAccessor getDefault( ) {
		
        // Copying the field to a local means a single volatile read serves both the check and the
        // return.
        final PRExceptionAccessor pre = DEFAULT;
        
        if (null == pre) {
        	
        	throw new IllegalStateException( "The default PREXceptionAccessor is null. " + 
        									 "That shouldn't happen never." );
        	
        } else {
        	
        	return pre;
        	
        }
    } //end PRExceptionAccessor getDefault( )
	
	
	public static void setDefault(final PRExceptionAccessor somePREXceptionAccessor) {
        
        // Passing null leaves the slot empty, so a later setDefault can still succeed.
        if (DEFAULT != null) {
        	
        	throw new IllegalStateException( );
        	
        } //end if
        
        DEFAULT = somePREXceptionAccessor;
        
    } //end setDefault(somePREXceptionAccessor)
	
	
	protected PRExceptionAccessor( ) {};
	

	/* abstract methods, which will be supported by the implementation classes */
	
	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade( );

	
	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message);
	

	/**
	 * className and methodName name the class and the method that throw the exception.
	 */
	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName);
	

	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(Throwable affectedThrowable);
	
	
	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message, Throwable affectedThrowable);


	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName, Throwable affectedThrowable);
	
	
	/**
	 * The two boolean flags follow the Throwable constructor that controls suppression and whether
	 * the stack trace is writable.
	 */
	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message, Throwable affectedThrowable, 
			  									                                         boolean enableSuppression, boolean writableStackTrace);


	protected abstract PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName, Throwable affectedThrowable, 
			  															             boolean enableSuppression, boolean writableStackTrace);
	
	
} //end public abstract class PRExceptionAccessor
