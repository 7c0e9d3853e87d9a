package org.braretro.exceptions;

import org.braretro.kernel.BCExceptionAccessor;

/**
 * The package-private exception's accessor class. Objects of this class create instances of BusinessClassException.
 * @see BusinessClassException
 * @see BCExceptionAccessor
 */
final class BCExceptionAccessorImpl extends BCExceptionAccessor
{
    /**
     * Package-private, so only this package, through ExceptionsPackageRegister, can create the
     * accessor it installs.
     */
    BCExceptionAccessorImpl()
    {
        super();
    }

    /**
     * Creates an exception with no message and no cause.
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade()
    {
        return new BusinessClassException();
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " BusinessClassException: ".
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade( final String message )
    {
        return new BusinessClassException( message );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for registering the origin class and method that dispatched the exception.
     * @param message The detail message, saved prefixed with the class and method names.
     * @param className The class that dispatched the exception.
     * @param methodName The method that dispatched the exception.
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade( final String message , final String className , final String methodName )
    {
        return new BusinessClassException( message , className , methodName );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement. Useful for passing up a Throwable object up to the next exceptions' layer.
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade( final Throwable cause )
    {
        return new BusinessClassException( cause );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " BusinessClassException: ".
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade( final String message , final Throwable cause )
    {
        return new BusinessClassException( message , cause );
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
    protected BusinessClassException BusinessClassExceptionFacade( final String message , final String className , final String methodName , final Throwable cause )
    {
        return new BusinessClassException( message , className , methodName , cause );
    }

    /**
     * Facade to the package-private exception's constructor, providing access to other classes, so that they can dispatch the exception and still there's no problem
     * with the exceptions' confinement.
     * @param message The detail message, saved prefixed with " BusinessClassException: ".
     * @param cause The cause (which is saved for later retrieval by the Throwable.getCause() method). (A null value is permitted, and indicates that the
     *              cause is nonexistent or unknown.)
     * @param enableSuppression Whether or not suppression is enabled or disabled
     * @param writableStackTrace Whether or not the stack trace should be writable
     */
    @Override
    protected BusinessClassException BusinessClassExceptionFacade( final String message , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        return new BusinessClassException( message , cause , enableSuppression , writableStackTrace );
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
    protected BusinessClassException BusinessClassExceptionFacade( final String message , final String className , final String methodName , final Throwable cause , final boolean enableSuppression , final boolean writableStackTrace )
    {
        return new BusinessClassException( message , className , methodName , cause , enableSuppression , writableStackTrace );
    }
}
