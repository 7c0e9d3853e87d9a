/*
 * Builds MessageBusDriverException objects for callers that go through the MBDExceptionAccessorB
 * type from org.braretro.properties, because the exception's constructors are package-private and
 * only code in org.braretro.exceptions can call them. Each overload passes its arguments unchanged
 * to the constructor with the same parameter list and returns the new exception without throwing
 * it.
 */
package org.braretro.exceptions;

import org.braretro.properties.MBDExceptionAccessorB;

/**
 * Same forwarding as MBDExceptionAccessorImpl, but it serves the MBDExceptionAccessorB base in
 * org.braretro.properties, so each package gets its own entry point to the package-private
 * constructors.
 */
final class MBDExceptionAccessorBImpl extends MBDExceptionAccessorB {

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade() {
        return new MessageBusDriverException();
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message) {
        // The constructor puts the log header in front of the message, so "timeout" becomes "
        // MessageBusDriverException: timeout", and a null message becomes the text "null" after
        // the header.
        return new MessageBusDriverException(message);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(String message, String className, String methodName) {
        // Unlike the message-only overload, no log header is added: "timeout", "Bus" and "send"
        // give " Bus#send: timeout".
        return new MessageBusDriverException(message, className, methodName);
    }

    @Override
    protected MessageBusDriverException MessageBusDriverExceptionFacade(Throwable cause) {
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
        return new MessageBusDriverException(message, className, methodName, cause,enableSuppression, writableStackTrace);
    }
    
}
