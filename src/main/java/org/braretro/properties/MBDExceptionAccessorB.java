/*
 * Keeps one registered instance of an abstract factory whose subclasses build
 * MessageBusDriverException objects in several constructor shapes, and callers reach it through
 * getDefault. The field is volatile, so an instance stored by setDefault on one thread is seen by
 * later reads on other threads. getDefault throws IllegalStateException while nothing is
 * registered. Once a non-null instance is stored, any further setDefault call throws too, so
 * registration has to happen before first use.
 */
package org.braretro.properties;

import org.braretro.exceptions.MessageBusDriverException;

public abstract class MBDExceptionAccessorB {
	
	
	private static volatile MBDExceptionAccessorB DEFAULT;
	
	
	protected static MBDExceptionAccessorB getDefault( ) {
		
		// Reads the volatile field once into a local so the null check and the return use the same
		// value.
		final MBDExceptionAccessorB MBDeAB = DEFAULT;
		
        if (null == MBDeAB) {
        	
        	throw new IllegalStateException( "The default MBDExceptionAccessorB is null. " + 
        			  						 "That shouldn't happen ever." );
        	
        } else {
        	
        	return MBDeAB;
        	
        }
        
    } //end getDefault( )
	
	
	public static void setDefault(final MBDExceptionAccessorB someMBDExceptionAccessor) {
        
        if (DEFAULT != null) {
        	
        	throw new IllegalStateException( ); 
        	
        } //end if
        
        DEFAULT = someMBDExceptionAccessor;
        
    } //end setDefault(someMBDExceptionAccessor)
	
	
	/**
	 * Protected, so instances come only from subclasses.
	 */
	protected MBDExceptionAccessorB( ) {};
	
	
	
	/* abstract methods, which will be supported by the implementation classes */
	
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade( );

	
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message);
	
	
	/**
	 * className and methodName name the class and the method that throw the exception.
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, final String className, final String methodName);
	

	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(Throwable affectedThrowable);
	
	
	/**
	 * The overloads pair a message with an optional cause, and the className and methodName
	 * variants add where the exception was raised.
	 */
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable affectedThrowable);


	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, final String className, final String methodName,
				                                                                 Throwable affectedThrowable);
	
	
	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable affectedThrowable, 
			  													                         boolean enableSuppression, boolean writableStackTrace);


	protected abstract MessageBusDriverException MessageBusDriverExceptionFacade(String message, final String className, final String methodName, 
																					 Throwable affectedThrowable,
			  													                         boolean enableSuppression, boolean writableStackTrace);

	
} //end public abstract class MBDExceptionAccessorB
