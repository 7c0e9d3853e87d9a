/*
 * Gives kernel code one registered implementation that builds CriticalObjectException instances
 * through the abstract factory overloads. A concrete subclass is registered once through
 * setDefault, and kernel code later fetches it with getDefault to call the overloads. No accessor
 * exists until setDefault has run.
 */
package org.braretro.kernel;

import org.braretro.exceptions.CriticalObjectException;

/**
 * Facade accessor for a CriticalObjectException class.
 */
public abstract class COExceptionAccessor
{
    /**
     * Volatile so a reader on another thread sees the accessor that setDefault stored.
     */
    private volatile static COExceptionAccessor DEFAULT = null;
    
    
    protected static COExceptionAccessor getDefault( )
    {
        // Reads the field once into a local, so the null check and the returned value refer to the
        // same object.
        COExceptionAccessor instance = DEFAULT;
        if( instance == null )
        {
            throw new IllegalStateException( "The default COExceptionAccessor is null. That shouldn't happen ever." );
        }
        
        return instance;
    }
    
    /**
     * Sets the default accessor. It can be set only once.
     */
    public static void setDefault( COExceptionAccessor accessor )
    {
        // A second registration throws once a non-null accessor is stored; passing null leaves the
        // field empty, so a later call can still set it.
        if( DEFAULT != null )
        {
            throw new IllegalStateException( );
        }
        
        DEFAULT = accessor;
    }
    
    /**
     * Limited inheritance.
     */
    protected COExceptionAccessor( ) { }
    
    // ****************************************************************
    // Here we add all the methods we want for facadize the
    // CriticalObjectException from within the kernel package.
    // ****************************************************************
    protected abstract CriticalObjectException CriticalObjectExceptionFacade( );
    /**
     * Each overload takes some mix of message, reporting class and method names, cause, and the
     * suppression and stack-trace flags, matching the exception's constructor forms.
     */
    protected abstract CriticalObjectException CriticalObjectExceptionFacade( String message );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade( String message, String className, String methodName );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade(Throwable cause );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade( String message, Throwable cause );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade( String message, String className, String methodName, Throwable cause );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
            String message,
            Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace );
    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
            String message,
            String className,
            String methodName,
            Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace );
    // ****************************************************************
    // Here we finish to add all the methods.
    // ****************************************************************
}
