/*
 * Builds NetworkUtilsException objects for the NUExceptionAccessor type from org.braretro.utils,
 * reaching the package-private constructors that only org.braretro.exceptions can call. Each
 * overload passes its arguments unchanged to the constructor with the same parameter list and
 * returns the exception without throwing it.
 */
package org.braretro.exceptions;

import org.braretro.utils.NUExceptionAccessor;

final class NUExceptionAccessorImpl extends NUExceptionAccessor {

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade() {
        return new NetworkUtilsException();
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message) {
        // The header " MESSAGING MANAGEMENT LIBRARY: NetworkUtilsException: " is put in front, so
        // "no route" appears after it in getMessage().
        return new NetworkUtilsException(message);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName) {
        // Here the header is dropped, and the message reads " className#methodName: message".
        return new NetworkUtilsException(message, className, methodName);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(Throwable cause) {
        return new NetworkUtilsException(cause);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message, Throwable cause) {
        return new NetworkUtilsException(message, cause);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName, Throwable cause) {
        return new NetworkUtilsException(message, className, methodName, cause);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        return new NetworkUtilsException(message, cause,enableSuppression, writableStackTrace);
    }

    @Override
    protected NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        return new NetworkUtilsException(message, className, methodName, cause,enableSuppression, writableStackTrace);
    }
    
}
