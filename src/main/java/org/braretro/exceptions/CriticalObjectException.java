/*
 * Defines a checked exception whose constructors are package-private, so code outside this package
 * gets instances only through the accessor classes here, which pass each set of arguments to the
 * matching constructor. Message-only variants prefix logHeader, while variants given class and
 * method names build the message from those names instead.
 */
package org.braretro.exceptions;

public final class CriticalObjectException extends Exception
{
    private static final long serialVersionUID = 1 ;
    /** Header prefixed to the messages that carry no class and method names. */
    private static final String logHeader = " CriticalObjectException: ";

    /**
     * Package-private: used by the accessor implementations of this package.
     */
    CriticalObjectException()
    {
        super();
    }

    CriticalObjectException( final String message )
    {
        super( logHeader + message );
    }

    CriticalObjectException( final String message , final String className , final String methodName )
    {
        // Builds the message without the header: message "timeout", class "Pool" and method "take"
        // give "Pool#take: timeout"; a null message is joined as "null".
        super( className + "#" + methodName + ": " + message );
    }

    CriticalObjectException( final Throwable cause )
    {
        // With only a cause, Throwable uses the cause's toString() as the detail message, or null
        // if the cause is null.
        super( cause );
    }

    CriticalObjectException( final String message , final Throwable cause )
    {
        super( logHeader + message , cause );
    }

    CriticalObjectException( final String message , final String className , final String methodName , final Throwable cause )
    {
        super( className + "#" + methodName + ": " + message , cause );
    }

    CriticalObjectException( final String message , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( logHeader + message , cause , enableSuppression , writableStackTrace );
    }

    CriticalObjectException( final String message , final String className , final String methodName , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( className + "#" + methodName + ": " + message , cause , enableSuppression , writableStackTrace );
    }
}
