/*
 * Builds MessageBusDriverException objects for the MBDExceptionAccessor type from
 * org.braretro.kernel, reaching the package-private constructors that only org.braretro.exceptions
 * can call. Each overload passes its arguments unchanged to the constructor with the same
 * parameter list and returns the exception without throwing it. The CODE field stays -1 and both
 * descriptions stay null until the caller sets them.
 */
package org.braretro.exceptions;

import org.braretro.kernel.MBDExceptionAccessor;

/**
 * Lets a package outside org.braretro.exceptions build MessageBusDriverException through the
 * package-private constructors. Each method passes its arguments straight to the matching
 * constructor, so prefixes and message layout are decided there.
 */
final class MBDExceptionAccessorImpl extends MBDExceptionAccessor {

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade() {
        return new MessageBusDriverException();
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message) {
        return new MessageBusDriverException(message);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName) {
        return new MessageBusDriverException(message, className, methodName);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(Throwable cause) {
        // With only a cause, Throwable uses the cause's toString() as the detail message, or null
        // when the cause is null, and no log header is added.
        return new MessageBusDriverException(cause);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable cause) {
        return new MessageBusDriverException(message, cause);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName, Throwable cause) {
        return new MessageBusDriverException(message, className, methodName, cause);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        return new MessageBusDriverException(message, cause,enableSuppression, writableStackTrace);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        // Passing false for writableStackTrace skips filling in the stack trace. Passing false for
        // enableSuppression makes addSuppressed ignore later suppressed exceptions.
        return new MessageBusDriverException(message, className, methodName, cause,enableSuppression, writableStackTrace);
    }
    
}
