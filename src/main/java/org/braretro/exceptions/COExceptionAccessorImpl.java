package org.braretro.exceptions;

import org.braretro.kernel.COExceptionAccessor;

/**
 * The package-private exception's accessor class. Objects of this class create instances of CriticalObjectException.
 * @see CriticalObjectException
 * @see COExceptionAccessor
 */
final class COExceptionAccessorImpl extends COExceptionAccessor
{
    /**
     * Package-private; installed into the kernel package's accessor by ExceptionsPackageRegister.
     */
    COExceptionAccessorImpl()
    {
        super();
    }

    /**
     * Creates an exception with no message and no cause.
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade()
    {
        return new CriticalObjectException();
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " CriticalObjectException: ".
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message )
    {
        return new CriticalObjectException( message );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for registering the origin class and method that dispatched the exception.
     * @param message The detail message, saved prefixed with the class and method names.
     * @param className The class that dispatched the exception.
     * @param methodName The method that dispatched the exception.
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message , final String className , final String methodName )
    {
        return new CriticalObjectException( message , className , methodName );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for passing up a Throwable object up to the next exceptions' layer.
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final Throwable cause )
    {
        return new CriticalObjectException( cause );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " CriticalObjectException: ".
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message , final Throwable cause )
    {
        return new CriticalObjectException( message , cause );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for registering the origin class and method that dispatched the exception.
     * @param message The detail message, saved prefixed with the class and method names.
     * @param className The class that dispatched the exception.
     * @param methodName The method that dispatched the exception.
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message , final String className , final String methodName , final Throwable cause )
    {
        return new CriticalObjectException( message , className , methodName , cause );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " CriticalObjectException: ".
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     * @param enableSuppression Whether or not suppression is enabled or disabled
     * @param writableStackTrace Whether or not the stack trace should be writable
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        return new CriticalObjectException( message , cause , enableSuppression , writableStackTrace );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for registering the origin class and method that dispatched the exception.
     * @param message The detail message, saved prefixed with the class and method names.
     * @param className The class that dispatched the exception.
     * @param methodName The method that dispatched the exception.
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     * @param enableSuppression Whether or not suppression is enabled or disabled
     * @param writableStackTrace Whether or not the stack trace should be writable
     */
    @Override
    protected CriticalObjectException CriticalObjectExceptionFacade( final String message , final String className , final String methodName , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        return new CriticalObjectException( message , className , methodName , cause , enableSuppression , writableStackTrace );
    }
}
