package org.braretro.exceptions;

/**
 * The checked exception thrown by the business classes, giving the caller a chance to manage a problem.
 * Its constructors are package-private: instances are created through the accessor implementations of this package.
 * @see BCExceptionAccessorImpl
 */
public final class BusinessClassException extends Exception
{
    /**
     * Fixed serial version, so serialized instances stay compatible as long as the fields do not
     * change.
     */
    private static final long serialVersionUID = 1 ;
    /** Header prefixed to the messages that carry no class and method names. */
    private static final String logHeader = " BusinessClassException: ";

    /**
     * Package-private: used by the accessor implementations of this package.
     */
    BusinessClassException()
    {
        super();
    }

    /**
     * Gives " BusinessClassException: " plus the message; a null message shows up as the text
     * "null".
     */
    BusinessClassException( final String message )
    {
        super( logHeader + message );
    }

    /**
     * For example, class "Q", method "run" and message "x" give " Q#run: x", with the leading
     * space but without the logHeader.
     */
    BusinessClassException( final String message , final String className , final String methodName )
    {
        super( " " + className + "#" + methodName + ": " + message );
    }

    /**
     * Takes the message from the cause, which Throwable does when a cause is given, and leaves it
     * null when the cause is null.
     */
    BusinessClassException( final Throwable cause )
    {
        super( cause );
    }

    BusinessClassException( final String message , final Throwable cause )
    {
        super( logHeader + message , cause );
    }

    BusinessClassException( final String message , final String className , final String methodName , final Throwable cause )
    {
        super( " " + className + "#" + methodName + ": " + message , cause );
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack, and false for
     * enableSuppression drops any suppressed exceptions added later.
     */
    BusinessClassException( final String message , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( logHeader + message , cause , enableSuppression , writableStackTrace );
    }

    BusinessClassException( final String message , final String className , final String methodName , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        super( " " + className + "#" + methodName + ": " + message , cause , enableSuppression , writableStackTrace );
    }
}
