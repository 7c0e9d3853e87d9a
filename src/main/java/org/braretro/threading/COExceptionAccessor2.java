/*
 * Holds one process-wide implementation, set once through setDefault and read through getDefault,
 * that builds CriticalObjectException instances. ThreadsDemiurge uses it to raise those exceptions
 * with a message plus class and method tags. The overloads follow the usual Throwable constructor
 * shapes, some adding the two tags.
 */
package org.braretro.threading;

import org.braretro.exceptions.CriticalObjectException;

public abstract class COExceptionAccessor2 {

    private static volatile COExceptionAccessor2 DEFAULT;

    protected static COExceptionAccessor2 getDefault() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value.
        COExceptionAccessor2 a = DEFAULT;
        if (a == null) { throw new IllegalStateException(
            "The default COExceptionAccessor2 is null. That shouldn't happen ever."); }

        return a;
    }

    public static void setDefault(final COExceptionAccessor2 accessor) {
        // Only the first non-null value sticks: after that, any further call throws
        // IllegalStateException. Passing null leaves the slot empty for a later call.
        if (DEFAULT != null) { throw new IllegalStateException(); }
        DEFAULT = accessor;
    }

    protected COExceptionAccessor2() {}

    protected abstract CriticalObjectException CriticalObjectExceptionFacade();

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message, String classWorkingTag, String methodWorkingTag);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        Throwable cause);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message, Throwable cause);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message, String classWorkingTag, String methodWorkingTag,
        Throwable cause);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message, Throwable cause, boolean enableSuppression,
        boolean writableStackTrace);

    protected abstract CriticalObjectException CriticalObjectExceptionFacade(
        String message, String classWorkingTag, String methodWorkingTag,
        Throwable cause, boolean enableSuppression, boolean writableStackTrace);

}
