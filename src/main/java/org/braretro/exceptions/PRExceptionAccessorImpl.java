/*
 * Builds PropertiesReaderException objects for the PRExceptionAccessor type from
 * org.braretro.properties, reaching the package-private constructors that only
 * org.braretro.exceptions can call. Each overload passes its arguments unchanged to the
 * constructor with the same parameter list and returns the exception without throwing it.
 */
package org.braretro.exceptions;

import org.braretro.properties.PRExceptionAccessor;

final class PRExceptionAccessorImpl extends PRExceptionAccessor {

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade() {
        return new PropertiesReaderException();
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message) {
        return new PropertiesReaderException(message);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName) {
        return new PropertiesReaderException(message, className, methodName);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(Throwable cause) {
        return new PropertiesReaderException(cause);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message, Throwable cause) {
        // The message gets the " PropertiesReaderException: " prefix, while the cause is kept
        // separately for getCause(). So "missing key" reads " PropertiesReaderException: missing
        // key".
        return new PropertiesReaderException(message, cause);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName, Throwable cause) {
        // The className#methodName form replaces the header, and the cause is attached the same
        // way as in the two-argument overload.
        return new PropertiesReaderException(message, className, methodName, cause);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        return new PropertiesReaderException(message, cause,enableSuppression, writableStackTrace);
    }

    @Override
    protected PropertiesReaderException PropertiesReaderExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        return new PropertiesReaderException(message, className, methodName, cause,enableSuppression, writableStackTrace);
    }
    
}
