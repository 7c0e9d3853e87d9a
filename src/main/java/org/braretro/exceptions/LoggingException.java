package org.braretro.exceptions;

/**
 * Exception thrown in case there's a failure writing in the log system or reading from it.
 * Its constructors are package-private: instances are created through the accessor implementations of this package.
 * @see LExceptionAccessorImpl
 */

public final class LoggingException extends Exception
{
    /**
     * Fixed serial version, so serialized instances stay compatible as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = 1 ;
    /** Header prefixed to the messages that carry no class and method names. */
    private static final String logHeader = " LoggingException: ";
    /**
     * Package-private: used by the accessor implementations of this package.
     */
    LoggingException()
    {
        super();
    }

    /**
     * Gives " LoggingException: " plus the message; a null message shows up as the text "null".
     */
    LoggingException( final String message )
    {
        super( logHeader + message );
    }

    /**
     * Starts with a space, for example " Q#run: x", like BusinessClassException and unlike
     * CriticalObjectException.
     */
    LoggingException( final String message , final String className , final String methodName )
    {
        super( " " + className + "#" + methodName + ": " + message );
    }

    /**
     * The message comes from the cause, and is null when the cause is null.
     */
    LoggingException( final Throwable cause )
    {
        super( cause );
    }

    LoggingException( final String message , final Throwable cause )
    {
        super( logHeader + message , cause );
    }

    LoggingException( final String message , final String className , final String methodName , final Throwable cause )
    {
        super( " " + className + "#" + methodName + ": " + message , cause );
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack.
     */
    LoggingException( final String message , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( logHeader + message , cause , enableSuppression , writableStackTrace );
    }

    LoggingException( final String message , final String className , final String methodName , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( " " + className + "#" + methodName + ": " + message , cause , enableSuppression , writableStackTrace );
    }
}
