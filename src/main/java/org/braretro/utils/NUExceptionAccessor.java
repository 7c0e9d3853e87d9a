package org.braretro.utils;

import org.braretro.exceptions.NetworkUtilsException;

/**
 * Class that define an indirect communication layer with Network Utils library.
 */
public abstract class NUExceptionAccessor {

    /**
     * Volatile so a value set by one thread through setDefault is seen by threads calling
     * getDefault.
     */
    private static volatile NUExceptionAccessor DEFAULT;

    /**
     * Reads the field once into a local so the null check and the return see the same value.
     */
    protected static NUExceptionAccessor getDefault() {
        NUExceptionAccessor a=DEFAULT;
        if (a != null) {
            return a;
        }
        // Reached when setDefault has not yet been called; callers then fail here rather than with
        // a NullPointerException.
        throw new IllegalStateException("The default NUExceptionAccessor is null. That shouldn't happen never.");
    }

    /**
     * Sets the default NUExceptionAccessor used by accessors.
     * It can only be set once.
     * @param da
     */
    public static void setDefault(NUExceptionAccessor da) {
        // This check and the write below are not atomic, so two threads setting at once can both
        // pass; passing null leaves the default unset and allows a later set.
        if (DEFAULT != null) {
            throw new IllegalStateException();
        }

        DEFAULT = da;
    }

    /**
     * Returns a new NetworkUtilsException. Allows for future interception.
     * @return a new NetworkUtilsException to notify of an exception specific to this library.
     */
    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade();

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message);

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName);

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(Throwable cause);

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, Throwable cause);        

    /**
     * The className and methodName overloads let callers record where the failure happened, as
     * NetworkUtils does.
     */
    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName, Throwable cause);        

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace);        

    protected abstract NetworkUtilsException NetworkUtilsExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace);        
    
    protected NUExceptionAccessor() {
    }
}
